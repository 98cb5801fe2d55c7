/*
 * Holds one record as plain fields: an int id, string codes, a file name, URL and date, and five
 * extra string slots. Each field has a bare getter and setter with no checks or defaults, so unset
 * strings and the date read as null and the id as 0.
 */
package com.evtetix.duoya.bean;

import java.util.Date;

public class SysIndexPohoto {
    private int sipId;
    private String sipCode;
    private String sipUserCode;
    private String sipFileName;
    private String sipFileUrl;
    /**
     * The setter keeps the caller's Date and the getter hands back the same object, so any later
     * change to that Date shows through the bean.
     */
    private Date sipFileDate;
    /**
     * The five extend fields carry no meaning in this class; they are read and written like any
     * other string.
     */
    private String sipExtend1;
    private String sipExtend2;
    private String sipExtend3;
    private String sipExtend4;
    private String sipExtend5;

    public int getSipId() {
        return sipId;
    }

    public void setSipId(int sipId) {
        this.sipId = sipId;
    }

    public String getSipCode() {
        return sipCode;
    }

    public void setSipCode(String sipCode) {
        this.sipCode = sipCode;
    }

    public String getSipUserCode() {
        return sipUserCode;
    }

    public void setSipUserCode(String sipUserCode) {
        this.sipUserCode = sipUserCode;
    }

    public String getSipFileUrl() {
        return sipFileUrl;
    }

    public void setSipFileUrl(String sipFileUrl) {
        this.sipFileUrl = sipFileUrl;
    }

    public Date getSipFileDate() {
        return sipFileDate;
    }

    public void setSipFileDate(Date sipFileDate) {
        this.sipFileDate = sipFileDate;
    }

    public String getSipFileName() {
        return sipFileName;
    }

    public void setSipFileName(String sipFileName) {
        this.sipFileName = sipFileName;
    }

    public String getSipExtend1() {
        return sipExtend1;
    }

    public void setSipExtend1(String sipExtend1) {
        this.sipExtend1 = sipExtend1;
    }

    public String getSipExtend2() {
        return sipExtend2;
    }

    public void setSipExtend2(String sipExtend2) {
        this.sipExtend2 = sipExtend2;
    }

    public String getSipExtend3() {
        return sipExtend3;
    }

    public void setSipExtend3(String sipExtend3) {
        this.sipExtend3 = sipExtend3;
    }

    public String getSipExtend4() {
        return sipExtend4;
    }

    public void setSipExtend4(String sipExtend4) {
        this.sipExtend4 = sipExtend4;
    }

    public String getSipExtend5() {
        return sipExtend5;
    }

    public void setSipExtend5(String sipExtend5) {
        this.sipExtend5 = sipExtend5;
    }
}
