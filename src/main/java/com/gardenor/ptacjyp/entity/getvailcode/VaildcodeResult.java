package com.gardenor.ptacjyp.entity.getvailcode;

/**
 * What the location server's login gives: the user's key and id.
 */
public class VaildcodeResult {

	private String userkey;
	private String userid;

	public String toString() {
		return "VaildcodeResult [userkey=" + userkey + ", userid=" + userid + "]";
	}

	public String getUserkey() {
		return userkey;
	}

	public String getUserid() {
		return userid;
	}

}
