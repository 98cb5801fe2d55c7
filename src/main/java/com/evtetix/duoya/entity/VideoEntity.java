/*
 * Carries a video's icon and URL, a click count and three code strings as a plain bean with getter
 * and setter pairs.
 */
package com.evtetix.duoya.entity;

public class VideoEntity {
    /**
     * These fields have no access modifier, so classes in the same package can read and write them
     * directly, bypassing the setters. scsClickNum is a primitive int and reads 0 until set.
     */
    String videoIcon;
    String videoUrl;
    int scsClickNum;
    String ssrCode;
    String ssrsSctCode;
    String ssrScsCode;

    public String getVideoIcon() {
        return videoIcon;
    }

    public void setVideoIcon(String videoIcon) {
        this.videoIcon = videoIcon;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getScsClickNum() {
        return scsClickNum;
    }

    public void setScsClickNum(int scsClickNum) {
        this.scsClickNum = scsClickNum;
    }

    public String getSsrCode() {
        return ssrCode;
    }

    public void setSsrCode(String ssrCode) {
        this.ssrCode = ssrCode;
    }

    public String getSsrsSctCode() {
        return ssrsSctCode;
    }

    public void setSsrsSctCode(String ssrsSctCode) {
        this.ssrsSctCode = ssrsSctCode;
    }

    public String getSsrScsCode() {
        return ssrScsCode;
    }

    public void setSsrScsCode(String ssrScsCode) {
        this.ssrScsCode = ssrScsCode;
    }
}
