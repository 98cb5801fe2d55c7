/*
 * Holds one story block record as a plain bean with no interface, logic or validation. Each field
 * has a getter and setter that store and return the value unchanged.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * 故事板块
 */
public class SysStoryBlock {

    /**
     * Primitive int, so it reads 0 until set; every other number in this class is an Integer that
     * stays null until its setter runs.
     */
    private int ssbId;
    private String ssbCode;
    /**
     * ssbSstCode is a plain string copied as given; nothing here checks it against any other
     * record.
     */
    private String ssbSstCode;

    private String ssbName;
    /**
     * ssbStatus, ssbShowNum and ssbOnclick are Integer wrappers. Unboxing one into an int before
     * it has been set throws NullPointerException.
     */
    private Integer ssbStatus;
    private Integer ssbShowNum;
    private Integer ssbOnclick;
    /**
     * ssbOrder is text, so sorting by it compares character by character and puts "10" before "9".
     */
    private String ssbOrder;

    private String ssbUpdUser;
    /**
     * The setter keeps the caller's Date object itself, so later changes to that Date show through
     * getSsbUpdDate.
     */
    private Date ssbUpdDate;

    /**
     * Five free extension strings with no meaning enforced here; each is stored and returned as
     * given.
     */
    private String ssbExtend1;
    private String ssbExtend2;
    private String ssbExtend3;
    private String ssbExtend4;
    private String ssbExtend5;

    public String getSsbExtend5() {
        return ssbExtend5;
    }

    public void setSsbExtend5(String ssbExtend5) {
        this.ssbExtend5 = ssbExtend5;
    }

    public int getSsbId() {
        return ssbId;
    }

    public void setSsbId(int ssbId) {
        this.ssbId = ssbId;
    }

    public String getSsbCode() {
        return ssbCode;
    }

    public void setSsbCode(String ssbCode) {
        this.ssbCode = ssbCode;
    }

    public String getSsbSstCode() {
        return ssbSstCode;
    }

    public void setSsbSstCode(String ssbSstCode) {
        this.ssbSstCode = ssbSstCode;
    }

    public String getSsbName() {
        return ssbName;
    }

    public void setSsbName(String ssbName) {
        this.ssbName = ssbName;
    }

    public Integer getSsbStatus() {
        return ssbStatus;
    }

    public void setSsbStatus(Integer ssbStatus) {
        this.ssbStatus = ssbStatus;
    }

    public Integer getSsbShowNum() {
        return ssbShowNum;
    }

    public void setSsbShowNum(Integer ssbShowNum) {
        this.ssbShowNum = ssbShowNum;
    }

    public Integer getSsbOnclick() {
        return ssbOnclick;
    }

    public void setSsbOnclick(Integer ssbOnclick) {
        this.ssbOnclick = ssbOnclick;
    }

    public String getSsbOrder() {
        return ssbOrder;
    }

    public void setSsbOrder(String ssbOrder) {
        this.ssbOrder = ssbOrder;
    }

    public String getSsbUpdUser() {
        return ssbUpdUser;
    }

    public void setSsbUpdUser(String ssbUpdUser) {
        this.ssbUpdUser = ssbUpdUser;
    }

    public Date getSsbUpdDate() {
        return ssbUpdDate;
    }

    public void setSsbUpdDate(Date ssbUpdDate) {
        this.ssbUpdDate = ssbUpdDate;
    }

    public String getSsbExtend1() {
        return ssbExtend1;
    }

    public void setSsbExtend1(String ssbExtend1) {
        this.ssbExtend1 = ssbExtend1;
    }

    public String getSsbExtend2() {
        return ssbExtend2;
    }

    public void setSsbExtend2(String ssbExtend2) {
        this.ssbExtend2 = ssbExtend2;
    }

    public String getSsbExtend3() {
        return ssbExtend3;
    }

    public void setSsbExtend3(String ssbExtend3) {
        this.ssbExtend3 = ssbExtend3;
    }

    public String getSsbExtend4() {
        return ssbExtend4;
    }

    public void setSsbExtend4(String ssbExtend4) {
        this.ssbExtend4 = ssbExtend4;
    }
}
