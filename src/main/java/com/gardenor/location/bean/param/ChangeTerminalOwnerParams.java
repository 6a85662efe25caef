/*
 * Holds the fields of a "changeterminalowner" request and writes them as quoted JSON members into
 * the inherited builder; getType returns its own type code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

/**
 *
 * ChangeTerminalOwnerParams:转让终端所有者的协议参数类
 *
 */
public class ChangeTerminalOwnerParams extends Params {
    private String imei;
    private String username;
    private String userkey;
    private String userid;
    private String terminalid;

    /**
     * The parameter order (userkey, userid, terminalid, imei, username) differs from the field
     * order, so callers must follow this signature.
     */
    public ChangeTerminalOwnerParams(String userkey, String userid,
	    String terminalid, String imei, String username) {
	super("changeterminalowner");
	this.imei = imei;
	this.username = username;
	this.userkey = userkey;
	this.userid = userid;
	this.terminalid = terminalid;
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.ChangeTerminalOwnerParams;
    }

    @Override
    protected void serialize() {
	// Members are written in the order imei, username, channel, userkey, userid, terminalid. Only
	// username is escaped, and channel is the inherited accountSystem.
	builder.append("\"").append("imei").append("\":\"").append(imei)
		.append("\",\"").append("username").append("\":\"")
		.append(jsonEscape(username)).append("\",\"").append("channel")
		.append("\":\"").append(accountSystem).append("\",\"")
		.append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("userid").append("\":\"")
		.append(userid).append("\",\"").append("terminalid")
		.append("\":\"").append(terminalid).append("\"");
    }
}
