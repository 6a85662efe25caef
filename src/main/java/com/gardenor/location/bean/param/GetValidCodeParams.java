/*
 * Builds a "getvalidcode" request carrying the phone number and the inherited accountSystem as
 * channel.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class GetValidCodeParams extends Params {
    private String phone;

    public GetValidCodeParams(String phone) {
	super("getvalidcode");
	this.phone = phone;
    }

    @Override
    public int getType() {
	return ConstantValues.ParamsType.GetValidCodeParams;
    }

    @Override
    protected void serialize() {
	// Writes the same two members as the forgetpass request, in the same order.
	builder.append("\"").append("phone").append("\":\"").append(phone)
		.append("\",\"").append("channel").append("\":\"")
		.append(accountSystem).append("\"");
    }
}
