/*
 * Holds one community topic record as a mutable bean. Each private field is read and written only
 * through its matching getter and setter, with no checks, defaults or derived values in between.
 * The class implements Serializable, so an instance can go through Java object serialization, and
 * every field type here (int, String, Integer) supports that.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;

public class SysCommunityTopic implements Serializable{

    /**
     * Primitive int, so an unset id reads as 0 rather than null, and callers cannot tell a missing
     * id from a real 0.
     */
    private int id;

    /**
     * The three code fields are plain strings with no format or non-null check. Whatever a setter
     * receives, including null or empty text, is stored as given.
     */
    private String sctCode;
    private String userCode;
    private String sccCode;

    private String sctTitle;
    private String sctLabel;

    private String sctCover;
    private String sctDescription;
    /**
     * sctOrder is held as text rather than a number, so comparing two values as strings puts "10"
     * before "9".
     */
    private String sctOrder;
    /**
     * The counters and status from here on are Integer wrappers that start as null. Unboxing one
     * into an int before its setter runs, as in getSctReplyNum() + 1, throws NullPointerException.
     */
    private Integer sctSubjectNum;
    private Integer sctReplyNum;
    private String sctCoverUsers;
    private Integer sctUsersNum;
    private Integer sctStatus;
    private String sctRemark;
    /**
     * A second primitive int id alongside id. Both default to 0 and are set independently, because
     * nothing in this class ties one to the other.
     */
    private int sctId;
    /**
     * Five extension strings with no behaviour of their own; each setter stores its value and the
     * getter returns it unchanged.
     */
    private String sctExtend1;
    private String sctExtend2;
    private String sctExtend3;
    private String sctExtend4;
    private String sctExtend5;
    private Integer sctSccId;

    public int getSctId() {
        return sctId;
    }

    public void setSctId(int sctId) {
        this.sctId = sctId;
    }

    public String getSctCode() {
        return sctCode;
    }

    public void setSctCode(String sctCode) {
        this.sctCode = sctCode;
    }

    public Integer getSctSccId() {
        return sctSccId;
    }

    public void setSctSccId(Integer sctSccId) {
        this.sctSccId = sctSccId;
    }

    public String getSctTitle() {
        return sctTitle;
    }

    public void setSctTitle(String sctTitle) {
        this.sctTitle = sctTitle;
    }

    public String getSctLabel() {
        return sctLabel;
    }

    public void setSctLabel(String sctLabel) {
        this.sctLabel = sctLabel;
    }

    public String getSctCover() {
        return sctCover;
    }

    public void setSctCover(String sctCover) {
        this.sctCover = sctCover;
    }

    public String getSctDescription() {
        return sctDescription;
    }

    public void setSctDescription(String sctDescription) {
        this.sctDescription = sctDescription;
    }

    public String getSctOrder() {
        return sctOrder;
    }

    public void setSctOrder(String sctOrder) {
        this.sctOrder = sctOrder;
    }

    public Integer getSctSubjectNum() {
        return sctSubjectNum;
    }

    public void setSctSubjectNum(Integer sctSubjectNum) {
        this.sctSubjectNum = sctSubjectNum;
    }

    public Integer getSctReplyNum() {
        return sctReplyNum;
    }

    public void setSctReplyNum(Integer sctReplyNum) {
        this.sctReplyNum = sctReplyNum;
    }

    public String getSctCoverUsers() {
        return sctCoverUsers;
    }

    public void setSctCoverUsers(String sctCoverUsers) {
        this.sctCoverUsers = sctCoverUsers;
    }

    public Integer getSctUsersNum() {
        return sctUsersNum;
    }

    public void setSctUsersNum(Integer sctUsersNum) {
        this.sctUsersNum = sctUsersNum;
    }

    public Integer getSctStatus() {
        return sctStatus;
    }

    public void setSctStatus(Integer sctStatus) {
        this.sctStatus = sctStatus;
    }

    public String getSctRemark() {
        return sctRemark;
    }

    public void setSctRemark(String sctRemark) {
        this.sctRemark = sctRemark;
    }

    public String getSctExtend1() {
        return sctExtend1;
    }

    public void setSctExtend1(String sctExtend1) {
        this.sctExtend1 = sctExtend1;
    }

    public String getSctExtend2() {
        return sctExtend2;
    }

    public void setSctExtend2(String sctExtend2) {
        this.sctExtend2 = sctExtend2;
    }

    public String getSctExtend3() {
        return sctExtend3;
    }

    public void setSctExtend3(String sctExtend3) {
        this.sctExtend3 = sctExtend3;
    }

    public String getSctExtend4() {
        return sctExtend4;
    }

    public void setSctExtend4(String sctExtend4) {
        this.sctExtend4 = sctExtend4;
    }

    public String getSctExtend5() {
        return sctExtend5;
    }

    public void setSctExtend5(String sctExtend5) {
        this.sctExtend5 = sctExtend5;
    }

    /**
     * getId and setId work on the field id, not sctId, so mixing up the two accessor pairs reads
     * or overwrites a different value.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSccCode() {
        return sccCode;
    }

    public void setSccCode(String sccCode) {
        this.sccCode = sccCode;
    }
}
