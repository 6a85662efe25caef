/*
 * Stores a user's name and relation for one terminal and exposes terminalid and relation through
 * getters. It writes all values as JSON pairs after passing "updateuserterminalinfo2" to Params.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateUserTerminalInfo2Params extends Params
{
	private String userkey;
	private String terminalid;
	private String username;
	private String relation;

	public String getTerminalid()
	{
		return terminalid;
	}

	public String getRelation()
	{
		return relation;
	}

	public UpdateUserTerminalInfo2Params(String userkey, String terminalid, String username, String relation)
	{
		super("updateuserterminalinfo2");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.username = username;
		this.relation = relation;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateUserTerminalInfo2Params;
	}

	@Override
	protected void serialize()
	{
		// The "channel" value is the inherited accountSystem field. Every value here is a quoted
		// string, so a null relation is written as the text "null".
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("terminalid").append("\":\"").append(terminalid).append("\",\"").append("channel").append("\":\"").append(accountSystem).append("\",\"").append("username").append("\":\"")
				.append(username).append("\",\"").append("relation").append("\":\"").append(relation).append("\"");
	}

}
