/*
 * Holds one row of light state: a string key plus which light, which colour and which brightness
 * level, set all at once through the constructor or one by one through setters.
 */
package com.evtetix.duoya.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 入睡灯控制记录 这个表是用来存放睡眠灯起作用之后的各灯种状态信息，来为唤醒用到。
 *
 */
public class LightRecordForSleep {
	/**
	 * xUtils maps lrId as the table's primary key, under the column name lrId.
	 */
	@Id(column = "lrId")
	private String lrId;	//日期+设备序列号
	private int lrWhichLight;//那一个灯被控制了，0 为所有灯，1为第一行（灯群）2为第二行
	private int lrWhichColor;	//那一种颜色被控制，0 为所有颜色，1为白光，2为暖光，3为蓝光
	private int lrWhichLevel;	//控制了那一个亮度，数值为亮度枚举值。
	
	public LightRecordForSleep() {
		super();
	}

	/**
	 * The ints are stored as given, with no check against the codes listed on the fields.
	 */
	public LightRecordForSleep(String lrId, int lrWhichLight,
							   int lrWhichColor, int lrWhichLevel) {
		super();
		this.lrId = lrId;
		this.lrWhichLight = lrWhichLight;
		this.lrWhichColor = lrWhichColor;
		this.lrWhichLevel = lrWhichLevel;
	}

	public String getLrId() {
		return lrId;
	}

	public void setLrId(String lrId) {
		this.lrId = lrId;
	}

	public int getLrWhichLight() {
		return lrWhichLight;
	}

	public void setLrWhichLight(int lrWhichLight) {
		this.lrWhichLight = lrWhichLight;
	}

	public int getLrWhichColor() {
		return lrWhichColor;
	}

	public void setLrWhichColor(int lrWhichColor) {
		this.lrWhichColor = lrWhichColor;
	}

	public int getLrWhichLevel() {
		return lrWhichLevel;
	}

	public void setLrWhichLevel(int lrWhichLevel) {
		this.lrWhichLevel = lrWhichLevel;
	}
	
}
