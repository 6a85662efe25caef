/*
 * Reply holder for a contact's downloaded resources: a message code, a total kept as a string, and
 * the resource list, each with a getter.
 */
package com.gardenor.ptacjyp.module.person.info.entity;

import java.util.List;

/**
 * 联系人下载过的资源的返回
 */
public class JSResEntity {
	public String msgCode;
	public String total;
	public List<ResEntity> resList;

	public String getMsgCode() {
		return msgCode;
	}

	public String getTotal() {
		return total;
	}

	public List<ResEntity> getResList() {
		return resList;
	}
}
