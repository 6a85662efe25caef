/*
 * Request body for the savesilence command. It sends the user key, user id, terminal id, a begin
 * and end time as strings, and isopen and week as numbers.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SaveSilenceParams extends Params {

	private String userkey;
	private String userid;
	private String terminalid;
	/**
	 * These four fields are public and read only when serialize runs, so changes made after
	 * construction and before getParams are included.
	 */
	public String begintime;
	public String endtime;
	public int isopen;
	public int week;

	public SaveSilenceParams(String userkey, String userid, String terminalid,
			String begintime, String endtime, int isopen, int week) {
		super("savesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveSilenceParams;
	}

	@Override
	protected void serialize() {
		// isopen and week are written unquoted as JSON numbers, e.g. "isopen":1,"week":0 at the
		// end of the object.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("userid").append("\":\"").append(userid)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\",")
				.append("\"isopen\":").append(isopen).append(",\"")
				.append("week").append("\":").append(week);
	}

}
