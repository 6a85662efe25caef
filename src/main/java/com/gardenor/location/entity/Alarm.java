/*
 * Holds one alarm entry as a plain bean: an id, a time string, an int on/off flag, a ring number
 * and a week value. The fields are set through the five-argument constructor or the setters, and
 * nothing here validates them.
 */
package com.gardenor.location.entity;

public class Alarm {
	/*
	 * {"alarmarray":[ {"alarmid":"key1", "time":"18:30", 
	 * "isopen":1, "ringid":1, "week":127} ], 
	 * "count":1 }
	 * 	}
	 */
	
	private String Alarmid ;
	private String time;
	private int isopen;
	private int ringid;
	/**
	 * Kept as a raw int with no range or bit check; callers must agree on how it is encoded.
	 */
	private int week;
	
	/**
	 * The id goes into the capitalised field Alarmid, which getAlarmid and setAlarmid also use.
	 */
	public Alarm(String alarmid, String time, int isopen, int ringid, int week) {
		super();
		Alarmid = alarmid;
		this.time = time;
		this.isopen = isopen;
		this.ringid = ringid;
		this.week = week;
	}
	public Alarm() {
	}
	
	public String getAlarmid() {
		return Alarmid;
	}
	public void setAlarmid(String alarmid) {
		Alarmid = alarmid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public int getRingid() {
		return ringid;
	}
	public void setRingid(int ringid) {
		this.ringid = ringid;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	
	

}
