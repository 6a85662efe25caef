/*
 * Request body for the queryfamily command. serialize adds userkey and terminalid as quoted
 * strings after the cmd, e.g. {"cmd":"queryfamily","userkey":"k","terminalid":"t"}; a null field
 * is written as the quoted text null.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryFamilyParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryFamilyParams(String userkey, String terminalid) {
		super("queryfamily");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryFamilyParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
