/*
 * Request body for the savesos command. After the user key, user id and terminal id it writes a
 * sos array from the given User objects. Each element holds a 1-based idx, relation as phonename
 * and phone as phonenumber.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.bean.result.User;
import com.gardenor.location.utils.ConstantValues;

public class SaveSosParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private User[] sos;

	public SaveSosParams(String userkey, String userid, String terminalid, User[] sos) {
		super("savesos");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.sos = sos;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveSosParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",").append("\"sos\":[");
		int index = 1;
		for (User u : sos) {
			builder.append("{\"idx\":").append(index++).append(",\"phonename")
					.append("\":\"").append(u.relation).append("\",\"")
					.append("phonenumber").append("\":\"").append(u.phone)
					.append("\"},");
		}
		// index starts at 1 and grows once per entry, so it is above 1 exactly when at least one
		// element was written. With two users it ends at 3, and the comma after the second is
		// removed.
		if (index > 1) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
	}

}
