/*
 * Request body for the querystephourlist command. It carries a user key, a terminal id and a time
 * range as four quoted strings, written in constructor order.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryStepHourListParams extends Params {

	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;

	public QueryStepHourListParams(String userkey, String terminalid,
			String begintime, String endtime) {
		super("querystephourlist");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryStepHourListParams;
	}

	@Override
	protected void serialize() {
		// begintime and endtime go into the JSON unchanged, so their format is the caller's to
		// choose. endtime has no trailing comma, since the base adds the closing brace.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\"");
	}

}
