/*
 * Stores a user key, a user id and a terminal id and passes "userread" to Params. serialize writes
 * the three as quoted JSON pairs, for example "userkey":"k","userid":"u","terminalid":"t".
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UserReadParams extends Params
{
	private String userkey;
	private String userid;
	private String terminalid;

	public UserReadParams(String userkey, String userid, String terminalid)
	{
		super("userread");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UserReadParams;
	}

	@Override
	protected void serialize()
	{
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("userid").append("\":\"").append(userid).append("\",\"").append("terminalid").append("\":\"").append(terminalid).append("\"");
	}

}
