/*
 * Request body for the querystepcount command. serialize appends userkey and terminalid as quoted
 * strings after the cmd pair; a null field becomes the quoted text null.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryStepCountParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryStepCountParams(String userkey, String terminalid) {
		super("querystepcount");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryStepCountParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
