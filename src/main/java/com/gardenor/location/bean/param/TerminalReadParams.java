/*
 * Request body for the terminalread command. serialize appends userkey, userid and terminalid as
 * quoted strings, e.g. {"cmd":"terminalread","userkey":"k","userid":"u","terminalid":"t"}; a null
 * field becomes the quoted text null.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class TerminalReadParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;

	public TerminalReadParams(String userkey, String userid, String terminalid) {
		super("terminalread");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.TerminalReadParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
