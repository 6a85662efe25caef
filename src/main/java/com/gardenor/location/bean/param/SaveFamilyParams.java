/*
 * Request body for the savefamily command. It writes the user key, user id and terminal id, then a
 * family array built from the given User objects. Each element holds a 1-based idx, the user's
 * relation as phonename and the user's phone as phonenumber.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.bean.result.User;
import com.gardenor.location.utils.ConstantValues;

public class SaveFamilyParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private User[] family;

	public SaveFamilyParams(String userkey, String userid, String terminalid, User[] family) {
		super("savefamily");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.family = family;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveFamilyParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"").append(terminalid).append("\",")
				.append("\"family\":[");
		// Numbers entries from 1 in array order, so the third user gets idx 3.
		int index = 1;
		for (User u : family) {
			builder.append("{\"idx\":").append(index++).append(",\"phonename").append("\":\"").append(u.relation)
					.append("\",\"").append("phonenumber").append("\":\"")
					.append(u.phone).append("\"},");
		}
		// Drops the comma after the last element. With an empty array nothing was appended, so the
		// result stays [].
		if (family.length > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
	}

}
