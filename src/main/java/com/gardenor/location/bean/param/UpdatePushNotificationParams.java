/*
 * Stores push-notification settings and writes them as JSON pairs into the builder inherited from
 * Params, after passing "updatepushnotification" to its constructor.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdatePushNotificationParams extends Params
{
	private String userkey;
	private String userid;
	private String channel_id;
	private String user_id;
	/**
	 * Fixed at 1 because no constructor argument sets it, so serialize always writes "system":1.
	 */
	private int system = 1;
	private int status;

	public UpdatePushNotificationParams(String userkey, String userid, String channel_id, String user_id, int status)
	{
		super("updatepushnotification");
		this.userkey = userkey;
		this.userid = userid;
		this.channel_id = channel_id;
		this.user_id = user_id;
		this.status = status;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdatePushNotificationParams;
	}

	@Override
	protected void serialize()
	{
		// userid and user_id are separate fields written under separate keys. The text ends with
		// the unquoted status int, so status 0 gives "status":0.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("userid").append("\":\"").append(userid).append("\",\"").append("channel_id").append("\":\"").append(channel_id).append("\",\"").append("user_id").append("\":\"").append(user_id)
				.append("\",\"").append("system").append("\":").append(system).append(",\"").append("status").append("\":").append(status);
	}

}
