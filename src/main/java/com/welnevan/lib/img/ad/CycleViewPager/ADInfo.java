/*
 * Plain serializable data for one banner, with four string fields and their getters and setters.
 * Serializable lets it be put in a Bundle or Intent.
 */
package com.welnevan.lib.img.ad.CycleViewPager;

import java.io.Serializable;

/**
 * One banner: image url, and where a tap leads (content, by type).
 */
public class ADInfo implements Serializable {

    private String id;
    /**
     * The image that CycleViewPager loads with Picasso for this banner.
     */
    private String url;
    /**
     * CycleViewPager does not read content or type itself; its click listener receives the whole
     * ADInfo.
     */
    private String content;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
