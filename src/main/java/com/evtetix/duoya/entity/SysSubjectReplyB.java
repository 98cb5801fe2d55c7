/*
 * Holds a reply record as a serializable bean with the same ssr fields and nested second-level
 * reply link as SysSubjectReply. It drops the duration, resource name and click fields, and adds
 * scsPcode, scsImName and five scs extension strings. The nested reply is typed as
 * SysSubjectReplyB, so this type and SysSubjectReply cannot be nested in each other. Only ssrId is
 * primitive, so it reads 0 when unset while every other field reads null.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

public class SysSubjectReplyB implements Serializable{

	/**
	 * Primitive id, 0 on a fresh object; every other field here is a reference type.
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
	private Integer scsResourceType;//资源类型
	/**
	 * A plain string with no link to sysSubjectReply; setting one leaves the other unchanged.
	 */
	private String scsPcode;
	/**
	 * Boxed like scsOrder, so null can mark an unset value, distinct from 0.
	 */
	private Integer scsIsHost;
	private Integer scsOrder;
	private String scsImName;
	/**
	 * Five extension strings with no use inside this class, carried as they are set.
	 */
	private String scsExtend1; 
	private String scsExtend2; 
	private String scsExtend3; 
	private String scsExtend4; 
	private String scsExtend5; 

	/**
	 * Null when absent. Each level is a full SysSubjectReplyB, so a chain ends only at a level
	 * whose link is null.
	 */
	private SysSubjectReplyB sysSubjectReply; // 二级回复对象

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

	public Integer getScsResourceType() {
		return scsResourceType;
	}

	public void setScsResourceType(Integer scsResourceType) {
		this.scsResourceType = scsResourceType;
	}

	public String getScsPcode() {
		return scsPcode;
	}

	public void setScsPcode(String scsPcode) {
		this.scsPcode = scsPcode;
	}

	public Integer getScsIsHost() {
		return scsIsHost;
	}

	public void setScsIsHost(Integer scsIsHost) {
		this.scsIsHost = scsIsHost;
	}

	public Integer getScsOrder() {
		return scsOrder;
	}

	public void setScsOrder(Integer scsOrder) {
		this.scsOrder = scsOrder;
	}

	public String getScsImName() {
		return scsImName;
	}

	public void setScsImName(String scsImName) {
		this.scsImName = scsImName;
	}

	public String getScsExtend1() {
		return scsExtend1;
	}

	public void setScsExtend1(String scsExtend1) {
		this.scsExtend1 = scsExtend1;
	}

	public String getScsExtend2() {
		return scsExtend2;
	}

	public void setScsExtend2(String scsExtend2) {
		this.scsExtend2 = scsExtend2;
	}

	public String getScsExtend3() {
		return scsExtend3;
	}

	public void setScsExtend3(String scsExtend3) {
		this.scsExtend3 = scsExtend3;
	}

	public String getScsExtend4() {
		return scsExtend4;
	}

	public void setScsExtend4(String scsExtend4) {
		this.scsExtend4 = scsExtend4;
	}

	public String getScsExtend5() {
		return scsExtend5;
	}

	public void setScsExtend5(String scsExtend5) {
		this.scsExtend5 = scsExtend5;
	}

	public SysSubjectReplyB getSysSubjectReply() {
		return sysSubjectReply;
	}

	/**
	 * Stores the given reference as is; later changes made through that object show through this
	 * one.
	 */
	public void setSysSubjectReply(SysSubjectReplyB sysSubjectReply) {
		this.sysSubjectReply = sysSubjectReply;
	}

	
}
