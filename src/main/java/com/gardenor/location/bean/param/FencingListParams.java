package com.gardenor.location.bean.param;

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
		return 1010;
	}

	@Override
	protected void serialize() {
		builder.append("\"").append("userkey").append("\":\"").append(userkey)
		.append("\",\"").append("terminalid").append("\":\"").append(terminalid)
		.append("\"");
	}

}
