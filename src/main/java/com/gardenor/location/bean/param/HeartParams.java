/*
 * Builds a "heart" request that carries only userkey and userid, written as two quoted JSON
 * members.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

/**
 * 
 * HeartParams:心跳包实体类
 *
 */
public class HeartParams extends Params{
	private String userkey;
	private String userid;
	public HeartParams(String userkey, String userid) {
		super("heart");
		this.userkey = userkey;
		this.userid = userid;
	}
	@Override
	public int getType() {
		return ConstantValues.ParamsType.HeartParams;
	}
	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("userid").append("\":\"").append(userid)
		.append("\"");
	}
	
}
