/*
 * Request body for the queryfencingrelation command, carrying a user key, terminal id and fencing
 * id as quoted string values.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryFencingRelationParams extends Params {

	private String userkey;
	private String terminalid;
	private String fencingid;

	public QueryFencingRelationParams(String userkey, String terminalid, String fencingid) {
		super("queryfencingrelation");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingid = fencingid;
	}

	@Override
	protected void serialize() {
		// Fields are written in a fixed order: userkey, terminalid, fencingid. The last one has no
		// trailing comma because the base class adds the closing brace.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid).append("\",\"")
				.append("fencingid").append("\":\"").append(fencingid).append("\"");
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryFencingRelationParams;
	}
}
