/*
 * Holds a teacher's name, mobile and subject with no setters, so reflection fills them. toString
 * joins the three with single spaces.
 */
package com.gardenor.ptacjyp.test;

/**
 * assets/teacher.json：教师的姓名、手机和任教科目
 */
public class TeacherConstanceJson {

	private String name;

	private String mobile;

	private String subject;

	@Override
	public String toString() {
		return name + " " + mobile + " " + subject;
	}
}
