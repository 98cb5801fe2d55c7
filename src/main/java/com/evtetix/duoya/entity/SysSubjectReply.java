/*
 * Holds one reply record as a serializable bean whose getters and setters store and return values
 * unchanged. A reply can carry one nested SysSubjectReply of the same type as its second-level
 * reply. Callers walk the chain by calling getSysSubjectReply until it returns null. Boxed fields
 * start as null, while ssrId, ssrResourceTime and scsClickNum are primitives that start at 0.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

public class SysSubjectReply implements Serializable{
	
	/**
	 * Primitive id, 0 on a fresh object.
	 */
	private int ssrId;
	private String ssrCode;
	private String ssrsSctCode;
	private String ssrScsCode;
	private Integer ssrStatus;
	private String ssrUserName;
	private String ssrUserCode;
	private String ssrUserHead;
	private String ssrContent;
	private Date scsDate;
	private String scsImageAddr;
	/**
	 * Null when there is no second-level reply; this class puts no limit on how deep the nesting
	 * goes.
	 */
	private SysSubjectReply sysSubjectReply; // 二级回复对象
	private Integer scsIsHost;		// 是否为主持人
	private Integer scsResourceType;	// 资源类型
	/**
	 * Boxed duration, null when unset. It and the primitive ssrResourceTime below are separate
	 * fields with their own accessors, and nothing here keeps the two in step.
	 */
	private Integer scsResourceTime;	// 音频时长
	private Integer scsOrder;	// 顺序
	private String scsResourceName;	// 资源名称
	/**
	 * Primitive, so this reads 0 rather than null when never set, unlike scsResourceTime.
	 */
	private int ssrResourceTime;	// 音频时长
	/**
	 * Primitive count, 0 until set.
	 */
	private int scsClickNum;	//点击量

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

	/**
	 * Stores the reference as given, so later changes to that reply object show through this one.
	 */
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

	public Integer getScsResourceTime() {
		return scsResourceTime;
	}

	public void setScsResourceTime(Integer scsResourceTime) {
		this.scsResourceTime = scsResourceTime;
	}

	public Integer getScsOrder() {
		return scsOrder;
	}

	public void setScsOrder(Integer scsOrder) {
		this.scsOrder = scsOrder;
	}

	public String getScsResourceName() {
		return scsResourceName;
	}

	public void setScsResourceName(String scsResourceName) {
		this.scsResourceName = scsResourceName;
	}

	public int getSsrResourceTime() {
		return ssrResourceTime;
	}

	/**
	 * Takes a primitive, so a null Integer from a caller fails on unboxing before this method
	 * runs.
	 */
	public void setSsrResourceTime(int ssrResourceTime) {
		this.ssrResourceTime = ssrResourceTime;
	}

	public int getScsClickNum() {
		return scsClickNum;
	}

	public void setScsClickNum(int scsClickNum) {
		this.scsClickNum = scsClickNum;
	}
}
