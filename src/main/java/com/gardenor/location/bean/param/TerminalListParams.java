/*
 * Request body for the terminallist command. It carries a user key, the shared accountSystem value
 * as channel, and a user id, all as quoted strings.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class TerminalListParams extends Params {

	private String userkey;
	private String userid;

	public TerminalListParams(String userkey, String userid) {
		super("terminallist");
		this.userkey = userkey;
		this.userid = userid;
	}

	protected void serialize() {
		// channel is read from the static accountSystem when getParams runs, not when the object
		// is constructed.
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("userid").append("\":\"").append(userid).append("\"");
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.TerminalListParams;
	}
}
