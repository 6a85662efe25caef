package com.gardenor.ptacjyp.entity.sos;

/**
 * One SOS number of the card: its place, name and number.
 */
public class SosBean {

	private int idx;
	private String phonename;
	private String phonenumber;

	public String toString() {
		return "SosBean [idx=" + idx + ", phonename=" + phonename + ", phonenumber=" + phonenumber + "]";
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
