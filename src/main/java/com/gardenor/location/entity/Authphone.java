package com.gardenor.location.entity;

/**
 * A row of location.db's authphonetable: a phone that asked to follow a card.
 */
public class Authphone {
	public String imei;
	public String phone;
	public String date;
	public boolean ispass;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIspass(boolean ispass) {
		this.ispass = ispass;
	}
}
