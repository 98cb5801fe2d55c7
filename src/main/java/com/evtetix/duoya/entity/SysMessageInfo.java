/*
 * Holds one message record with title, content, image, sender, send and end dates and five
 * extension strings, and defines value equality over them. equals and hashCode both use the same
 * thirteen fields, so two instances that compare equal always produce the same hash, which keeps
 * them consistent as HashSet members or HashMap keys. Both depend on mutable fields, so changing
 * any field after an instance is placed in a hash-based collection changes its hash, and the
 * collection may then fail to find it.
 */
package com.evtetix.duoya.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息管理
 *
 */
public class SysMessageInfo implements Serializable {

    /**
     * Primitive int that reads 0 until set; equals compares it with != rather than the null-safe
     * pattern used for the object fields.
     */
    private int smiId;

    @Id(column = "smiCode")
    private String smiCode;
    private String smiTitle;
    private String smiContent;

    private String smiImg;

    private String smiSendUser;
    /**
     * The setters keep the caller's Date object itself. Changing that Date later also changes this
     * message, along with its equals result and its hash.
     */
    private Date smiSendDate;
    private Date smiEndDate;

    private String smiExtend1;
    private String smiExtend2;
    private String smiExtend3;
    private String smiExtend4;
    private String smiExtend5;

    public int getSmiId() {
        return smiId;
    }

    public void setSmiId(int smiId) {
        this.smiId = smiId;
    }

    public String getSmiCode() {
        return smiCode;
    }

    public void setSmiCode(String smiCode) {
        this.smiCode = smiCode;
    }

    public String getSmiTitle() {
        return smiTitle;
    }

    public void setSmiTitle(String smiTitle) {
        this.smiTitle = smiTitle;
    }

    public String getSmiContent() {
        return smiContent;
    }

    public void setSmiContent(String smiContent) {
        this.smiContent = smiContent;
    }

    public String getSmiImg() {
        return smiImg;
    }

    public void setSmiImg(String smiImg) {
        this.smiImg = smiImg;
    }

    public String getSmiSendUser() {
        return smiSendUser;
    }

    public void setSmiSendUser(String smiSendUser) {
        this.smiSendUser = smiSendUser;
    }

    public Date getSmiSendDate() {
        return smiSendDate;
    }

    public void setSmiSendDate(Date smiSendDate) {
        this.smiSendDate = smiSendDate;
    }

    public Date getSmiEndDate() {
        return smiEndDate;
    }

    public void setSmiEndDate(Date smiEndDate) {
        this.smiEndDate = smiEndDate;
    }

    public String getSmiExtend1() {
        return smiExtend1;
    }

    public void setSmiExtend1(String smiExtend1) {
        this.smiExtend1 = smiExtend1;
    }

    public String getSmiExtend2() {
        return smiExtend2;
    }

    public void setSmiExtend2(String smiExtend2) {
        this.smiExtend2 = smiExtend2;
    }

    public String getSmiExtend3() {
        return smiExtend3;
    }

    public void setSmiExtend3(String smiExtend3) {
        this.smiExtend3 = smiExtend3;
    }

    public String getSmiExtend4() {
        return smiExtend4;
    }

    public void setSmiExtend4(String smiExtend4) {
        this.smiExtend4 = smiExtend4;
    }

    public String getSmiExtend5() {
        return smiExtend5;
    }

    public void setSmiExtend5(String smiExtend5) {
        this.smiExtend5 = smiExtend5;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, before any field is read.
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // plain SysMessageInfo, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        SysMessageInfo that = (SysMessageInfo) o;

        if (smiId != that.smiId) return false;
        // Every object field uses the same null-safe pattern: two nulls count as equal, null
        // against non-null is unequal, and otherwise String.equals or Date.equals decides. The
        // order of the checks changes only which mismatch returns first, not the result.
        if (smiCode != null ? !smiCode.equals(that.smiCode) : that.smiCode != null) return false;
        if (smiContent != null ? !smiContent.equals(that.smiContent) : that.smiContent != null)
            return false;
        if (smiEndDate != null ? !smiEndDate.equals(that.smiEndDate) : that.smiEndDate != null)
            return false;
        if (smiExtend1 != null ? !smiExtend1.equals(that.smiExtend1) : that.smiExtend1 != null)
            return false;
        if (smiExtend2 != null ? !smiExtend2.equals(that.smiExtend2) : that.smiExtend2 != null)
            return false;
        if (smiExtend3 != null ? !smiExtend3.equals(that.smiExtend3) : that.smiExtend3 != null)
            return false;
        if (smiExtend4 != null ? !smiExtend4.equals(that.smiExtend4) : that.smiExtend4 != null)
            return false;
        if (smiExtend5 != null ? !smiExtend5.equals(that.smiExtend5) : that.smiExtend5 != null)
            return false;
        if (smiImg != null ? !smiImg.equals(that.smiImg) : that.smiImg != null) return false;
        // Date.equals compares the getTime() values, so two distinct Date objects for the same
        // millisecond match.
        if (smiSendDate != null ? !smiSendDate.equals(that.smiSendDate) : that.smiSendDate != null)
            return false;
        if (smiSendUser != null ? !smiSendUser.equals(that.smiSendUser) : that.smiSendUser != null)
            return false;
        if (smiTitle != null ? !smiTitle.equals(that.smiTitle) : that.smiTitle != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from smiId, then for each field in turn multiplies the running value by 31 and
        // adds that field's hash, or 0 for null. For example, smiId 1 with smiCode "a" (hash 97)
        // gives 31*1+97 = 128 after the next line. int overflow wraps silently, which only affects
        // the spread of the hash values.
        int result = smiId;
        result = 31 * result + (smiCode != null ? smiCode.hashCode() : 0);
        result = 31 * result + (smiTitle != null ? smiTitle.hashCode() : 0);
        result = 31 * result + (smiContent != null ? smiContent.hashCode() : 0);
        result = 31 * result + (smiImg != null ? smiImg.hashCode() : 0);
        result = 31 * result + (smiSendUser != null ? smiSendUser.hashCode() : 0);
        result = 31 * result + (smiSendDate != null ? smiSendDate.hashCode() : 0);
        result = 31 * result + (smiEndDate != null ? smiEndDate.hashCode() : 0);
        result = 31 * result + (smiExtend1 != null ? smiExtend1.hashCode() : 0);
        result = 31 * result + (smiExtend2 != null ? smiExtend2.hashCode() : 0);
        result = 31 * result + (smiExtend3 != null ? smiExtend3.hashCode() : 0);
        result = 31 * result + (smiExtend4 != null ? smiExtend4.hashCode() : 0);
        result = 31 * result + (smiExtend5 != null ? smiExtend5.hashCode() : 0);
        return result;
    }
}
