/*
 * Request body for the queryuserterminainfolist command. It sends one user key and several
 * terminal ids, which are joined into a single comma-separated string value.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class QueryUserTerminalInfoParams extends Params {

	private String userkey;
	private String[] userterminalids;

	public QueryUserTerminalInfoParams(String userkey, String[] userterminalids) {
		super("queryuserterminainfolist");
		this.userkey = userkey;
		this.userterminalids = userterminalids;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.QueryUserTerminalInfoParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userterminalid").append("\":\"");
		// Each id is followed by a comma, giving one quoted string rather than a JSON array.
		for (String userterminalid : userterminalids) {
			builder.append(userterminalid).append(",");
		}
		// Removes the comma after the last id and closes the quote; ids a and b give
		// "userterminalid":"a,b".
		builder.deleteCharAt(builder.length() - 1).append("\"");
	}

}
