/*
 * Holds the fields of an "authphone" request and writes them as JSON members into the inherited
 * builder; getType returns the AuthPhoneParams code.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class AuthPhoneParams extends Params {
    private String userkey;
    private String userid;
    private String phone;
    private String imei;
    private int ispass;
    private String logid;

    public AuthPhoneParams(String userkey, String userid, String phone,
	    String imei, int ispass, String logid) {
	super("authphone");
	this.userkey = userkey;
	this.userid = userid;
	this.phone = phone;
	this.imei = imei;
	this.ispass = ispass;
	this.logid = logid;
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.AuthPhoneParams;
    }

    @Override
    protected void serialize() {
	// All values except ispass are quoted strings appended without escaping. ispass comes last as
	// a bare number with no closing quote, so ispass 1 ends the text with "ispass":1.
	builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("userid").append("\":\"")
		.append(userid).append("\",\"").append("phone")
		.append("\":\"").append(phone).append("\",\"").append("imei")
		.append("\":\"").append(imei).append("\",\"").append("logid")
		.append("\":\"").append(logid).append("\",\"").append("ispass")
		.append("\":").append(ispass);
    }
}
