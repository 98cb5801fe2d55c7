/*
 * Groups a list of SysStoryType entries under one class heading with an id, a name, an int icon,
 * an int name color and a whereFrom string. The four-argument constructor sets id, name, icon and
 * list. It leaves classNameColor at 0 and whereFrom null, and the no-argument one leaves every
 * field at its default.
 */
package com.evtetix.duoya.entity;

import java.util.ArrayList;

public class SysStoryTypefls {
	int id;
	String className;
	/**
	 * Holds the list reference given to the constructor or setter, so later changes made through
	 * that reference show here too.
	 */
	ArrayList<SysStoryType> subItem;
	int classIcon;
	int classNameColor;
	private String whereFrom;

	public SysStoryTypefls() {
		super();
	}

	public SysStoryTypefls(int id, String className, int classIcon, ArrayList<SysStoryType> subItem) {
		this.id = id;
		this.className = className;
		this.subItem = subItem;
		this.classIcon = classIcon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ArrayList<SysStoryType> getSubItem() {
		return subItem;
	}

	public void setSubItem(ArrayList<SysStoryType> subItem) {
		this.subItem = subItem;
	}

	public int getClassIcon() {
		return classIcon;
	}

	public void setClassIcon(int classIcon) {
		this.classIcon = classIcon;
	}

	public int getClassNameColor() {
		return classNameColor;
	}

	public void setClassNameColor(int classNameColor) {
		this.classNameColor = classNameColor;
	}

	public void setWhereFrom(String whereFrom) {
		this.whereFrom = whereFrom;
	}

	public String getWhereFrom() {
		return whereFrom;
	}
}
