/*
 * Holds the fields of an "addterminal" request and writes them as quoted JSON members into the
 * inherited builder, without surrounding braces; getType returns the AddTerminalParams code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class AddTerminalParams extends Params {
    private String imei;
    private String userkey;
    private String userid;
    private String terminalname;
    private String mobile;

    public AddTerminalParams(String imei, String userkey, String userid,
	    String terminalname, String mobile) {
	super("addterminal");
	this.imei = imei;
	this.userkey = userkey;
	this.userid = userid;
	this.terminalname = terminalname;
	this.mobile = mobile;
    }

    @Override
    protected void serialize() {
	// Members are written in the order imei, userkey, userid, channel, terminalname, mobile.
	// Channel comes from the inherited accountSystem, and only terminalname and mobile go through
	// jsonEscape.
	builder.append("\"").append("imei").append("\":\"").append(imei)
		.append("\",\"").append("userkey").append("\":\"")
		.append(userkey).append("\",\"").append("userid")
		.append("\":\"").append(userid).append("\",\"")
		.append("channel").append("\":\"").append(accountSystem)
		.append("\",\"").append("terminalname").append("\":\"")
		.append(jsonEscape(terminalname)).append("\",\"").append("mobile")
		.append("\":\"").append(jsonEscape(mobile)).append("\"");
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.AddTerminalParams;
    }
}
