/*
 * Reply holder for one homework's detail: a message code plus a single HomeworkStateEntity, read
 * through getters only.
 */
package com.gardenor.ptacjyp.module.work.entity;

/**
 * parentQueryHomeworkDetail.do 的返回: {"msgCode","homework":{...}}
 */
public class JSHomeworkStateEntity {

	private String msgCode;
	private HomeworkStateEntity homework;

	public String getMsgCode() {
		return msgCode;
	}

	public HomeworkStateEntity getHomework() {
		return homework;
	}
}
