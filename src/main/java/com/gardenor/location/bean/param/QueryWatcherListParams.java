/*
 * Request body for the querywatcherlist command. serialize appends userkey and terminalid as
 * quoted strings, e.g. {"cmd":"querywatcherlist","userkey":"k","terminalid":"t"}, and the base
 * class closes the object.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryWatcherListParams extends Params {

	private String userkey;
	private String terminalid;

	public QueryWatcherListParams(String userkey, String terminalid) {
		super("querywatcherlist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryWatcherListParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\"");
	}

}
