// Stand-in for the Umeng share SDK: a music link to share.
package com.umeng.socialize.media;

public class UMusic implements UMediaObject {
    private final String url;
    private String title;
    private String author;
    private String thumb;

    public UMusic(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
