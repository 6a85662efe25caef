/*
 * Reply holder with a message code and the homework list under apphomework. Only getters exist, so
 * reflection fills the fields, and toString prints both through the list's own toString.
 */
package com.gardenor.ptacjyp.module.work.entity;

import java.util.List;

/**
 * queryHomeworkByParent.do 的返回: {"msgCode","apphomework":[...]}
 */
public class JSHomeworkEntity {

	private String msgCode;
	private List<HomeworkEntity> apphomework;

	public String getMsgCode() {
		return msgCode;
	}

	public List<HomeworkEntity> getApphomework() {
		return apphomework;
	}

	@Override
	public String toString() {
		return "JSHomeworkEntity [msgCode=" + msgCode + ", apphomework=" + apphomework + "]";
	}
}
