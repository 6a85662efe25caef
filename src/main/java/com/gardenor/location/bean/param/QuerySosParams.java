/*
 * Request body for the querysos command. serialize appends userkey and terminalid as quoted
 * strings, e.g. {"cmd":"querysos","userkey":"k","terminalid":"t"}, with the closing brace added by
 * the base.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QuerySosParams extends Params {

	private String userkey;
	private String terminalid;

	public QuerySosParams(String userkey, String terminalid) {
		super("querysos");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QuerySosParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
