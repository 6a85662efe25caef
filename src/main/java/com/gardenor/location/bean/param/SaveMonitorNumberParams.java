/*
 * Request body for the savemonitornumber command. After the user key, user id and terminal id it
 * writes a monitor array from the given User objects. Each element carries a 1-based idx, the
 * user's relation as phonename and the user's phone as phonenumber.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.bean.result.User;
import com.gardenor.location.utils.ConstantValues;

public class SaveMonitorNumberParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	private User[] monitor;

	public SaveMonitorNumberParams(String userkey, String userid, String terminalid, User[] monitor) {
		super("savemonitornumber");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.monitor = monitor;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveMonitorNumberParams;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",").append("\"monitor\":[");
		// idx counts from 1 in array order; two users get idx 1 and 2.
		int index = 1;
		for (User u : monitor) {
			builder.append("{\"idx\":").append(index++).append(",\"phonename")
					.append("\":\"").append(u.relation).append("\",\"")
					.append("phonenumber").append("\":\"").append(u.phone)
					.append("\"},");
		}
		// Removes the trailing comma after the last element; an empty array leaves nothing to
		// remove and gives [].
		if (monitor.length > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
	}

}
