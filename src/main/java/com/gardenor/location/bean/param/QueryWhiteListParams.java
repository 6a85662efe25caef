/*
 * Request body for the querywhitelist command. serialize appends userkey and terminalid as quoted
 * strings after the cmd pair; a null field is written as the quoted text null.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryWhiteListParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryWhiteListParams(String userkey, String terminalid) {
		super("querywhitelist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryWhiteListParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
