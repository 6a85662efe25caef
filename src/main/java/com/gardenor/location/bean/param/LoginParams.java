/*
 * Builds the login request body. After the base class writes the cmd, serialize appends username,
 * the shared accountSystem value as channel, and userpwd, escaping both user strings with
 * jsonEscape.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class LoginParams extends Params {

	private String username;
	private String userpwd;

	public LoginParams(String username, String userpwd) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
	}

	/**
	 * Field order is username, channel, userpwd, with no trailing comma so the base can close the
	 * object.
	 */
	protected void serialize() {
		builder.append("\"").append("username").append("\":\"")
				.append(jsonEscape(username)).append("\",\"").append("channel")
				.append("\":\"").append(accountSystem).append("\",\"")
				.append("userpwd").append("\":\"").append(jsonEscape(userpwd)).append("\"");
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.LoginParams;
	}
}
