/*
 * Serializable holder for one weekday number and its list of lessons, with no accessors.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;
import java.util.List;

public class ScheduleEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int weekday;
	private List<LessonEntity> lesson;

}
