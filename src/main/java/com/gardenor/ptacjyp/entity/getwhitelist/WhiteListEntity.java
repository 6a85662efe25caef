package com.gardenor.ptacjyp.entity.getwhitelist;

import java.util.List;

/**
 * Reply of querywhitelist: the code and the numbers of the card's white list.
 */
public class WhiteListEntity {

	private int code;
	private String desc;
	private List<WhiteListResult> result;

	public String toString() {
		return "WhiteListEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public List<WhiteListResult> getResult() {
		return result;
	}

}
