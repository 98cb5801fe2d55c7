/*
 * Carries one community category's data as a Serializable bean of private fields with matching
 * getters and setters, and no logic between them. It defines no equals or hashCode, so two
 * instances are equal only when they are the same object, unlike the banner and subject entities
 * here that compare by value.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * SysCommunityClass entity
 */

public class SysCommunityClass implements Serializable {

	// Fields
	private int sccId;//社区类型ID
	private String sccName;//分类名称
	private String sccCode;//分类编号
	/**
	 * The status and the three counters below are boxed Integers that start as null, so callers
	 * doing arithmetic on them must check for null first.
	 */
	private Integer sccStatus;//分类状态
	private String sccOrder;//排序号
	private String sccDescription;//分类描述
	private Integer sccTopicNum;//分类主题数量
	private Integer sccSubjectNum;//分类帖子数量
	private Integer sccOnclick;//分类点击量
	private Date sccDate;//创建时间
	private String sccExtend1;
	private String sccExtend2;
	private String sccExtend3;
	private String sccExtend4;
	private String sccExtend5;
	private String tabFlag;//附加的标记
	private int id;


	public int getSccId() {
		return this.sccId;
	}

	public void setSccId(int sccId) {
		this.sccId = sccId;
	}

	public String getSccName() {
		return this.sccName;
	}

	public void setSccName(String sccName) {
		this.sccName = sccName;
	}

	public String getSccCode() {
		return this.sccCode;
	}

	public void setSccCode(String sccCode) {
		this.sccCode = sccCode;
	}

	public Integer getSccStatus() {
		return this.sccStatus;
	}

	public void setSccStatus(Integer sccStatus) {
		this.sccStatus = sccStatus;
	}

	public String getSccOrder() {
		return this.sccOrder;
	}

	public void setSccOrder(String sccOrder) {
		this.sccOrder = sccOrder;
	}

	public String getSccDescription() {
		return this.sccDescription;
	}

	public void setSccDescription(String sccDescription) {
		this.sccDescription = sccDescription;
	}

	public Integer getSccTopicNum() {
		return this.sccTopicNum;
	}

	public void setSccTopicNum(Integer sccTopicNum) {
		this.sccTopicNum = sccTopicNum;
	}

	public Integer getSccSubjectNum() {
		return this.sccSubjectNum;
	}

	public void setSccSubjectNum(Integer sccSubjectNum) {
		this.sccSubjectNum = sccSubjectNum;
	}

	public Integer getSccOnclick() {
		return this.sccOnclick;
	}

	public void setSccOnclick(Integer sccOnclick) {
		this.sccOnclick = sccOnclick;
	}

	/**
	 * Returns the held Date reference itself, so mutating the returned object changes this entity.
	 */
	public Date getSccDate() {
		return this.sccDate;
	}

	public void setSccDate(Date sccDate) {
		this.sccDate = sccDate;
	}

	public String getSccExtend1() {
		return this.sccExtend1;
	}

	public void setSccExtend1(String sccExtend1) {
		this.sccExtend1 = sccExtend1;
	}

	public String getSccExtend2() {
		return this.sccExtend2;
	}

	public void setSccExtend2(String sccExtend2) {
		this.sccExtend2 = sccExtend2;
	}

	public String getSccExtend3() {
		return this.sccExtend3;
	}

	public void setSccExtend3(String sccExtend3) {
		this.sccExtend3 = sccExtend3;
	}

	public String getSccExtend4() {
		return this.sccExtend4;
	}

	public void setSccExtend4(String sccExtend4) {
		this.sccExtend4 = sccExtend4;
	}

	public String getSccExtend5() {
		return this.sccExtend5;
	}

	public void setSccExtend5(String sccExtend5) {
		this.sccExtend5 = sccExtend5;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTabFlag() {
		return tabFlag;
	}

	public void setTabFlag(String tabFlag) {
		this.tabFlag = tabFlag;
	}
}
