/*
 * Request body for the register command. Fields come either from the three-argument constructor or
 * from the no-argument constructor followed by the setters. serialize reads them only when
 * getParams runs, so values set before that call are the ones sent.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class RegisterParams extends Params {

	private String username;
	private String userpwd;
	private String validcode;

	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

	/**
	 * Leaves all three fields null; set them before getParams, or each is written as the quoted
	 * text null.
	 */
	public RegisterParams() {
		super("register");
	}

	public RegisterParams(String username, String userpwd, String validcode) {
		super("register");
		this.username = username;
		this.userpwd = userpwd;
		this.validcode = validcode;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.RegistParams;
	}

	@Override
	protected void serialize() {
		// Order is username, userpwd, the shared accountSystem as channel, then validcode; values
		// are appended as given, without jsonEscape.
		builder.append("\"").append("username").append("\":\"")
				.append(username).append("\",\"").append("userpwd")
				.append("\":\"").append(userpwd).append("\",\"")
				.append("channel").append("\":\"").append(accountSystem)
				.append("\",\"").append("validcode").append("\":\"")
				.append(validcode).append("\"");
	}
}
