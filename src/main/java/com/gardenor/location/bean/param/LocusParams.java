/*
 * Holds a terminal, a time range and a position type for a "locus" request and writes them as JSON
 * members into the inherited builder.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class LocusParams extends Params {
	private String userkey;
	private String terminalid;
	private String begintime;
	private String endtime;
	private int positiontype;

	public LocusParams(String userkey, String terminalid, String begintime,
			String endtime, int positiontype) {
		super("locus");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.positiontype = positiontype;
	}

	@Override
	protected void serialize() {
		// begintime and endtime are appended unchanged as quoted strings. positiontype comes last
		// as a bare number, so a value of 2 ends the text with "positiontype":2.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("begintime")
				.append("\":\"").append(begintime).append("\",\"")
				.append("endtime").append("\":\"").append(endtime)
				.append("\",\"").append("positiontype").append("\":")
				.append(positiontype);
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.LocusParams;
	}
}
