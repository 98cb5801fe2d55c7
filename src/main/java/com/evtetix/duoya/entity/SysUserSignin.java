/*
 * Holds one daily sign-in record as a plain bean: the user it belongs to, the sign-in date, two
 * Integer counters and five spare String slots. Each field is read and written through its own
 * getter and setter, with no checks.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * 用户每天签到
 *
 */
public class SysUserSignin {
    /**
     * Primitive int, so it reads 0 until set; the other numbers are boxed and may be null.
     */
    private int susId;// 顺序编号
    private String susCode;// 唯一标志
    private String susUser;// 签到用户
    private Date susDate;// 签到日期
    /**
     * susCount and susDuobi may be null, and unboxing either to int while unset throws
     * NullPointerException.
     */
    private Integer susCount;
    private Integer susDuobi;
    private String susExtend1;
    private String susExtend2;
    private String susExtend3;
    private String susExtend4;
    private String susExtend5;

    public int getSusId() {
        return susId;
    }

    public void setSusId(int susId) {
        this.susId = susId;
    }

    public String getSusCode() {
        return susCode;
    }

    public void setSusCode(String susCode) {
        this.susCode = susCode;
    }

    public String getSusUser() {
        return susUser;
    }

    public void setSusUser(String susUser) {
        this.susUser = susUser;
    }

    public Date getSusDate() {
        return susDate;
    }

    /**
     * Keeps the passed Date reference, so changing that Date later changes this record too.
     */
    public void setSusDate(Date susDate) {
        this.susDate = susDate;
    }

    public Integer getSusCount() {
        return susCount;
    }

    public void setSusCount(Integer susCount) {
        this.susCount = susCount;
    }

    public Integer getSusDuobi() {
        return susDuobi;
    }

    public void setSusDuobi(Integer susDuobi) {
        this.susDuobi = susDuobi;
    }

    public String getSusExtend1() {
        return susExtend1;
    }

    public void setSusExtend1(String susExtend1) {
        this.susExtend1 = susExtend1;
    }

    public String getSusExtend2() {
        return susExtend2;
    }

    public void setSusExtend2(String susExtend2) {
        this.susExtend2 = susExtend2;
    }

    public String getSusExtend3() {
        return susExtend3;
    }

    public void setSusExtend3(String susExtend3) {
        this.susExtend3 = susExtend3;
    }

    public String getSusExtend4() {
        return susExtend4;
    }

    public void setSusExtend4(String susExtend4) {
        this.susExtend4 = susExtend4;
    }

    public String getSusExtend5() {
        return susExtend5;
    }

    public void setSusExtend5(String susExtend5) {
        this.susExtend5 = susExtend5;
    }
}
