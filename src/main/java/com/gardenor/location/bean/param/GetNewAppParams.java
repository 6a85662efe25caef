/*
 * Builds a "getnewapp" request from a version string, a channel and a numeric system value.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class GetNewAppParams extends Params {
    private int system;
    private String ver;
    private String channel;

    public GetNewAppParams(int system, String ver, String channel) {
	super("getnewapp");
	this.system = system;
	this.ver = ver;
	this.channel = channel;
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.GetNewAppParams;
    }

    @Override
    protected void serialize() {
	// ver and channel are quoted, while system comes last as a bare number, for example "system":1
	// when system is 1.
	builder.append("\"").append("ver").append("\":\"").append(ver)
		.append("\",\"").append("channel").append("\":\"")
		.append(channel).append("\",\"").append("system")
		.append("\":").append(system);
    }
}
