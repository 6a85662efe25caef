/*
 * Request body for the savewhitelist command. It sends the user key, user id, the shared
 * accountSystem as channel and the terminal id, then one nested phone object with a name and a
 * number.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SaveWhiteListParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private String phonename;
	private String phonenumber;

	/**
	 * The constructor takes phonenumber before phonename, the reverse of the field order and of
	 * the JSON output.
	 */
	public SaveWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String phonename) {
		super("savewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phonename = phonename;
		this.phonenumber = phonenumber;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveWhiteListParams;
	}

	@Override
	protected void serialize() {
		// phone is a nested object, e.g. "phone":{"phonename":"n","phonenumber":"p"}. It ends
		// without a comma so the base class can close the outer object.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("channel").append("\":\"")
				.append(accountSystem).append("\",\"").append("terminalid")
				.append("\":\"").append(terminalid).append("\",")
				.append("\"phone\":{\"").append("phonename").append("\":\"")
				.append(phonename).append("\",\"").append("phonenumber")
				.append("\":\"").append(phonenumber).append("\"}");
	}

}
