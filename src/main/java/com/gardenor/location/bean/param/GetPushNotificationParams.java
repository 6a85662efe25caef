/*
 * Builds a "getpushnotification" request from userkey and userid, written as two quoted JSON
 * members.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class GetPushNotificationParams extends Params {
	private String userkey;
	private String userid;

	public GetPushNotificationParams(String userkey, String userid) {
		super("getpushnotification");
		this.userkey = userkey;
		this.userid = userid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.GetPushNotificationParams;
	}

	@Override
	protected void serialize() {
		// Neither value is escaped.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\"");
	}

}
