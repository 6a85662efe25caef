/*
 * Plain holder for one system_log row: each field is private, starts null or zero, and is read and
 * written only through its matching getter and setter, with no checks or conversion.
 */
package com.gardenor.location.entity;

/**
 * A row of location.db's system_log: a message about the user's account (a follow request and
 * its answer).
 */
public class SystemLog {
	/**
	 * Row key; unlike every other field, it has a setter but no getter.
	 */
	private int id;
	/**
	 * state, ispass and type are kept as bare ints; nothing here limits their range or gives their
	 * values a meaning.
	 */
	private int state;
	private String imei;
	private int ispass;
	private String userterminalid;
	private String terminalname;
	private String terminalid;
	private String phone;
	private int type;
	/**
	 * The date is held as text exactly as given, with no parsing or format check.
	 */
	private String date;

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getIspass() {
		return ispass;
	}

	public void setIspass(int ispass) {
		this.ispass = ispass;
	}

	public String getUserterminalid() {
		return userterminalid;
	}

	public void setUserterminalid(String userterminalid) {
		this.userterminalid = userterminalid;
	}

	public String getTerminalname() {
		return terminalname;
	}

	public void setTerminalname(String terminalname) {
		this.terminalname = terminalname;
	}

	public String getTerminalid() {
		return terminalid;
	}

	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
