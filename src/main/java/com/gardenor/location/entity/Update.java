package com.gardenor.location.entity;

/**
 * Where a new version of the app can be downloaded.
 */
public class Update {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
