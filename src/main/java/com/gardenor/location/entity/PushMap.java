/*
 * Flattens one push notice for a terminal into a single bean: charging and low-battery flags, a
 * fence id with its notice value and description, and an SOS origin as two ints. It is built
 * either empty and filled by setters, or all at once through the eight-argument constructor. No
 * field is checked or derived from another.
 */
package com.gardenor.location.entity;

public class PushMap {
    String terminalid;
    /**
     * Kept as plain booleans, so "not sent" cannot be told apart from false.
     */
    boolean chager;
    boolean lowbat;
    String fencingid;
    int notice;
    String pushdesc;
    /**
     * Stored as int, so any fractional part of a coordinate is lost before it reaches this field.
     */
    int origilat;
    int origilng;
    public PushMap() {
    }
    /**
     * Arguments are taken in the order the fields are declared; two adjacent ints and several
     * Strings mean that swapped arguments still compile.
     */
    public PushMap(String terminalid, boolean chager, boolean lowbat,
			String fencingid, int notice, String pushdesc, int origilat,
			int origilng) {
		super();
		this.terminalid = terminalid;
		this.chager = chager;
		this.lowbat = lowbat;
		this.fencingid = fencingid;
		this.notice = notice;
		this.pushdesc = pushdesc;
		this.origilat = origilat;
		this.origilng = origilng;
	}
	public String getTerminalid() {
		return terminalid;
	}
	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}
	public boolean isChager() {
		return chager;
	}
	public void setChager(boolean chager) {
		this.chager = chager;
	}
	public boolean isLowbat() {
		return lowbat;
	}
	public void setLowbat(boolean lowbat) {
		this.lowbat = lowbat;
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
	public int getOrigilat() {
		return origilat;
	}
	public void setOrigilat(int origilat) {
		this.origilat = origilat;
	}
	public int getOrigilng() {
		return origilng;
	}
	public void setOrigilng(int origilng) {
		this.origilng = origilng;
	}
    
//    "phone":"string",
//    "terminalid":"string",
//    "time":"string",
//    "chager":true,
//    "lowbat":true,
//    "fencingid":"string",
//    "notice":1,
//    "pushdesc":"string",
//    "origilat":1,
//    "origilng":1
}
