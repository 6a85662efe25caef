/*
 * Holds the fields of a "kickterminaluser" request and writes them as quoted JSON members into the
 * inherited builder; getType returns its own type code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class KickTermimalUserParams extends Params {
    private String username;
    private String userkey;
    private String userid;
    private String terminalid;

    /**
     * username is the first constructor parameter but is serialized after channel.
     */
    public KickTermimalUserParams(String username, String userkey,
	    String userid, String terminalid) {
	super("kickterminaluser");
	this.username = username;
	this.userkey = userkey;
	this.userid = userid;
	this.terminalid = terminalid;
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.KickTermimalUserParams;
    }

    @Override
    protected void serialize() {
	// Members are written in the order userkey, userid, channel, username, terminalid. Channel is
	// the inherited accountSystem, and username is appended without jsonEscape.
	builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("userid").append("\":\"")
		.append(userid).append("\",\"").append("channel")
		.append("\":\"").append(accountSystem).append("\",\"")
		.append("username").append("\":\"").append(username)
		.append("\",\"").append("terminalid").append("\":\"")
		.append(terminalid).append("\"");
    }
}
