package com.gardenor.location.bean.param;

public class GetServiceIPParams extends Params{
	private String channel;
	public GetServiceIPParams(String channel) {
		super("getserviceip");
		this.channel = channel;
	}
	@Override
	public int getType() {
		return 1065;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("channel").append("\":\"").append(channel)
				.append("\"");
	}

}
