/*
 * Holds one user's profile, contact, location, account and counter data as a plain bean whose
 * fields are reached through matching getter and setter pairs. It implements Serializable, so
 * whole instances can be written through Java object serialization. The xUtils @Id annotation
 * marks suiCode, not the numeric suiId, as the identifier column for xUtils database storage. No
 * method checks or converts a value: setters store what they are given, including null, and
 * getters return it unchanged.
 */
package com.evtetix.duoya.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 */
public class SysUserInfo implements Serializable {
    /**
     * A primitive int, so it reads 0 until set. It is not the annotated key; xUtils lookups by id
     * go through suiCode instead.
     */
    private int suiId;// 顺序编号
    /**
     * column = "suiCode" names the stored column after the field itself, and xUtils treats this
     * String as the record's id.
     */
    @Id(column = "suiCode")
    private String suiCode;// 唯一标志
    private String suiDeviceNo;// 设备号
    private String suiMinHead;// 小头像
    private String suiHead;// 头像
    private String suiUsername;// 用户名
    private String suiPassword;// 密码
    private String suiDescription;// 描述
    private String suiLevel;// 等级
    /**
     * Nullable Integer, so code that unboxes it to int while unset gets a NullPointerException.
     */
    private Integer suiDuobi;
    private String suiProvince;// 省
    private String suiCity;// 所在的市
    private String suiDistrict;// 区
    private String suiAddress;// 地址
    /**
     * suiX and suiY are boxed Double values with no unit or range enforced here, and either may be
     * null independently.
     */
    private Double suiX;
    private Double suiY;
    private String suiCurrAddress;// 当前地址
    private String suiPhoneNo;// 手机号码
    /**
     * The phone flag is an Integer while the email flag below is a String. Checks on the two must
     * therefore compare different types: a number for this one and text for suiEmailAuth.
     */
    private Integer suiPhoneAuth;// 手机是否认证
    private Date suiPhoneDate;// 认证日期
    private String suiEmail;// 邮箱
    /**
     * Stored as text, unlike suiPhoneAuth, so compare it with String.equals, not ==.
     */
    private String suiEmailAuth;// 邮箱是否认证
    private Date suiEmailDate;// 认证日期
    private Integer suiStatus;// 用户状态
    private Date suiRegDate;// 注册日期
    private String suiNickname;// 昵称
    private Integer suiBabySex;// 宝贝性别
    private Date suiBabyBirthday;// 宝贝生日
    /**
     * Held as an Integer, not a String, so code that needs text must convert it, and it may be
     * null.
     */
    private Integer suiImName;
    /**
     * suiFollowNum and suiFansNum are nullable counters. Nothing here keeps them non-negative or
     * in step with any other record.
     */
    private Integer suiFollowNum;
    private Integer suiFansNum;
    // 扩展字段
    private String suiExtend1;
    /**
     * suiExtend1 through suiExtend9 are free String slots with no meaning assigned in this class.
     * Whatever a caller puts in them is stored and returned unchanged.
     */
    private String suiExtend2;
    private String suiExtend3;
    private String suiExtend4;
    private String suiExtend5;
    private String suiExtend6;
    private String suiExtend7;
    private String suiExtend8;
    private String suiExtend9;


    public int getSuiId() {
        return suiId;
    }

    public void setSuiId(int suiId) {
        this.suiId = suiId;
    }

    public String getSuiCode() {
        return suiCode;
    }

    public void setSuiCode(String suiCode) {
        this.suiCode = suiCode;
    }

    public String getSuiDeviceNo() {
        return suiDeviceNo;
    }

    public void setSuiDeviceNo(String suiDeviceNo) {
        this.suiDeviceNo = suiDeviceNo;
    }

    public String getSuiMinHead() {
        return suiMinHead;
    }

    public void setSuiMinHead(String suiMinHead) {
        this.suiMinHead = suiMinHead;
    }

    public String getSuiHead() {
        return suiHead;
    }

    public void setSuiHead(String suiHead) {
        this.suiHead = suiHead;
    }

    public String getSuiUsername() {
        return suiUsername;
    }

    public void setSuiUsername(String suiUsername) {
        this.suiUsername = suiUsername;
    }

    public String getSuiPassword() {
        return suiPassword;
    }

    /**
     * Stores the value exactly as passed; no check or conversion happens here.
     */
    public void setSuiPassword(String suiPassword) {
        this.suiPassword = suiPassword;
    }

    public String getSuiDescription() {
        return suiDescription;
    }

    public void setSuiDescription(String suiDescription) {
        this.suiDescription = suiDescription;
    }

    public String getSuiLevel() {
        return suiLevel;
    }

    public void setSuiLevel(String suiLevel) {
        this.suiLevel = suiLevel;
    }

    public Integer getSuiDuobi() {
        return suiDuobi;
    }

    public void setSuiDuobi(Integer suiDuobi) {
        this.suiDuobi = suiDuobi;
    }

    public String getSuiProvince() {
        return suiProvince;
    }

    public void setSuiProvince(String suiProvince) {
        this.suiProvince = suiProvince;
    }

    public String getSuiCity() {
        return suiCity;
    }

    public void setSuiCity(String suiCity) {
        this.suiCity = suiCity;
    }

    public String getSuiDistrict() {
        return suiDistrict;
    }

    public void setSuiDistrict(String suiDistrict) {
        this.suiDistrict = suiDistrict;
    }

    public String getSuiAddress() {
        return suiAddress;
    }

    public void setSuiAddress(String suiAddress) {
        this.suiAddress = suiAddress;
    }

    /**
     * Returns null when unset, and assigning that to a primitive double throws
     * NullPointerException.
     */
    public Double getSuiX() {
        return suiX;
    }

    public void setSuiX(Double suiX) {
        this.suiX = suiX;
    }

    public Double getSuiY() {
        return suiY;
    }

    public void setSuiY(Double suiY) {
        this.suiY = suiY;
    }

    public String getSuiCurrAddress() {
        return suiCurrAddress;
    }

    public void setSuiCurrAddress(String suiCurrAddress) {
        this.suiCurrAddress = suiCurrAddress;
    }

    public String getSuiPhoneNo() {
        return suiPhoneNo;
    }

    public void setSuiPhoneNo(String suiPhoneNo) {
        this.suiPhoneNo = suiPhoneNo;
    }

    public Integer getSuiPhoneAuth() {
        return suiPhoneAuth;
    }

    public void setSuiPhoneAuth(Integer suiPhoneAuth) {
        this.suiPhoneAuth = suiPhoneAuth;
    }

    /**
     * Returns the Date object held, not a copy, so changing it in place changes this user's stored
     * date.
     */
    public Date getSuiPhoneDate() {
        return suiPhoneDate;
    }

    public void setSuiPhoneDate(Date suiPhoneDate) {
        this.suiPhoneDate = suiPhoneDate;
    }

    public String getSuiEmail() {
        return suiEmail;
    }

    public void setSuiEmail(String suiEmail) {
        this.suiEmail = suiEmail;
    }

    public String getSuiEmailAuth() {
        return suiEmailAuth;
    }

    public void setSuiEmailAuth(String suiEmailAuth) {
        this.suiEmailAuth = suiEmailAuth;
    }

    public Date getSuiEmailDate() {
        return suiEmailDate;
    }

    public void setSuiEmailDate(Date suiEmailDate) {
        this.suiEmailDate = suiEmailDate;
    }

    public Integer getSuiStatus() {
        return suiStatus;
    }

    /**
     * Any Integer, including null, is accepted, and no set of allowed status values is checked
     * here.
     */
    public void setSuiStatus(Integer suiStatus) {
        this.suiStatus = suiStatus;
    }

    public Date getSuiRegDate() {
        return suiRegDate;
    }

    public void setSuiRegDate(Date suiRegDate) {
        this.suiRegDate = suiRegDate;
    }

    public String getSuiNickname() {
        return suiNickname;
    }

    public void setSuiNickname(String suiNickname) {
        this.suiNickname = suiNickname;
    }

    public Integer getSuiBabySex() {
        return suiBabySex;
    }

    public void setSuiBabySex(Integer suiBabySex) {
        this.suiBabySex = suiBabySex;
    }

    public Date getSuiBabyBirthday() {
        return suiBabyBirthday;
    }

    /**
     * Stores the given Date reference, so a caller that later changes that Date also changes this
     * user's value.
     */
    public void setSuiBabyBirthday(Date suiBabyBirthday) {
        this.suiBabyBirthday = suiBabyBirthday;
    }

    public Integer getSuiImName() {
        return suiImName;
    }

    public void setSuiImName(Integer suiImName) {
        this.suiImName = suiImName;
    }

    public Integer getSuiFollowNum() {
        return suiFollowNum;
    }

    public void setSuiFollowNum(Integer suiFollowNum) {
        this.suiFollowNum = suiFollowNum;
    }

    public Integer getSuiFansNum() {
        return suiFansNum;
    }

    public void setSuiFansNum(Integer suiFansNum) {
        this.suiFansNum = suiFansNum;
    }

    public String getSuiExtend1() {
        return suiExtend1;
    }

    public void setSuiExtend1(String suiExtend1) {
        this.suiExtend1 = suiExtend1;
    }

    public String getSuiExtend2() {
        return suiExtend2;
    }

    public void setSuiExtend2(String suiExtend2) {
        this.suiExtend2 = suiExtend2;
    }

    public String getSuiExtend3() {
        return suiExtend3;
    }

    public void setSuiExtend3(String suiExtend3) {
        this.suiExtend3 = suiExtend3;
    }

    public String getSuiExtend4() {
        return suiExtend4;
    }

    public void setSuiExtend4(String suiExtend4) {
        this.suiExtend4 = suiExtend4;
    }

    public String getSuiExtend5() {
        return suiExtend5;
    }

    public void setSuiExtend5(String suiExtend5) {
        this.suiExtend5 = suiExtend5;
    }

    public String getSuiExtend6() {
        return suiExtend6;
    }

    public void setSuiExtend6(String suiExtend6) {
        this.suiExtend6 = suiExtend6;
    }

    public String getSuiExtend7() {
        return suiExtend7;
    }

    public void setSuiExtend7(String suiExtend7) {
        this.suiExtend7 = suiExtend7;
    }

    public String getSuiExtend8() {
        return suiExtend8;
    }

    public void setSuiExtend8(String suiExtend8) {
        this.suiExtend8 = suiExtend8;
    }

    public String getSuiExtend9() {
        return suiExtend9;
    }

    public void setSuiExtend9(String suiExtend9) {
        this.suiExtend9 = suiExtend9;
    }
}
