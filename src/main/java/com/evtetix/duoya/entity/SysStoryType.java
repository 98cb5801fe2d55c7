/*
 * Holds one story category record as a plain bean: each field has a getter and setter that store
 * and return the value unchanged, with no checks or derived values, and the class can go through
 * Java serialization. Boxed fields such as sstParent, sstStatus and sstOrder start as null. The
 * primitive sstId starts at 0 and sstIsParent at false, so callers can tell an unset boxed value
 * from zero but cannot do so for the id or the flag.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

public class SysStoryType implements Serializable {

	/**
	 * Primitive id: an object never filled in reports 0, not null.
	 */
	private int sstId;
	/**
	 * Integer, so this can hold null where no value was set, unlike the primitive sstId.
	 */
	private Integer sstParent; // 父类
	private String sstCode; // 故事分类编码
	private String sstName; // 类型名称
	private String sstDescription; // 描述
	private Integer sstSearchType;// 检索类型
	private Integer sstStatus; // 状态
	private Integer sstOrder; // 排序
	private Integer sstTotal; // 资源总数
	private Integer sstOnclick; // 点击量
	private String sstUpdUser; // 更新人
	private Date sstUpdDate; // 更新时间
	/**
	 * Kept as a String here, while SysStoryTypefls keeps its own icon as an int.
	 */
	private String sstIcon;
	private Integer sstDisplay;// 是否显示
	/**
	 * Primitive flag, false until set. Because it is a boolean, its getter uses the is prefix,
	 * isSstIsParent, rather than a get method.
	 */
	private boolean sstIsParent;
	private String sstExtend1; // 扩展1
	private String sstExtend2; // 扩展2
	private String sstExtend3; // 扩展3
	private String sstExtend4;
	private String sstExtend5; // 扩展5

	public int getSstId() {
		return sstId;
	}

	/**
	 * Takes a primitive, so a boxed null passed by a caller fails with a NullPointerException on
	 * unboxing before this line runs.
	 */
	public void setSstId(int sstId) {
		this.sstId = sstId;
	}

	public Integer getSstParent() {
		return sstParent;
	}

	public void setSstParent(Integer sstParent) {
		this.sstParent = sstParent;
	}

	public String getSstCode() {
		return sstCode;
	}

	public void setSstCode(String sstCode) {
		this.sstCode = sstCode;
	}

	public String getSstName() {
		return sstName;
	}

	public void setSstName(String sstName) {
		this.sstName = sstName;
	}

	public String getSstDescription() {
		return sstDescription;
	}

	public void setSstDescription(String sstDescription) {
		this.sstDescription = sstDescription;
	}

	public Integer getSstSearchType() {
		return sstSearchType;
	}

	public void setSstSearchType(Integer sstSearchType) {
		this.sstSearchType = sstSearchType;
	}

	public Integer getSstStatus() {
		return sstStatus;
	}

	public void setSstStatus(Integer sstStatus) {
		this.sstStatus = sstStatus;
	}

	public Integer getSstOrder() {
		return sstOrder;
	}

	public void setSstOrder(Integer sstOrder) {
		this.sstOrder = sstOrder;
	}

	public Integer getSstTotal() {
		return sstTotal;
	}

	public void setSstTotal(Integer sstTotal) {
		this.sstTotal = sstTotal;
	}

	public Integer getSstOnclick() {
		return sstOnclick;
	}

	public void setSstOnclick(Integer sstOnclick) {
		this.sstOnclick = sstOnclick;
	}

	public String getSstUpdUser() {
		return sstUpdUser;
	}

	public void setSstUpdUser(String sstUpdUser) {
		this.sstUpdUser = sstUpdUser;
	}

	public Date getSstUpdDate() {
		return sstUpdDate;
	}

	public void setSstUpdDate(Date sstUpdDate) {
		this.sstUpdDate = sstUpdDate;
	}

	public String getSstIcon() {
		return sstIcon;
	}

	public void setSstIcon(String sstIcon) {
		this.sstIcon = sstIcon;
	}

	public Integer getSstDisplay() {
		return sstDisplay;
	}

	public void setSstDisplay(Integer sstDisplay) {
		this.sstDisplay = sstDisplay;
	}

	/**
	 * Bean tools that look for an is-prefixed getter on a boolean property find sstIsParent
	 * through this method.
	 */
	public boolean isSstIsParent() {
		return sstIsParent;
	}

	public void setSstIsParent(boolean sstIsParent) {
		this.sstIsParent = sstIsParent;
	}

	public String getSstExtend1() {
		return sstExtend1;
	}

	public void setSstExtend1(String sstExtend1) {
		this.sstExtend1 = sstExtend1;
	}

	public String getSstExtend2() {
		return sstExtend2;
	}

	public void setSstExtend2(String sstExtend2) {
		this.sstExtend2 = sstExtend2;
	}

	public String getSstExtend3() {
		return sstExtend3;
	}

	public void setSstExtend3(String sstExtend3) {
		this.sstExtend3 = sstExtend3;
	}

	public String getSstExtend4() {
		return sstExtend4;
	}

	public void setSstExtend4(String sstExtend4) {
		this.sstExtend4 = sstExtend4;
	}

	public String getSstExtend5() {
		return sstExtend5;
	}

	public void setSstExtend5(String sstExtend5) {
		this.sstExtend5 = sstExtend5;
	}

}
