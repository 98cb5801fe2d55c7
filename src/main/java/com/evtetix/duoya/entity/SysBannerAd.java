/*
 * Holds one banner advertisement record as plain mutable fields, each with a getter and a setter,
 * and the xUtils @Id annotation marks the code field as the key column. Values pass in and out
 * only through the accessors, with no checks. Any object field may stay null, and the primitive id
 * defaults to 0. Equality and hashing cover all eighteen fields, so two instances sharing the
 * annotated code but differing in any other value are not equal.
 */
package com.evtetix.duoya.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

/**
 * SysBannerAd entity.
 */

public class SysBannerAd {

	// Fields
	
	@Id(column = "sbaCode")
	private String sbaCode;//广告编号
	private String sbaDescription;//广告描述
	private Date sbaEndDate;//结束时间
	/**
	 * Five spare String slots with no meaning fixed by this class; they still feed equals and
	 * hashCode, so filling any of them changes equality.
	 */
	private String sbaExtend1;
	private String sbaExtend2;
	private String sbaExtend3;
	private String sbaExtend4;
	private String sbaExtend5;
	/**
	 * Primitive int, so an unset id reads as 0 rather than null, and equals compares it with !=
	 * instead of a null-safe check.
	 */
	private int sbaId;//广告ID
	private String sbaImage;//广告主图图片地址
	/**
	 * Boxed Integer, like the skip type below, so it is null until set; unboxing it into an int
	 * without a check throws NullPointerException.
	 */
	private Integer sbaLocation;//展位位置
	/**
	 * Held as a String, not a number, so any ordering done on it as text puts "10" before "9".
	 */
	private String sbaOrder;//排序
	private Date sbaSendDate;//发布时间
	private String sbaSendUser;//发布人
	private String sbaSkipAddr;//跳转地址
	private Integer sbaSkipType;//跳转类型
	private Date sbaStartDate;//开始时间
	private String sbaTitle;//广告标题

	// Property accessors

	public int getSbaId() {
		return this.sbaId;
	}

	public void setSbaId(int sbaId) {
		this.sbaId = sbaId;
	}

	public String getSbaCode() {
		return this.sbaCode;
	}

	public void setSbaCode(String sbaCode) {
		this.sbaCode = sbaCode;
	}

	public String getSbaTitle() {
		return this.sbaTitle;
	}

	public void setSbaTitle(String sbaTitle) {
		this.sbaTitle = sbaTitle;
	}

	public String getSbaDescription() {
		return this.sbaDescription;
	}

	public void setSbaDescription(String sbaDescription) {
		this.sbaDescription = sbaDescription;
	}

	public String getSbaImage() {
		return this.sbaImage;
	}

	public void setSbaImage(String sbaImage) {
		this.sbaImage = sbaImage;
	}

	public Integer getSbaSkipType() {
		return this.sbaSkipType;
	}

	public void setSbaSkipType(Integer sbaSkipType) {
		this.sbaSkipType = sbaSkipType;
	}

	public String getSbaSkipAddr() {
		return this.sbaSkipAddr;
	}

	public void setSbaSkipAddr(String sbaSkipAddr) {
		this.sbaSkipAddr = sbaSkipAddr;
	}

	/**
	 * Returns the stored Date object itself, not a copy, so changing it through the returned
	 * reference alters this entity and its hash code.
	 */
	public Date getSbaStartDate() {
		return this.sbaStartDate;
	}

	public void setSbaStartDate(Date sbaStartDate) {
		this.sbaStartDate = sbaStartDate;
	}

	public Date getSbaEndDate() {
		return this.sbaEndDate;
	}

	public void setSbaEndDate(Date sbaEndDate) {
		this.sbaEndDate = sbaEndDate;
	}

	public String getSbaOrder() {
		return this.sbaOrder;
	}

	public void setSbaOrder(String sbaOrder) {
		this.sbaOrder = sbaOrder;
	}

	public Integer getSbaLocation() {
		return this.sbaLocation;
	}

	public void setSbaLocation(Integer sbaLocation) {
		this.sbaLocation = sbaLocation;
	}

	public String getSbaSendUser() {
		return this.sbaSendUser;
	}

	public void setSbaSendUser(String sbaSendUser) {
		this.sbaSendUser = sbaSendUser;
	}

	public Date getSbaSendDate() {
		return this.sbaSendDate;
	}

	public void setSbaSendDate(Date sbaSendDate) {
		this.sbaSendDate = sbaSendDate;
	}

	public String getSbaExtend1() {
		return this.sbaExtend1;
	}

	public void setSbaExtend1(String sbaExtend1) {
		this.sbaExtend1 = sbaExtend1;
	}

	public String getSbaExtend2() {
		return this.sbaExtend2;
	}

	public void setSbaExtend2(String sbaExtend2) {
		this.sbaExtend2 = sbaExtend2;
	}

	public String getSbaExtend3() {
		return this.sbaExtend3;
	}

	public void setSbaExtend3(String sbaExtend3) {
		this.sbaExtend3 = sbaExtend3;
	}

	public String getSbaExtend4() {
		return this.sbaExtend4;
	}

	public void setSbaExtend4(String sbaExtend4) {
		this.sbaExtend4 = sbaExtend4;
	}

	public String getSbaExtend5() {
		return this.sbaExtend5;
	}

	public void setSbaExtend5(String sbaExtend5) {
		this.sbaExtend5 = sbaExtend5;
	}

	/**
	 * Compares field by field and stops at the first difference. Each object field uses a
	 * null-safe test in which two nulls count as equal and null against a value counts as
	 * different.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass() rather than instanceof, so a subclass instance never equals a plain
		// SysBannerAd, even with identical fields.
		if (o == null || getClass() != o.getClass()) return false;

		SysBannerAd that = (SysBannerAd) o;

		if (sbaId != that.sbaId) return false;
		if (sbaCode != null ? !sbaCode.equals(that.sbaCode) : that.sbaCode != null)
			return false;
		if (sbaDescription != null ? !sbaDescription.equals(that.sbaDescription) : that.sbaDescription != null)
			return false;
		if (sbaEndDate != null ? !sbaEndDate.equals(that.sbaEndDate) : that.sbaEndDate != null)
			return false;
		if (sbaExtend1 != null ? !sbaExtend1.equals(that.sbaExtend1) : that.sbaExtend1 != null)
			return false;
		if (sbaExtend2 != null ? !sbaExtend2.equals(that.sbaExtend2) : that.sbaExtend2 != null)
			return false;
		if (sbaExtend3 != null ? !sbaExtend3.equals(that.sbaExtend3) : that.sbaExtend3 != null)
			return false;
		if (sbaExtend4 != null ? !sbaExtend4.equals(that.sbaExtend4) : that.sbaExtend4 != null)
			return false;
		if (sbaExtend5 != null ? !sbaExtend5.equals(that.sbaExtend5) : that.sbaExtend5 != null)
			return false;
		if (sbaImage != null ? !sbaImage.equals(that.sbaImage) : that.sbaImage != null)
			return false;
		if (sbaLocation != null ? !sbaLocation.equals(that.sbaLocation) : that.sbaLocation != null)
			return false;
		if (sbaOrder != null ? !sbaOrder.equals(that.sbaOrder) : that.sbaOrder != null)
			return false;
		if (sbaSendDate != null ? !sbaSendDate.equals(that.sbaSendDate) : that.sbaSendDate != null)
			return false;
		if (sbaSendUser != null ? !sbaSendUser.equals(that.sbaSendUser) : that.sbaSendUser != null)
			return false;
		if (sbaSkipAddr != null ? !sbaSkipAddr.equals(that.sbaSkipAddr) : that.sbaSkipAddr != null)
			return false;
		if (sbaSkipType != null ? !sbaSkipType.equals(that.sbaSkipType) : that.sbaSkipType != null)
			return false;
		if (sbaStartDate != null ? !sbaStartDate.equals(that.sbaStartDate) : that.sbaStartDate != null)
			return false;
		if (sbaTitle != null ? !sbaTitle.equals(that.sbaTitle) : that.sbaTitle != null)
			return false;

		return true;
	}

	/**
	 * Starts from the id and folds in 17 object fields as 31 * result plus the field's hash, with
	 * a null field adding 0. For example, id 1 with every other field null gives 31 to the 17th
	 * power, wrapped into int range by silent overflow. It uses the same fields equals compares,
	 * so equal objects always hash alike.
	 */
	public int hashCode() {
		int result = sbaId;
		result = 31 * result + (sbaCode != null ? sbaCode.hashCode() : 0);
		result = 31 * result + (sbaTitle != null ? sbaTitle.hashCode() : 0);
		result = 31 * result + (sbaDescription != null ? sbaDescription.hashCode() : 0);
		result = 31 * result + (sbaImage != null ? sbaImage.hashCode() : 0);
		result = 31 * result + (sbaSkipType != null ? sbaSkipType.hashCode() : 0);
		result = 31 * result + (sbaSkipAddr != null ? sbaSkipAddr.hashCode() : 0);
		result = 31 * result + (sbaStartDate != null ? sbaStartDate.hashCode() : 0);
		result = 31 * result + (sbaEndDate != null ? sbaEndDate.hashCode() : 0);
		result = 31 * result + (sbaOrder != null ? sbaOrder.hashCode() : 0);
		result = 31 * result + (sbaLocation != null ? sbaLocation.hashCode() : 0);
		result = 31 * result + (sbaSendUser != null ? sbaSendUser.hashCode() : 0);
		result = 31 * result + (sbaSendDate != null ? sbaSendDate.hashCode() : 0);
		result = 31 * result + (sbaExtend1 != null ? sbaExtend1.hashCode() : 0);
		result = 31 * result + (sbaExtend2 != null ? sbaExtend2.hashCode() : 0);
		result = 31 * result + (sbaExtend3 != null ? sbaExtend3.hashCode() : 0);
		result = 31 * result + (sbaExtend4 != null ? sbaExtend4.hashCode() : 0);
		result = 31 * result + (sbaExtend5 != null ? sbaExtend5.hashCode() : 0);
		return result;
	}
}
