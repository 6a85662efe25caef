package com.gardenor.ptacjyp.entity.getwhitelist;

import java.io.Serializable;

/**
 * One number of the white list: the name shown and the phone number.
 */
public class PhoneEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String phonename;
	private String phonenumber;

	public String toString() {
		return "PhoneEntity [phonename=" + phonename + ", phonenumber=" + phonenumber + "]";
	}

	public String getPhonename() {
		return phonename;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
