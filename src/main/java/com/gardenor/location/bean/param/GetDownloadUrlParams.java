/*
 * Builds a "getdownloadurl" request with one member, channel, taken from the constructor argument
 * rather than accountSystem.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class GetDownloadUrlParams extends Params {
	private String channel;

	public GetDownloadUrlParams(String channel) {
		super("getdownloadurl");
		this.channel = channel;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.GetDownloadUrlParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("channel").append("\":\"").append(channel)
				.append("\"");
	}
}
