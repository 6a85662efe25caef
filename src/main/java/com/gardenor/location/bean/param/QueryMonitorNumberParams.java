/*
 * Request body for the querymonitornumber command. serialize appends userkey and terminalid as
 * quoted strings after the cmd pair; values are written as given, and a null one becomes the
 * quoted text null.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryMonitorNumberParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryMonitorNumberParams(String userkey, String terminalid) {
		super("querymonitornumber");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryMonitorNumberParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
