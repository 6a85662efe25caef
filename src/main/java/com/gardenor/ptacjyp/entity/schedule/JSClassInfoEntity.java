/*
 * Getter-only wrapper; list is null when the reply has no list key, and msgCode is compared as
 * text.
 */
package com.gardenor.ptacjyp.entity.schedule;

import java.util.List;

/**
 * 课程接口的返回：{"msgCode":"1","list":[课程]}
 */
public class JSClassInfoEntity {

	private String msgCode;

	private List<ClassInfoEntity> list;

	public String getMsgCode() {
		return msgCode;
	}

	public List<ClassInfoEntity> getList() {
		return list;
	}
}
