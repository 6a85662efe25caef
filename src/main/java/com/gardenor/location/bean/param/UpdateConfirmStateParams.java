/*
 * Request body for the updateconfirmstate command. It carries a user key, user id and terminal id
 * as quoted strings, and a confirm state as a number.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateConfirmStateParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private int confirmstate;

	public UpdateConfirmStateParams(String userkey, String userid, String terminalid, int confirmstate) {
		super("updateconfirmstate");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.confirmstate = confirmstate;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.UpdateConfirmStateParams;
	}

	@Override
	protected void serialize() {
		// confirmstate is written unquoted as the last field, so a state of 2 ends the object with
		// "confirmstate":2.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("confirmstate")
				.append("\":").append(confirmstate);
	}
}
