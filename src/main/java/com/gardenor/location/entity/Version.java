package com.gardenor.location.entity;

/**
 * Reply of getnewapp: the code, its text and the download of the new version.
 */
public class Version {
	private int code;
	private String desc;
	private Update update;

	public void setCode(int code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}
