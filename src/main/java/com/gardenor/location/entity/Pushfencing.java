/*
 * Holds one fence push record: a fence id, an int notice value, a description and the terminal it
 * belongs to. It is filled through the four-argument constructor or the setters, with no checks.
 */
package com.gardenor.location.entity;

public class Pushfencing {
	String fencingid;
	int notice;
	String pushdesc;
	String terminalid;
	public Pushfencing() {
	}
	/**
	 * The order is fencingid, notice, pushdesc, terminalid; the three Strings can be swapped
	 * without a compile error.
	 */
	public Pushfencing(String fencingid, int notice, String pushdesc, String terminalid) {
		super();
		this.fencingid = fencingid;
		this.notice = notice;
		this.pushdesc = pushdesc;
		this.terminalid = terminalid;
	}
	public String getFencingid() {
		return fencingid;
	}
	public void setFencingid(String fencingid) {
		this.fencingid = fencingid;
	}
	public int getNotice() {
		return notice;
	}
	public void setNotice(int notice) {
		this.notice = notice;
	}
	public String getPushdesc() {
		return pushdesc;
	}
	public void setPushdesc(String pushdesc) {
		this.pushdesc = pushdesc;
	}
	public String getTerminalid() {
		return terminalid;
	}
	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}
	
	
}
