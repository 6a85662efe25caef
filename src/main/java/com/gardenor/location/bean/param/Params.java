/*
 * Base for requests sent as one JSON object. getParams writes the cmd pair and a comma, has the
 * subclass's serialize append its fields to the shared builder, then adds the closing brace.
 */
package com.gardenor.location.bean.param;

public abstract class Params {

	protected String cmd;

	protected StringBuilder builder;

	protected Params(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * Static, so one value serves all instances; subclasses read it inside serialize, and a change
	 * affects every later getParams call.
	 */
	public static String accountSystem = "";

	/**
	 * Makes a new builder on each call, so calling it again starts fresh. The prefix ends in a
	 * comma, so serialize must append at least one field and no trailing comma.
	 */
	public final String getParams() {
		builder = new StringBuilder("{").append("\"").append("cmd")
				.append("\":\"").append(cmd).append("\",");
		serialize();
		builder.append("}");
		return builder.toString();
	}

	public abstract int getType();

	protected abstract void serialize();

	/** Escapes a value for a JSON string: quote, backslash and control characters. */
	public static String jsonEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				// A tab (code 9) becomes backslash, u, 0009.
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
