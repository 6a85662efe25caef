/*
 * Builds a "location" request from userkey and terminalid only, written as two quoted JSON
 * members.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class LocationParams extends Params {
	private String userkey;
	private String terminalid;

	public LocationParams(String userkey, String terminalid) {
		super("location");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	protected void serialize() {
		// Neither value is escaped.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.LocationParams;
	}

}
