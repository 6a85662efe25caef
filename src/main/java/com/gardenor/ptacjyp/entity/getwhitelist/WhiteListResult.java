/*
 * Holds a PhoneEntity together with a phoneid string and is Serializable, so the pair can be
 * stored or passed as one object. toString prints both fields, delegating to PhoneEntity's own
 * toString.
 */
package com.gardenor.ptacjyp.entity.getwhitelist;

import java.io.Serializable;

public class WhiteListResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private PhoneEntity phone;
	private String phoneid;
	
	public String toString() {
		return "WhiteListResult [phone=" + phone + ", phoneid=" + phoneid + "]";
	}

	public PhoneEntity getPhone() {
		return phone;
	}

	public void setPhone(PhoneEntity phone) {
		this.phone = phone;
	}

	public String getPhoneid() {
		return phoneid;
	}

	public void setPhoneid(String phoneid) {
		this.phoneid = phoneid;
	}

}
