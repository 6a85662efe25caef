/*
 * Request body for the querysilence command. serialize appends userkey and terminalid as quoted
 * strings, e.g. {"cmd":"querysilence","userkey":"k","terminalid":"t"}, with the closing brace
 * added by the base class.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QuerySilenceParams extends Params {

	private String userkey;
	private String terminalid;

	public QuerySilenceParams(String userkey, String terminalid) {
		super("querysilence");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QuerySilenceParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
