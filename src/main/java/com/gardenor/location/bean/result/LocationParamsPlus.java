/*
 * Builds a location request for several terminals at once by joining their ids into one
 * comma-separated terminalid value.
 */
package com.gardenor.location.bean.result;

import com.gardenor.location.bean.param.Params;
import com.gardenor.location.utils.ConstantValues;

public class LocationParamsPlus extends Params
{
	private String userkey;
	private String[] terminalids;

	public LocationParamsPlus(String userkey, String[] terminalids)
	{
		super("location");
		this.userkey = userkey;
		this.terminalids = terminalids;
	}

	@Override
	protected void serialize()
	{
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("terminalid").append("\":\"");
		for (String id : terminalids)
		{
			builder.append(id).append(",");
		}
		// Removes the comma after the last id, so ids a and b give "terminalid":"a,b". At least
		// one id is needed, or the opening quote of the value is removed instead.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("\"");
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.LocationParamsPlus;
	}
}
