/*
 * An attendance reply holding a status code string and the list of records; only getters are
 * exposed.
 */
package com.gardenor.ptacjyp.entity;

import java.util.List;

/**
 * 考勤接口的返回：{"msgCode":"1","attendance":[考勤记录]}，没有记录时 msgCode 为 "0"
 */
public class AttendanceEntity {

	private String msgCode;

	private List<AttendanceResultEntity> attendance;

	public String getMsgCode() {
		return msgCode;
	}

	public List<AttendanceResultEntity> getAttendance() {
		return attendance;
	}
}
