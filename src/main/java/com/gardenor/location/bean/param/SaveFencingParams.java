/*
 * Request body for the savefencing command. It sends a user key, a terminal id, a description and
 * a name as strings, plus a type and a notice flag as numbers.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class SaveFencingParams extends Params {

	private String userkey;
	private String terminalid;
	private String fencingdesc;
	private String fencingname;
	private int fencingtype;
	private int notice;

	public SaveFencingParams(String userkey, String terminalid,
			String fencingdesc, String fencingname, int fencingtype, int notice) {
		super("savefencing");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingdesc = fencingdesc;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.notice = notice;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.SaveFencingParams;
	}

	@Override
	protected void serialize() {
		// Only fencingdesc and fencingname pass through jsonEscape. fencingtype and notice are
		// written unquoted as JSON numbers, so type 1 and notice 0 end the object with
		// "fencingtype":1,"notice":0.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
				.append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"").append("fencingdesc")
				.append("\":\"").append(jsonEscape(fencingdesc)).append("\",\"")
				.append("fencingname").append("\":\"").append(jsonEscape(fencingname))
				.append("\",\"").append("fencingtype").append("\":")
				.append(fencingtype).append(",\"").append("notice")
				.append("\":").append(notice);
	}

}
