/*
 * Request body for the synctime command. serialize appends userkey, userid and terminalid as
 * quoted strings after the cmd pair, e.g.
 * {"cmd":"synctime","userkey":"k","userid":"u","terminalid":"t"}.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SyncTimeParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;

	public SyncTimeParams(String userkey, String userid, String terminalid) {
		super("synctime");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SyncTimeParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");

	}

}
