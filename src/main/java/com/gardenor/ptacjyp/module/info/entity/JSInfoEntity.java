/*
 * Getter-only wrapper; info is null when the key is absent, and msgCode is compared as text.
 */
package com.gardenor.ptacjyp.module.info.entity;

import java.util.List;

/**
 * queryInfoList.do 的返回: {"msgCode","info":[...]}
 */
public class JSInfoEntity {

	private String msgCode;
	private List<InfoEntity> info;

	public String getMsgCode() {
		return msgCode;
	}

	public List<InfoEntity> getInfo() {
		return info;
	}
}
