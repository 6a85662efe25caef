/*
 * Holds userkey, userid and logid for a "deleteownerlog" request and writes them as three quoted
 * JSON members into the inherited builder, without braces.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class DeleteOwnerLogParams extends Params{
	private String userkey;
	private String userid;
	private String logid;
	public DeleteOwnerLogParams(String userkey, String userid, String logid) {
		super("deleteownerlog");
		this.userkey = userkey;
		this.userid = userid;
		this.logid = logid;
	}
	@Override
	public int getType() {
		return ConstantValues.ParamsType.DeleteOwnerLogParams;
	}
	@Override
	protected void serialize() {
		// All three values are appended unescaped, in the order userkey, userid, logid.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("userid").append("\":\"").append(userid)
		.append("\",\"").append("logid").append("\":\"").append(logid)
		.append("\"");
	}

}
