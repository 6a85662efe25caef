/*
 * Holds one whitelist entry as a phone number and its id, set through the constructor or the
 * setters.
 */
package com.gardenor.location.entity;

public class WhiteNumber {
	/*
	 * [{"phonenumber":"","phoneid":"key1"}
	 * 
	 */
	private String phonenumber;
	private String phoneid;
	
	/**
	 * Takes the number first and the id second; both are Strings, so swapping them still compiles.
	 */
	public WhiteNumber(String phonenumber, String phoneid) {
		super();
		this.phonenumber = phonenumber;
		this.phoneid = phoneid;
	}
	
	public WhiteNumber() {
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPhoneid() {
		return phoneid;
	}

	public void setPhoneid(String phoneid) {
		this.phoneid = phoneid;
	}
	
	

}
