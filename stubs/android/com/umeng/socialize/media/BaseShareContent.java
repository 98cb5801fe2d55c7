// Stand-in for the Umeng share SDK: the content for one platform (text, title, target URL, image or music).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {
    private final SHARE_MEDIA platform;
    private final UMusic music;
    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    protected BaseShareContent(SHARE_MEDIA platform, UMusic music) {
        this.platform = platform;
        this.music = music;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMusic getMusic() {
        return music;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public UMImage getShareImage() {
        return shareImage;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
