package com.gardenor.location.bean.param;

public abstract class Params {

	protected String cmd;

	protected StringBuilder builder;

	protected Params(String cmd) {
		this.cmd = cmd;
	}

	public static String accountSystem = "";

	public final String getParams() {
		builder = new StringBuilder("{").append("\"").append("cmd")
				.append("\":\"").append(cmd).append("\",");
		serialize();
		builder.append("}");
		return builder.toString();
	}

	public abstract int getType();

	protected abstract void serialize();

}
