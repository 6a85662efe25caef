package com.gardenor.location.entity;

/**
 * Reply of getnewapp: the code, its text and the download of the new version.
 */
public class Version {
	private int code;
	private String desc;
	private Update update;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Update getUpdate() {
		return update;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}
