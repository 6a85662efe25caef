package com.gardenor.ptacjyp.entity.familynumber;

/**
 * One family number of the card: its place (idx 1 to 4), name and number.
 */
public class FamilyBean {

	private int idx;
	private String phonename;
	private String phonenumber;

	public String toString() {
		return "FamilyBean [idx=" + idx + ", phonename=" + phonename + ", phonenumber=" + phonenumber + "]";
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
