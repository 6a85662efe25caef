/*
 * Has the same shape as the homework reply, but the list sits under appHomeworkList. It has
 * getters only, so reflection fills the private fields, and toString prints the code and the list.
 */
package com.gardenor.ptacjyp.module.work.entity;

import java.util.List;

/**
 * parentQueryHomeworkForTeacherHistory.do 的返回: {"msgCode","appHomeworkList":[...]}
 */
public class JSHomeworkHistoryListEntity {

	private String msgCode;
	private List<HomeworkEntity> appHomeworkList;

	public String getMsgCode() {
		return msgCode;
	}

	public List<HomeworkEntity> getAppHomeworkList() {
		return appHomeworkList;
	}

	@Override
	public String toString() {
		return "JSHomeworkHistoryListEntity [msgCode=" + msgCode + ", appHomeworkList="
				+ appHomeworkList + "]";
	}
}
