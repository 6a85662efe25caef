package com.gardenor.ptacjyp.entity.getvailcode;

/**
 * Reply of getvalidcode, register and login: the code, and for login the user's key and id.
 */
public class VaildcodeEntity {

	private int code;
	private String desc;
	private VaildcodeResult result;

	public String toString() {
		return "VaildcodeEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public VaildcodeResult getResult() {
		return result;
	}

}
