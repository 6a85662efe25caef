/*
 * Plain holder for one custody_log row with no logic: every field is private and starts null or
 * zero until a setter fills it.
 */
package com.gardenor.location.entity;

/**
 * A row of location.db's custody_log: one piece of news from a card (charging, low battery,
 * fence in or out, SOS).
 */
public class CustodyLog {
	/**
	 * Row key; it can be set, but no getter here reads it back.
	 */
	private int id;
	private String content;
	/**
	 * imei, userterminalid and fencingname have getters only, so no code shown here assigns them.
	 */
	private String imei;
	private String userterminalid;
	private String terminalname;
	private String fencingname;
	private String terminalid;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImei() {
		return imei;
	}

	public String getUserterminalid() {
		return userterminalid;
	}

	public String getTerminalname() {
		return terminalname;
	}

	public void setTerminalname(String terminalname) {
		this.terminalname = terminalname;
	}

	public String getFencingname() {
		return fencingname;
	}

	public String getTerminalid() {
		return terminalid;
	}

	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
