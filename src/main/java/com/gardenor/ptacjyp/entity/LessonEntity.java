/*
 * Serializable holder for one lesson slot: its period number, room, course and teacher, with no
 * accessors.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;

public class LessonEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int quarter;//第几节课
	private String classroom;//地点
	private String course;//课程
	private String teacher;//老师

}
