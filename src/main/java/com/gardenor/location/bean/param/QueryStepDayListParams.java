/*
 * Request body for the querystepdaylist command. It carries a user key, a terminal id and a time
 * range as four quoted strings, written in constructor order.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryStepDayListParams extends Params {

	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;

	public QueryStepDayListParams(String userkey, String terminalid,
			String begintime, String endtime) {
		super("querystepdaylist");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryStepDayListParams;
	}

	@Override
	protected void serialize() {
		// begintime and endtime are copied unchanged into the JSON, so the caller fixes their
		// format. Only endtime lacks a trailing comma, because the base class closes the object.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\"");
	}

}
