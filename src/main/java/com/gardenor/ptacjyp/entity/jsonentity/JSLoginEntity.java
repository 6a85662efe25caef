/*
 * Getter-only wrapper; customer is null whenever the reply carries no customer object, whatever
 * msgCode holds.
 */
package com.gardenor.ptacjyp.entity.jsonentity;

import com.gardenor.ptacjyp.entity.UserEntity;

/**
 * 登录接口 login.do 的返回：{"msgCode":..,"customer":{用户信息}}
 */
public class JSLoginEntity {

	private String msgCode;

	private UserEntity customer;

	public String getMsgCode() {
		return msgCode;
	}

	public UserEntity getCustomer() {
		return customer;
	}
}
