/*
 * Holds one story record: identity, uploader, counters, audio file location, audit details,
 * description, icon and five extension strings. Each field is exposed through a plain getter and
 * setter with no validation. SysStoryDownloadInfo extends this class and its setValue copies every
 * field except ssiExtend5, so the two classes have to change together. No equals or hashCode is
 * defined, so two instances with the same ssiCode are still distinct in collections.
 */
package com.evtetix.duoya.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

/**
 * 故事
 */
public class SysStoryInfo {

    /**
     * Primitive int that reads 0 until set; the xUtils key is ssiCode below, not this field.
     */
    private int ssiId;
    @Id(column = "ssiCode")
    private String ssiCode;
    private String ssiUser;
    private String ssiUserCode;
    private String ssiName;
    /**
     * Every number from here on is a wrapper type (Integer or Double) that stays null until set.
     * Arithmetic on an unset value, such as getSsiPlayNum() + 1, throws NullPointerException.
     */
    private Integer ssiStatus;
    /**
     * ssiSize is a Double rather than an integer count, so it can hold fractional sizes; this
     * class does not fix its unit.
     */
    private Double ssiSize;
    private Integer ssiSecond;
    private Integer ssiPlayNum;
    private Integer ssiFavoritesNum;
    private Integer ssiShareNum;
    private Integer ssiCommentNum;
    private Integer ssiDownloadNum;
    /**
     * ssiSstCode and ssiParentCode are free strings; nothing here resolves them to other records.
     */
    private String ssiSstCode;
    private String ssiParentCode;
    /**
     * ssiSuitAge is text, not a number, so it is stored and returned exactly as given.
     */
    private String ssiSuitAge;
    private Integer ssiSource;
    /**
     * The file name, bucket and URL are three separate strings, with no check that they agree with
     * one another.
     */
    private String ssiFileName;
    private String ssiFileBucket;
    private String ssiFileUrl;
    private String ssiAuditUser;
    private String ssiAuditRemark;
    /**
     * The setter keeps the caller's Date reference, so SysStoryDownloadInfo.setValue ends up
     * sharing this object with the source story.
     */
    private Date ssiAuditDate;
    private String ssiDescription;
    private String ssiIcon;
    private String ssiExtend1;
    private String ssiExtend2;
    private String ssiExtend3;
    private String ssiExtend4;
    /**
     * ssiExtend5 is the one field that SysStoryDownloadInfo.setValue does not copy; a download
     * object holds its local path here instead.
     */
    private String ssiExtend5;

    public int getSsiId() {
        return ssiId;
    }

    public void setSsiId(int ssiId) {
        this.ssiId = ssiId;
    }

    public String getSsiCode() {
        return ssiCode;
    }

    public void setSsiCode(String ssiCode) {
        this.ssiCode = ssiCode;
    }

    public String getSsiUser() {
        return ssiUser;
    }

    public void setSsiUser(String ssiUser) {
        this.ssiUser = ssiUser;
    }

    public String getSsiUserCode() {
        return ssiUserCode;
    }

    public void setSsiUserCode(String ssiUserCode) {
        this.ssiUserCode = ssiUserCode;
    }

    public String getSsiName() {
        return ssiName;
    }

    public void setSsiName(String ssiName) {
        this.ssiName = ssiName;
    }

    public Integer getSsiStatus() {
        return ssiStatus;
    }

    public void setSsiStatus(Integer ssiStatus) {
        this.ssiStatus = ssiStatus;
    }

    public Double getSsiSize() {
        return ssiSize;
    }

    public void setSsiSize(Double ssiSize) {
        this.ssiSize = ssiSize;
    }

    public Integer getSsiSecond() {
        return ssiSecond;
    }

    public void setSsiSecond(Integer ssiSecond) {
        this.ssiSecond = ssiSecond;
    }

    public Integer getSsiPlayNum() {
        return ssiPlayNum;
    }

    public void setSsiPlayNum(Integer ssiPlayNum) {
        this.ssiPlayNum = ssiPlayNum;
    }

    public Integer getSsiFavoritesNum() {
        return ssiFavoritesNum;
    }

    public void setSsiFavoritesNum(Integer ssiFavoritesNum) {
        this.ssiFavoritesNum = ssiFavoritesNum;
    }

    public Integer getSsiShareNum() {
        return ssiShareNum;
    }

    public void setSsiShareNum(Integer ssiShareNum) {
        this.ssiShareNum = ssiShareNum;
    }

    public Integer getSsiCommentNum() {
        return ssiCommentNum;
    }

    public void setSsiCommentNum(Integer ssiCommentNum) {
        this.ssiCommentNum = ssiCommentNum;
    }

    public String getSsiSstCode() {
        return ssiSstCode;
    }

    public void setSsiSstCode(String ssiSstCode) {
        this.ssiSstCode = ssiSstCode;
    }

    public String getSsiParentCode() {
        return ssiParentCode;
    }

    public void setSsiParentCode(String ssiParentCode) {
        this.ssiParentCode = ssiParentCode;
    }

    public String getSsiSuitAge() {
        return ssiSuitAge;
    }

    public void setSsiSuitAge(String ssiSuitAge) {
        this.ssiSuitAge = ssiSuitAge;
    }

    public Integer getSsiSource() {
        return ssiSource;
    }

    public void setSsiSource(Integer ssiSource) {
        this.ssiSource = ssiSource;
    }

    public String getSsiFileName() {
        return ssiFileName;
    }

    public void setSsiFileName(String ssiFileName) {
        this.ssiFileName = ssiFileName;
    }

    public String getSsiFileBucket() {
        return ssiFileBucket;
    }

    public void setSsiFileBucket(String ssiFileBucket) {
        this.ssiFileBucket = ssiFileBucket;
    }

    public String getSsiFileUrl() {
        return ssiFileUrl;
    }

    public void setSsiFileUrl(String ssiFileUrl) {
        this.ssiFileUrl = ssiFileUrl;
    }

    public String getSsiAuditUser() {
        return ssiAuditUser;
    }

    public void setSsiAuditUser(String ssiAuditUser) {
        this.ssiAuditUser = ssiAuditUser;
    }

    public Integer getSsiDownloadNum() {
        return ssiDownloadNum;
    }

    public void setSsiDownloadNum(Integer ssiDownloadNum) {
        this.ssiDownloadNum = ssiDownloadNum;
    }

    public String getSsiAuditRemark() {
        return ssiAuditRemark;
    }

    public void setSsiAuditRemark(String ssiAuditRemark) {
        this.ssiAuditRemark = ssiAuditRemark;
    }

    public Date getSsiAuditDate() {
        return ssiAuditDate;
    }

    public void setSsiAuditDate(Date ssiAuditDate) {
        this.ssiAuditDate = ssiAuditDate;
    }

    public String getSsiDescription() {
        return ssiDescription;
    }

    public void setSsiDescription(String ssiDescription) {
        this.ssiDescription = ssiDescription;
    }

    public String getSsiIcon() {
        return ssiIcon;
    }

    public void setSsiIcon(String ssiIcon) {
        this.ssiIcon = ssiIcon;
    }

    public String getSsiExtend1() {
        return ssiExtend1;
    }

    public void setSsiExtend1(String ssiExtend1) {
        this.ssiExtend1 = ssiExtend1;
    }

    public String getSsiExtend2() {
        return ssiExtend2;
    }

    public void setSsiExtend2(String ssiExtend2) {
        this.ssiExtend2 = ssiExtend2;
    }

    public String getSsiExtend3() {
        return ssiExtend3;
    }

    public void setSsiExtend3(String ssiExtend3) {
        this.ssiExtend3 = ssiExtend3;
    }

    public String getSsiExtend4() {
        return ssiExtend4;
    }

    public void setSsiExtend4(String ssiExtend4) {
        this.ssiExtend4 = ssiExtend4;
    }

    /**
     * For a SysStoryDownloadInfo filled by setValue, this returns the download path rather than
     * the source story's ssiExtend5.
     */
    public String getSsiExtend5() {
        return ssiExtend5;
    }

    public void setSsiExtend5(String ssiExtend5) {
        this.ssiExtend5 = ssiExtend5;
    }

}
