/*
 * Stores one silence period for a terminal and writes it as JSON pairs into the inherited builder,
 * after passing "updatesilence" to Params. getType returns the matching ParamsType constant.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateSilenceParams extends Params
{
	private String userkey;
	private String userid;
	private String terminalid;
	/**
	 * Unlike the identifiers above, the period fields are public, so callers can change them after
	 * construction and serialize writes whatever they hold when it runs.
	 */
	public String begintime;
	public String endtime;
	public int isopen;
	public int week;
	public String silenceid;

	public UpdateSilenceParams(String userkey, String userid, String terminalid, String begintime, String endtime, int isopen, int week, String silenceid)
	{
		super("updatesilence");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.isopen = isopen;
		this.week = week;
		this.silenceid = silenceid;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateSilenceParams;
	}

	@Override
	protected void serialize()
	{
		// The times and ids are quoted, and isopen and week follow unquoted, so isopen 1 and week
		// 3 end the text with "isopen":1,"week":3.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("userid").append("\":\"").append(userid).append("\",\"").append("terminalid").append("\":\"").append(terminalid).append("\",\"").append("begintime").append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime).append("\",\"").append("silenceid").append("\":\"").append(silenceid).append("\",\"").append("isopen").append("\":").append(isopen).append(",\"").append("week").append("\":").append(week);
	}

}
