package com.gardenor.location.bean.param;

public class GetDownloadUrlParams extends Params {
	private String channel;

	public GetDownloadUrlParams(String channel) {
		super("getdownloadurl");
		this.channel = channel;
	}

	@Override
	public int getType() {
		return 1064;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("channel").append("\":\"").append(channel)
				.append("\"");
	}
}
