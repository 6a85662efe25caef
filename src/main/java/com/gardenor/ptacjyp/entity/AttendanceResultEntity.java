/*
 * One attendance record with student name, time and state, each kept as a string.
 */
package com.gardenor.ptacjyp.entity;

/**
 * 一条考勤记录：学生姓名、时间、状态（"1" 离开，其他 进入）
 */
public class AttendanceResultEntity {

	private String student_name;

	private String attdate;

	private String states;

	public String getStudent_name() {
		return student_name;
	}

	public String getAttdate() {
		return attdate;
	}

	public String getStates() {
		return states;
	}

	@Override
	public String toString() {
		// Joins the three fields with spaces; null fields print as "null".
		return student_name + " " + attdate + " " + states;
	}
}
