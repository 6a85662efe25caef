/*
 * Holds userkey and terminalid for a "getfencinglist" request and writes them as two quoted JSON
 * members; unlike most requests here it sends no userid.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class FencingListParams extends Params{
    private String userkey;
    private String terminalid;
    
	public FencingListParams(String userkey, String terminalid) {
		super("getfencinglist");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public int getType() {
		return ConstantValues.ParamsType.FencingListParams;
	}

	@Override
	protected void serialize() {
		// Both values are appended unescaped.
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("terminalid").append("\":\"").append(terminalid)
		.append("\"");
	}

}
