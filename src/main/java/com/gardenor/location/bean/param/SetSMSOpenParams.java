/*
 * Request body for the setsmsopen command. It carries a user key and terminal id as strings and
 * smsopen as a number.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SetSMSOpenParams extends Params {

	private String userkey;
	private String terminalid;
	private int smsopen;

	public SetSMSOpenParams(String userkey, String terminalid, int smsopen) {
		super("setsmsopen");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.smsopen = smsopen;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SetSMSOpenParams;
	}

	@Override
	protected void serialize() {
		// smsopen is written unquoted, so a value of 1 ends the object with "smsopen":1.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("smsopen")
				.append("\":").append(smsopen);
	}

}
