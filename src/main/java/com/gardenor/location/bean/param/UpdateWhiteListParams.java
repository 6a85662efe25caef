/*
 * Stores one whitelist phone entry for a terminal and writes it as JSON pairs after passing
 * "updatewhitelist" to Params. getType returns the matching ParamsType constant.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateWhiteListParams extends Params
{
	private String userkey;
	private String userid;
	private String terminalid;
	private String phonenumber, phonename;
	private String phoneid;

	public UpdateWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String phonename, String phoneid)
	{
		super("updatewhitelist");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.phonenumber = phonenumber;
		this.phonename = phonename;
		this.phoneid = phoneid;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateWhiteListParams;
	}

	@Override
	protected void serialize()
	{
		// The "channel" value comes from the inherited accountSystem field. Name and number are
		// nested in a "phone" object and phoneid follows it, giving
		// "phone":{"phonename":"A","phonenumber":"123"},"phoneid":"7".
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("userid").append("\":\"").append(userid).append("\",\"").append("channel").append("\":\"").append(accountSystem).append("\",\"").append("terminalid").append("\":\"")
				.append(terminalid).append("\",\"phone\":{\"").append("phonename").append("\":\"").append(phonename).append("\",\"").append("phonenumber").append("\":\"").append(phonenumber).append("\"},\"").append("phoneid").append("\":\"").append(phoneid).append("\"");
	}

}
