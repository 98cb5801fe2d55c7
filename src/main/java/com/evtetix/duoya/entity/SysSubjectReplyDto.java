/*
 * Holds one comment on a post as a plain bean, and a comment can carry a nested SysSubjectReply.
 * Every field is read and written through its own getter and setter pair. equals compares all
 * sixteen fields, and hashCode mixes exactly the same sixteen, so two instances that compare equal
 * always hash alike. Every field is mutable and hashed, so an instance must not be changed while
 * it sits in a HashSet or serves as a HashMap key, or lookups will miss it.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * 帖子评论
 *
 */
public class SysSubjectReplyDto {

    /**
     * Primitive int, so an unset id reads as 0 rather than null, and equals compares it with !=
     * instead of equals().
     */
    private int ssrId;// 评论编号
    private String ssrCode;// 评论唯一标志
    private String ssrsSctCode;// 帖子唯一标志
    private String ssrScsCode;// 评论的唯一标志（回复某个评论）
    private Integer ssrStatus;// 评论状态
    private String ssrUserName;// 评论人姓名
    private String ssrUserCode;// 评论人唯一标志
    private String ssrUserHead;// 评论人头像
    private String ssrContent;// 评论内容
    private Date scsDate;// 帖子发送时间
    private String scsImageAddr;// 图片地址
    /**
     * Nested reply object that may be null. equals and hashCode hand it to its own equals and
     * hashCode, so that class's rules decide part of this object's equality.
     */
    private SysSubjectReply sysSubjectReply;
    /**
     * Boxed like the other scs-prefixed numbers, so it may be null, and unboxing it to int while
     * unset throws NullPointerException.
     */
    private Integer scsIsHost;
    private Integer scsResourceType;// 资源类型
    private Integer scsResourceTime;// 资源时长(时间)
    /**
     * Nullable Integer that takes part in equality, so two instances that differ only here are
     * unequal.
     */
    private Integer scsOrder;

    public Integer getScsResourceTime() {
        return scsResourceTime;
    }

    public void setScsResourceTime(Integer scsResourceTime) {
        this.scsResourceTime = scsResourceTime;
    }



    public int getSsrId() {
        return ssrId;
    }

    public void setSsrId(int ssrId) {
        this.ssrId = ssrId;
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

    public Integer getSsrStatus() {
        return ssrStatus;
    }

    public void setSsrStatus(Integer ssrStatus) {
        this.ssrStatus = ssrStatus;
    }

    public String getSsrUserName() {
        return ssrUserName;
    }

    public void setSsrUserName(String ssrUserName) {
        this.ssrUserName = ssrUserName;
    }

    public String getSsrUserCode() {
        return ssrUserCode;
    }

    public void setSsrUserCode(String ssrUserCode) {
        this.ssrUserCode = ssrUserCode;
    }

    public String getSsrUserHead() {
        return ssrUserHead;
    }

    public void setSsrUserHead(String ssrUserHead) {
        this.ssrUserHead = ssrUserHead;
    }

    public String getSsrContent() {
        return ssrContent;
    }

    public void setSsrContent(String ssrContent) {
        this.ssrContent = ssrContent;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this
     * object's equality and hash.
     */
    public Date getScsDate() {
        return scsDate;
    }

    public void setScsDate(Date scsDate) {
        this.scsDate = scsDate;
    }

    public String getScsImageAddr() {
        return scsImageAddr;
    }

    public void setScsImageAddr(String scsImageAddr) {
        this.scsImageAddr = scsImageAddr;
    }

    public SysSubjectReply getSysSubjectReply() {
        return sysSubjectReply;
    }

    public void setSysSubjectReply(SysSubjectReply sysSubjectReply) {
        this.sysSubjectReply = sysSubjectReply;
    }

    public Integer getScsIsHost() {
        return scsIsHost;
    }

    public void setScsIsHost(Integer scsIsHost) {
        this.scsIsHost = scsIsHost;
    }

    public Integer getScsResourceType() {
        return scsResourceType;
    }

    public void setScsResourceType(Integer scsResourceType) {
        this.scsResourceType = scsResourceType;
    }

    public Integer getScsOrder() {
        return scsOrder;
    }

    public void setScsOrder(Integer scsOrder) {
        this.scsOrder = scsOrder;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-cut: the same instance is equal without checking any field.
        if (this == o) return true;
        // instanceof is false for null, so null is rejected here. Instances of a subclass can
        // still compare equal to this class.
        if (!(o instanceof SysSubjectReplyDto)) return false;

        SysSubjectReplyDto that = (SysSubjectReplyDto) o;

        if (ssrId != that.ssrId) return false;
        // Each following check uses the same null-aware pattern: if this side is null the other
        // must be null too, otherwise the values must be equal. For example, nulls on both sides
        // pass and null against a value fails. Date.equals compares millisecond times, and
        // Integer.equals compares values, so two separately boxed 1000s still match.
        if (scsDate != null ? !scsDate.equals(that.scsDate) : that.scsDate != null) return false;
        if (scsImageAddr != null ? !scsImageAddr.equals(that.scsImageAddr) : that.scsImageAddr != null)
            return false;
        if (scsIsHost != null ? !scsIsHost.equals(that.scsIsHost) : that.scsIsHost != null)
            return false;
        if (scsOrder != null ? !scsOrder.equals(that.scsOrder) : that.scsOrder != null)
            return false;
        if (scsResourceTime != null ? !scsResourceTime.equals(that.scsResourceTime) : that.scsResourceTime != null)
            return false;
        if (scsResourceType != null ? !scsResourceType.equals(that.scsResourceType) : that.scsResourceType != null)
            return false;
        if (ssrCode != null ? !ssrCode.equals(that.ssrCode) : that.ssrCode != null)
            return false;
        if (ssrContent != null ? !ssrContent.equals(that.ssrContent) : that.ssrContent != null)
            return false;
        if (ssrScsCode != null ? !ssrScsCode.equals(that.ssrScsCode) : that.ssrScsCode != null)
            return false;
        if (ssrStatus != null ? !ssrStatus.equals(that.ssrStatus) : that.ssrStatus != null)
            return false;
        if (ssrUserCode != null ? !ssrUserCode.equals(that.ssrUserCode) : that.ssrUserCode != null)
            return false;
        if (ssrUserHead != null ? !ssrUserHead.equals(that.ssrUserHead) : that.ssrUserHead != null)
            return false;
        if (ssrUserName != null ? !ssrUserName.equals(that.ssrUserName) : that.ssrUserName != null)
            return false;
        if (ssrsSctCode != null ? !ssrsSctCode.equals(that.ssrsSctCode) : that.ssrsSctCode != null)
            return false;
        if (sysSubjectReply != null ? !sysSubjectReply.equals(that.sysSubjectReply) : that.sysSubjectReply != null)
            return false;

        // All sixteen fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from ssrId, then each step multiplies by 31 and adds the next field's hash, with
        // 0 for null. Example: ssrId 2 with only ssrCode non-null (hash h) gives 62 + h after the
        // next line, and each of the remaining fourteen steps multiplies that by 31. int overflow
        // wraps silently, so the result can be negative.
        int result = ssrId;
        result = 31 * result + (ssrCode != null ? ssrCode.hashCode() : 0);
        result = 31 * result + (ssrsSctCode != null ? ssrsSctCode.hashCode() : 0);
        result = 31 * result + (ssrScsCode != null ? ssrScsCode.hashCode() : 0);
        result = 31 * result + (ssrStatus != null ? ssrStatus.hashCode() : 0);
        result = 31 * result + (ssrUserName != null ? ssrUserName.hashCode() : 0);
        result = 31 * result + (ssrUserCode != null ? ssrUserCode.hashCode() : 0);
        result = 31 * result + (ssrUserHead != null ? ssrUserHead.hashCode() : 0);
        result = 31 * result + (ssrContent != null ? ssrContent.hashCode() : 0);
        result = 31 * result + (scsDate != null ? scsDate.hashCode() : 0);
        result = 31 * result + (scsImageAddr != null ? scsImageAddr.hashCode() : 0);
        // The field order here differs from equals, which does not matter. Only the set of fields
        // must stay the same in both methods.
        result = 31 * result + (sysSubjectReply != null ? sysSubjectReply.hashCode() : 0);
        result = 31 * result + (scsIsHost != null ? scsIsHost.hashCode() : 0);
        result = 31 * result + (scsResourceType != null ? scsResourceType.hashCode() : 0);
        result = 31 * result + (scsResourceTime != null ? scsResourceTime.hashCode() : 0);
        result = 31 * result + (scsOrder != null ? scsOrder.hashCode() : 0);
        return result;
    }
}
