/*
 * Request body for the terminalconfig command. serialize appends userkey and terminalid as quoted
 * strings after the cmd pair, and the base class adds the closing brace.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class TerminalConfigParams extends Params {

	private String userkey;
	private String terminalid;

	public TerminalConfigParams(String userkey, String terminalid) {
		super("terminalconfig");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"")
				.append(userkey).append("\",\"")
				.append("terminalid").append("\":\"").append(terminalid)
				.append("\"");
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.TerminalConfigParams;
	}
}
