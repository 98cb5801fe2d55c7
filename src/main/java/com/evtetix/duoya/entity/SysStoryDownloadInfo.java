/*
 * Extends the story record with a download date and a reference to the story it was built from.
 * setValue fills this object from a source SysStoryInfo by copying each inherited field through
 * the setters. It then stores the local storage path in ssiExtend5 in place of the source's value,
 * and finally records the date and the source reference.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * 下载的文件信息
 */
public class SysStoryDownloadInfo extends SysStoryInfo {

    private Date downloadDate;

    /**
     * Package-private field holding the source story passed to setValue or setMp3Info.
     */
    SysStoryInfo mp3Info;

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public SysStoryInfo getMp3Info() {
        return this;
    }

    public void setMp3Info(SysStoryInfo mp3Info) {
        this.mp3Info = mp3Info;
    }

    /**
     * The source must be non-null, because its getters are called straight away. The copy is
     * shallow, so the ssiAuditDate Date object is shared with the source rather than cloned. Any
     * field added to SysStoryInfo has to be copied here as well, or it stays unset on the download
     * object.
     */
    public void setValue(SysStoryInfo mp3Info, Date downloadDate, String downloadSDCardPath) {
        this.setSsiId(mp3Info.getSsiId());
        this.setSsiCode(mp3Info.getSsiCode());
        this.setSsiUser(mp3Info.getSsiUser());
        this.setSsiUserCode(mp3Info.getSsiUserCode());
        this.setSsiName(mp3Info.getSsiName());
        this.setSsiStatus(mp3Info.getSsiStatus());
        this.setSsiSize(mp3Info.getSsiSize());
        this.setSsiSecond(mp3Info.getSsiSecond());
        this.setSsiPlayNum(mp3Info.getSsiPlayNum());
        this.setSsiFavoritesNum(mp3Info.getSsiFavoritesNum());
        this.setSsiShareNum(mp3Info.getSsiShareNum());
        this.setSsiCommentNum(mp3Info.getSsiCommentNum());
        this.setSsiDownloadNum(mp3Info.getSsiDownloadNum());
        this.setSsiSstCode(mp3Info.getSsiSstCode());
        this.setSsiParentCode(mp3Info.getSsiParentCode());
        this.setSsiSuitAge(mp3Info.getSsiSuitAge());
        this.setSsiSource(mp3Info.getSsiSource());
        this.setSsiFileName(mp3Info.getSsiFileName());
        this.setSsiFileBucket(mp3Info.getSsiFileBucket());
        this.setSsiFileUrl(mp3Info.getSsiFileUrl());
        this.setSsiAuditUser(mp3Info.getSsiAuditUser());
        this.setSsiAuditRemark(mp3Info.getSsiAuditRemark());
        this.setSsiAuditDate(mp3Info.getSsiAuditDate());
        this.setSsiDescription(mp3Info.getSsiDescription());
        this.setSsiIcon(mp3Info.getSsiIcon());
        this.setSsiExtend1(mp3Info.getSsiExtend1());
        this.setSsiExtend2(mp3Info.getSsiExtend2());
        this.setSsiExtend3(mp3Info.getSsiExtend3());
        this.setSsiExtend4(mp3Info.getSsiExtend4());
        // Slot five receives the download path instead of the source's value, so getSsiExtend5 on
        // this object returns that path.
        this.setSsiExtend5(downloadSDCardPath);
        this.setDownloadDate(downloadDate);
        this.setMp3Info(mp3Info);
    }
}
