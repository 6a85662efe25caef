/*
 * Holds one lesson as server text plus layout values that the timetable view writes back: the
 * length of a run of lessons and the cell's corners. Only classNumLen and the corners can be
 * changed after parsing.
 */
package com.gardenor.ptacjyp.entity.schedule;

/**
 * 一节课：星期几（cdate "1".."5"）、第几节（festival）、课程、教室、老师、起止时间（"HH:mm:ss"）；
 * 课程表上的格子位置与连堂节数由课程表控件填写。
 */
public class ClassInfoEntity {

	/**
	 * cdate and festival arrive as text such as "3", so any grid arithmetic must parse them to
	 * numbers first.
	 */
	private String cdate;

	private String festival;

	private String coursename;

	private String roomname;

	private String teachername;

	private String begin;

	private String end;

	/** 连堂节数 */
	private int classNumLen = 1;

	/**
	 * The grid corners of the lesson's cell; all four stay 0 until setPoint is called.
	 */
	private int fromX, fromY, toX, toY;

	public String getCdate() {
		return cdate;
	}

	public String getFestival() {
		return festival;
	}

	public String getCoursename() {
		return coursename;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getTeachername() {
		return teachername;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public int getClassNumLen() {
		return classNumLen;
	}

	public void setClassNumLen(int classNumLen) {
		this.classNumLen = classNumLen;
	}

	/**
	 * Stores the four corners as given, with no check that the from values are below the to
	 * values.
	 */
	public void setPoint(int fromX, int fromY, int toX, int toY) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
	}

	public int getFromX() {
		return fromX;
	}

	public int getFromY() {
		return fromY;
	}

	public int getToX() {
		return toX;
	}

	public int getToY() {
		return toY;
	}
}
