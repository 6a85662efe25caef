/*
 * Holds the identifiers for a "deletesilence" request and writes them as quoted JSON members into
 * the inherited builder; getType returns the DeleteSilenceParams code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class DeleteSilenceParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String silenceid;

	public DeleteSilenceParams(String userkey, String userid,
			String terminalid, String silenceid) {
		super("deletesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.silenceid = silenceid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.DeleteSilenceParams;
	}

	@Override
	protected void serialize() {
		// Members are written in the order userkey, userid, terminalid, silenceid, all as
		// unescaped quoted strings.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("silenceid")
				.append("\":\"").append(silenceid).append("\"");
	}

}
