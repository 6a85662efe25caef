/*
 * Builds a "getserviceip" request with one quoted member, channel, taken from the constructor
 * argument.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class GetServiceIPParams extends Params{
	private String channel;
	public GetServiceIPParams(String channel) {
		super("getserviceip");
		this.channel = channel;
	}
	@Override
	public int getType() {
		return ConstantValues.ParamsType.GetServiceIPParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("channel").append("\":\"").append(channel)
				.append("\"");
	}

}
