/*
 * Stores a user account update, including the current and new password, and writes it as JSON
 * pairs after passing "updateuser" to Params.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateUserParams extends Params
{
	private String userkey;
	private String userid;
	private String username;
	private String userpwd;
	private String newpwd;

	public UpdateUserParams(String userkey, String userid, String username, String userpwd, String newpwd)
	{
		super("updateuser");
		this.userkey = userkey;
		this.userid = userid;
		this.username = username;
		this.userpwd = userpwd;
		this.newpwd = newpwd;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateUserParams;
	}

	@Override
	protected void serialize()
	{
		// The "channel" value comes from the inherited accountSystem field, not from the
		// constructor. The last value, newpwd, is followed by a closing quote so that it stays a
		// quoted string.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("userid").append("\":\"").append(userid).append("\",\"").append("channel").append("\":\"").append(accountSystem).append("\",\"").append("username").append("\":\"")
				.append(username).append("\",\"").append("userpwd").append("\":\"").append(userpwd).append("\",\"").append("newpwd").append("\":\"").append(newpwd).append("\"");
	}

}
