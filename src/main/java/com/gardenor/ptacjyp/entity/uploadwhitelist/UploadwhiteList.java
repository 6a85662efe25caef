package com.gardenor.ptacjyp.entity.uploadwhitelist;

/**
 * Reply of the commands that only set something on the card (savewhitelist, updatewhitelist,
 * deletewhitelist, savefamily, savesos, setmonitor, setinterval): the code alone is read.
 */
public class UploadwhiteList {

	private int code;
	private String desc;

	public String toString() {
		return "UploadwhiteList [code=" + code + ", desc=" + desc + "]";
	}

	public int getCode() {
		return code;
	}

}
