/*
 * Holds one current position record: two coordinate pairs kept as strings, battery, a current
 * timestamp string, direction, move type, positioning method and type, update and status codes,
 * satellite count, a double speed and a terminal id. It is Serializable and has only plain
 * accessors. Unlike the history-location entity of the same name, its coordinates are strings, so
 * callers must parse them before doing any arithmetic.
 */
package com.gardenor.ptacjyp.entity.position;

import java.io.Serializable;

public class ResultEntity implements Serializable {

	/**
	 * Fixed version id. Keep it when fields are only added, and change it when a field's type
	 * changes, because older serialized copies would no longer match.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Coordinates are kept as text exactly as set. Nothing here checks that they parse as numbers,
	 * so the caller must handle null or malformed values.
	 */
	private String baidulat;
	private String baidulng;
	private int battery;
	private String curdatetime;
	private int direction;
	private int movetype;
	private String origilat;
	private String origilng;
	private int positionmethod;
	private int positiontype;
	private int posupdate;
	private int satelliteCount;
	private double speed;
	private int status;
	private String terminalid;

	public String toString() {
		return "ResultEntity [baidulat=" + baidulat + ", baidulng=" + baidulng + ", battery=" + battery + ", curdatetime="
				+ curdatetime + ", direction=" + direction + ", movetype=" + movetype + ", origilat=" + origilat + ", origilng="
				+ origilng + ", positionmethod=" + positionmethod + ", positiontype=" + positiontype + ", posupdate=" + posupdate
				+ ", satelliteCount=" + satelliteCount + ", speed=" + speed + ", status=" + status + ", terminalid=" + terminalid + "]";
	}

	public String getBaidulat() {
		return baidulat;
	}

	public void setBaidulat(String baidulat) {
		this.baidulat = baidulat;
	}

	public String getBaidulng() {
		return baidulng;
	}

	public void setBaidulng(String baidulng) {
		this.baidulng = baidulng;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getCurdatetime() {
		return curdatetime;
	}

	public void setCurdatetime(String curdatetime) {
		this.curdatetime = curdatetime;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getMovetype() {
		return movetype;
	}

	public void setMovetype(int movetype) {
		this.movetype = movetype;
	}

	public String getOrigilat() {
		return origilat;
	}

	public void setOrigilat(String origilat) {
		this.origilat = origilat;
	}

	public String getOrigilng() {
		return origilng;
	}

	public void setOrigilng(String origilng) {
		this.origilng = origilng;
	}

	public int getPositionmethod() {
		return positionmethod;
	}

	public void setPositionmethod(int positionmethod) {
		this.positionmethod = positionmethod;
	}

	public int getPositiontype() {
		return positiontype;
	}

	public void setPositiontype(int positiontype) {
		this.positiontype = positiontype;
	}

	public int getPosupdate() {
		return posupdate;
	}

	public void setPosupdate(int posupdate) {
		this.posupdate = posupdate;
	}

	public int getSatelliteCount() {
		return satelliteCount;
	}

	public void setSatelliteCount(int satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	public double getSpeed() {
		return speed;
	}

	/**
	 * The int argument is widened to double on assignment. A value set through this method
	 * therefore never has a fractional part, while getSpeed returns a double.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTerminalid() {
		return terminalid;
	}

	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}

}
