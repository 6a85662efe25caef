/*
 * Holds the identifiers for a "deletewhitelist" request and writes them as quoted JSON members
 * into the inherited builder; getType returns the DeleteWhiteListParams code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class DeleteWhiteListParams extends Params {
	private String userkey;
	private String userid;
	private String terminalid;
	private String phoneid;

	public DeleteWhiteListParams(String userkey, String userid,
			String terminalid, String phoneid) {
		super("deletewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phoneid = phoneid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.DeleteWhiteListParams;
	}

	@Override
	protected void serialize() {
		// Members are written in the order userkey, userid, terminalid, phoneid, each an unescaped
		// quoted string.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("phoneid")
				.append("\":\"").append(phoneid).append("\"");
	}

}
