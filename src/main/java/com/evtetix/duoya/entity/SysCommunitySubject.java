/*
 * Holds one community post record as a Serializable bean whose private fields are read and written
 * only through getters and setters, with no checks. Any object field may be null, and the
 * primitive id defaults to 0. Equality is value-based over all 23 fields, and hashCode folds the
 * same fields, so the two agree and instances can serve as hash keys as long as they are not
 * changed while stored. Two snapshots of the same post that differ only in, say, reply count are
 * therefore unequal.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * SysCommunitySubject entity.
 */

public class SysCommunitySubject  implements Serializable {


    /**
     * The only primitive field; equals compares it first with != because it cannot be null.
     */
    private int scsId;
    private String scsCode;
    /**
     * Two further code strings stored beside the post's own code. This class only stores them and
     * never checks them against each other.
     */
    private String scsSccCode;
    private String scsSctCode;
    /**
     * Reply count, essence and status are boxed Integers, null until set, and all three feed
     * equals and hashCode, so a changed count makes an otherwise identical post unequal.
     */
    private Integer scsReplyNum;
    private Integer scsEssence;
    private Integer scsStatus;
    /**
     * The three author fields are plain strings held on the post itself; nothing here keeps them
     * in step with each other.
     */
    private String scsUserName;
    private String scsUserCode;
    private String scsUserHead;
    private String scsTitle;
    private Date scsDate;
    private String scsDescription;
    private Integer scsResourceType;//资源类型
    private String scsResourceAddr;//资源地址
    private String scsCityLocation;//区域
    private String scsResourceName;//地理位置
    private String scsShareUrl;//分享
    /**
     * Five spare String slots with no meaning fixed by this class; any value put here changes
     * equality and hashing.
     */
    private String scsExtend1;
    private String scsExtend2;
    private String scsExtend3;
    private String scsExtend4;
    private String scsExtend5;


    public int getScsId() {
        return this.scsId;
    }

    public void setScsId(int scsId) {
        this.scsId = scsId;
    }

    public String getScsCode() {
        return this.scsCode;
    }

    public void setScsCode(String scsCode) {
        this.scsCode = scsCode;
    }

    public String getScsSccCode() {
        return this.scsSccCode;
    }

    public void setScsSccCode(String scsSccCode) {
        this.scsSccCode = scsSccCode;
    }

    public String getScsSctCode() {
        return this.scsSctCode;
    }

    public void setScsSctCode(String scsSctCode) {
        this.scsSctCode = scsSctCode;
    }

    public Integer getScsReplyNum() {
        return this.scsReplyNum;
    }

    public void setScsReplyNum(Integer scsReplyNum) {
        this.scsReplyNum = scsReplyNum;
    }

    public Integer getScsEssence() {
        return this.scsEssence;
    }

    public void setScsEssence(Integer scsEssence) {
        this.scsEssence = scsEssence;
    }

    public Integer getScsStatus() {
        return this.scsStatus;
    }

    public void setScsStatus(Integer scsStatus) {
        this.scsStatus = scsStatus;
    }

    public String getScsUserName() {
        return this.scsUserName;
    }

    public void setScsUserName(String scsUserName) {
        this.scsUserName = scsUserName;
    }

    public String getScsUserCode() {
        return this.scsUserCode;
    }

    public void setScsUserCode(String scsUserCode) {
        this.scsUserCode = scsUserCode;
    }

    public String getScsUserHead() {
        return this.scsUserHead;
    }

    public void setScsUserHead(String scsUserHead) {
        this.scsUserHead = scsUserHead;
    }

    public String getScsTitle() {
        return this.scsTitle;
    }

    public void setScsTitle(String scsTitle) {
        this.scsTitle = scsTitle;
    }

    /**
     * Hands back the stored Date itself, not a copy, so editing that object afterwards changes
     * this post and its hash code.
     */
    public Date getScsDate() {
        return this.scsDate;
    }

    public void setScsDate(Date scsDate) {
        this.scsDate = scsDate;
    }

    public String getScsDescription() {
        return this.scsDescription;
    }

    public void setScsDescription(String scsDescription) {
        this.scsDescription = scsDescription;
    }

    /**
     * May return null because no default is set; unboxing the result into an int without a check
     * throws NullPointerException.
     */
    public Integer getScsResourceType() {
        return scsResourceType;
    }

    public void setScsResourceType(Integer scsResourceType) {
        this.scsResourceType = scsResourceType;
    }

    public String getScsResourceAddr() {
        return scsResourceAddr;
    }

    public void setScsResourceAddr(String scsResourceAddr) {
        this.scsResourceAddr = scsResourceAddr;
    }

    public String getScsCityLocation() {
        return scsCityLocation;
    }

    public void setScsCityLocation(String scsCityLocation) {
        this.scsCityLocation = scsCityLocation;
    }

    public String getScsResourceName() {
        return scsResourceName;
    }

    public void setScsResourceName(String scsResourceName) {
        this.scsResourceName = scsResourceName;
    }

    public String getScsShareUrl() {
        return this.scsShareUrl;
    }

    public void setScsShareUrl(String scsShareUrl) {
        this.scsShareUrl = scsShareUrl;
    }

    public String getScsExtend1() {
        return this.scsExtend1;
    }

    public void setScsExtend1(String scsExtend1) {
        this.scsExtend1 = scsExtend1;
    }

    public String getScsExtend2() {
        return this.scsExtend2;
    }

    public void setScsExtend2(String scsExtend2) {
        this.scsExtend2 = scsExtend2;
    }

    public String getScsExtend3() {
        return this.scsExtend3;
    }

    public void setScsExtend3(String scsExtend3) {
        this.scsExtend3 = scsExtend3;
    }

    public String getScsExtend4() {
        return this.scsExtend4;
    }

    public void setScsExtend4(String scsExtend4) {
        this.scsExtend4 = scsExtend4;
    }

    public String getScsExtend5() {
        return this.scsExtend5;
    }

    public void setScsExtend5(String scsExtend5) {
        this.scsExtend5 = scsExtend5;
    }
    /**
     * Checks identity first, then rejects null and any object of a different runtime class, so
     * subclasses never compare equal. After the cast it walks the id and then the object fields,
     * returning false at the first mismatch. Each object check treats two nulls as equal and a
     * null against a value as different.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SysCommunitySubject that = (SysCommunitySubject) o;

        // The cheapest test runs first: a differing id ends the comparison before any string or
        // date is touched.
        if (scsId != that.scsId) return false;
        if (scsCityLocation != null ? !scsCityLocation.equals(that.scsCityLocation) : that.scsCityLocation != null)
            return false;
        if (scsCode != null ? !scsCode.equals(that.scsCode) : that.scsCode != null) return false;
        if (scsDate != null ? !scsDate.equals(that.scsDate) : that.scsDate != null) return false;
        if (scsDescription != null ? !scsDescription.equals(that.scsDescription) : that.scsDescription != null)
            return false;
        if (scsEssence != null ? !scsEssence.equals(that.scsEssence) : that.scsEssence != null) return false;
        if (scsExtend1 != null ? !scsExtend1.equals(that.scsExtend1) : that.scsExtend1 != null) return false;
        if (scsExtend2 != null ? !scsExtend2.equals(that.scsExtend2) : that.scsExtend2 != null) return false;
        if (scsExtend3 != null ? !scsExtend3.equals(that.scsExtend3) : that.scsExtend3 != null) return false;
        if (scsExtend4 != null ? !scsExtend4.equals(that.scsExtend4) : that.scsExtend4 != null) return false;
        if (scsExtend5 != null ? !scsExtend5.equals(that.scsExtend5) : that.scsExtend5 != null) return false;
        if (scsReplyNum != null ? !scsReplyNum.equals(that.scsReplyNum) : that.scsReplyNum != null) return false;
        if (scsResourceAddr != null ? !scsResourceAddr.equals(that.scsResourceAddr) : that.scsResourceAddr != null)
            return false;
        if (scsResourceName != null ? !scsResourceName.equals(that.scsResourceName) : that.scsResourceName != null)
            return false;
        if (scsResourceType != null ? !scsResourceType.equals(that.scsResourceType) : that.scsResourceType != null)
            return false;
        if (scsSccCode != null ? !scsSccCode.equals(that.scsSccCode) : that.scsSccCode != null) return false;
        if (scsSctCode != null ? !scsSctCode.equals(that.scsSctCode) : that.scsSctCode != null) return false;
        if (scsShareUrl != null ? !scsShareUrl.equals(that.scsShareUrl) : that.scsShareUrl != null) return false;
        if (scsStatus != null ? !scsStatus.equals(that.scsStatus) : that.scsStatus != null) return false;
        if (scsTitle != null ? !scsTitle.equals(that.scsTitle) : that.scsTitle != null) return false;
        if (scsUserCode != null ? !scsUserCode.equals(that.scsUserCode) : that.scsUserCode != null) return false;
        if (scsUserHead != null ? !scsUserHead.equals(that.scsUserHead) : that.scsUserHead != null) return false;
        if (scsUserName != null ? !scsUserName.equals(that.scsUserName) : that.scsUserName != null) return false;

        // Reached only when all 23 fields matched.
        return true;
    }

    /**
     * Starts from the id and folds in 22 object fields as result = 31 * result + fieldHash, with 0
     * for a null field. With id 1 and every other field null, the result is 31 to the 22nd power,
     * kept in int by silent overflow. With id 0 and every field null, it is 0. The order differs
     * from equals, but both cover the same fields, so equal objects always get equal hashes.
     */
    public int hashCode() {
        int result = scsId;
        result = 31 * result + (scsCode != null ? scsCode.hashCode() : 0);
        result = 31 * result + (scsSccCode != null ? scsSccCode.hashCode() : 0);
        result = 31 * result + (scsSctCode != null ? scsSctCode.hashCode() : 0);
        result = 31 * result + (scsReplyNum != null ? scsReplyNum.hashCode() : 0);
        result = 31 * result + (scsEssence != null ? scsEssence.hashCode() : 0);
        result = 31 * result + (scsStatus != null ? scsStatus.hashCode() : 0);
        result = 31 * result + (scsUserName != null ? scsUserName.hashCode() : 0);
        result = 31 * result + (scsUserCode != null ? scsUserCode.hashCode() : 0);
        result = 31 * result + (scsUserHead != null ? scsUserHead.hashCode() : 0);
        result = 31 * result + (scsTitle != null ? scsTitle.hashCode() : 0);
        // Date hashing and equality both depend on the millisecond time, so two dates that print
        // alike but differ in milliseconds make the posts unequal.
        result = 31 * result + (scsDate != null ? scsDate.hashCode() : 0);
        result = 31 * result + (scsDescription != null ? scsDescription.hashCode() : 0);
        result = 31 * result + (scsResourceType != null ? scsResourceType.hashCode() : 0);
        result = 31 * result + (scsResourceAddr != null ? scsResourceAddr.hashCode() : 0);
        result = 31 * result + (scsCityLocation != null ? scsCityLocation.hashCode() : 0);
        result = 31 * result + (scsResourceName != null ? scsResourceName.hashCode() : 0);
        result = 31 * result + (scsShareUrl != null ? scsShareUrl.hashCode() : 0);
        result = 31 * result + (scsExtend1 != null ? scsExtend1.hashCode() : 0);
        result = 31 * result + (scsExtend2 != null ? scsExtend2.hashCode() : 0);
        result = 31 * result + (scsExtend3 != null ? scsExtend3.hashCode() : 0);
        result = 31 * result + (scsExtend4 != null ? scsExtend4.hashCode() : 0);
        result = 31 * result + (scsExtend5 != null ? scsExtend5.hashCode() : 0);
        // Changing any field after the post is put in a HashSet or used as a HashMap key leaves it
        // in the wrong bucket, so lookups miss it.
        return result;
    }
}
