/*
 * Request body for the setmonitor command. It carries a user key, a user id, a terminal id and one
 * phone number.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SetMonitorParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private String phonenumber;

	public SetMonitorParams(String userkey, String userid, String terminalid,
			String phonenumber) {
		super("setmonitor");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phonenumber = phonenumber;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SetMonitorParams;
	}

	@Override
	protected void serialize() {
		// All four values are quoted strings in constructor order. phonenumber is last and has no
		// trailing comma, because the base class closes the object.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("phonenumber")
				.append("\":\"").append(phonenumber).append("\"");
	}

}
