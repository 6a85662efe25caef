/*
 * Builds a "forgetpass" request carrying the phone number and the inherited accountSystem as
 * channel.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class ForgetPassParams extends Params{
	private String phone;
	public ForgetPassParams(String phone) {
		super("forgetpass");
		this.phone = phone;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.ForgetPassParams;
	}

	@Override
	protected void serialize() {
		// The phone number is appended unescaped, followed by channel.
		builder.append("\"").append("phone").append("\":\"").append(phone)
				.append("\",\"").append("channel").append("\":\"")
				.append(accountSystem).append("\"");
	
	}

}
