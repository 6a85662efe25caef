/*
 * Stores the values of a fence update and writes them as JSON key/value pairs. The constructor
 * passes "updatefencing" to Params, getType returns the matching ParamsType constant, and
 * serialize appends to the builder inherited from Params.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateFencingParams extends Params
{
	private String userkey;
	private String terminalid;
	private String fencingdesc;
	private String fencingname;
	private int fencingtype;
	private int notice;
	private String fencingid;

	public UpdateFencingParams(String userkey, String terminalid, String fencingdesc, String fencingname, int fencingtype, int notice, String fencingid)
	{
		super("updatefencing");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.fencingdesc = fencingdesc;
		this.fencingname = fencingname;
		this.fencingtype = fencingtype;
		this.notice = notice;
		this.fencingid = fencingid;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateFencingParams;
	}

	@Override
	protected void serialize()
	{
		// Writes pairs only, without braces, with fencingid placed third. Strings are quoted and
		// the two ints are not, so fencingtype 2 and notice 1 end the text with
		// "fencingtype":2,"notice":1.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("terminalid").append("\":\"").append(terminalid).append("\",\"").append("fencingid").append("\":\"").append(fencingid).append("\",\"").append("fencingdesc").append("\":\"").append(fencingdesc).append("\",\"").append("fencingname").append("\":\"").append(fencingname).append("\",\"")
				.append("fencingtype").append("\":").append(fencingtype).append(",\"").append("notice").append("\":").append(notice);
	}

}
