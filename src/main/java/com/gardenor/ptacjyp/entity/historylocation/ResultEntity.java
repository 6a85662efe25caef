/*
 * Holds one past location record: an address, two separate latitude/longitude pairs stored as
 * doubles, battery, a timestamp kept as a raw string, direction, move type, positioning method and
 * type, satellite count and a float speed. It is Serializable and has only plain accessors, so it
 * carries data without validating, converting or parsing any value.
 */
package com.gardenor.ptacjyp.entity.historylocation;

import java.io.Serializable;

public class ResultEntity implements Serializable {

	/**
	 * The version id is fixed at 1, so serialized copies stay readable after compatible changes
	 * such as adding a field. An incompatible change, such as altering a field's type, needs a new
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	/**
	 * The baidulat/baidulng pair and the origilat/origilng pair are stored independently. Nothing
	 * here converts one pair into the other, so each must be set on its own.
	 */
	private double baidulat;
	private double baidulng;
	private int battery;
	/**
	 * Kept as an unparsed string, so any date format checking or parsing is up to the caller.
	 */
	private String dateTime;
	private int direction;
	private int movetype;
	private double origilat;
	private double origilng;
	private int positionmethod;
	private int positiontype;
	private int satelliteCount;
	private float speed;

	public String toString() {
		return "ResultEntity [address=" + address + ", baidulat=" + baidulat + ", baidulng=" + baidulng + ", battery=" + battery + ", dateTime=" + dateTime
				+ ", direction=" + direction + ", movetype=" + movetype + ", origilat=" + origilat + ", origilng=" + origilng + ", positionmethod="
				+ positionmethod + ", positiontype=" + positiontype + ", satelliteCount=" + satelliteCount + ", speed=" + speed + "]";
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getBaidulat() {
		return baidulat;
	}

	public void setBaidulat(double baidulat) {
		this.baidulat = baidulat;
	}

	public double getBaidulng() {
		return baidulng;
	}

	public void setBaidulng(double baidulng) {
		this.baidulng = baidulng;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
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

	public double getOrigilat() {
		return origilat;
	}

	public void setOrigilat(double origilat) {
		this.origilat = origilat;
	}

	public double getOrigilng() {
		return origilng;
	}

	public void setOrigilng(double origilng) {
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

	public int getSatelliteCount() {
		return satelliteCount;
	}

	public void setSatelliteCount(int satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}


}
