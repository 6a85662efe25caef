/*
 * Holds one terminal's last reported position: ids, Baidu and raw coordinates as ints, battery,
 * direction, speed, satellite count, positioning codes and a datetime string. It implements
 * Comparable, so a list of these sorts newest first by comparing the datetime text.
 */
package com.gardenor.location.entity;

/**
 * The ordering uses datetime alone; two terminals with the same timestamp string compare as 0.
 */
public class TraceTermina implements Comparable<TraceTermina>{
/**
 * {"lastposition":{
 *"terminalid":"key1",
 *"positiontype":1,
 *"baidulat":2114415,
 *"baidulng":12024661,
 *"direction":22,
 *"origilat":13522127,
 *"origilng":115920153,
 *"battery":65,
 *"positionmethod":2,
 *"speed":100,
 *"satellitecount":5,
 *"datetime":"2013-09-02 09:40:00"}      
 * }
 */
		String terminalid;	
		/**
		 * Both coordinate pairs are stored as ints, and no scaling happens in this class.
		 */
		int baidulat;
		int baidulng;
		String datetime;
		/**
		 * Spelt satelliteCount here, in camel case, unlike the other fields.
		 */
		int satelliteCount;
		int battery;
		public String getTerminalid() {
			return terminalid;
		}
		public void setTerminalid(String terminalid) {
			this.terminalid = terminalid;
		}
		public int getBaidulat() {
			return baidulat;
		}
		public void setBaidulat(int baidulat) {
			this.baidulat = baidulat;
		}
		public int getBaidulng() {
			return baidulng;
		}
		public void setBaidulng(int baidulng) {
			this.baidulng = baidulng;
		}
		public String getDatetime() {
			return datetime;
		}
		public void setDatetime(String datetime) {
			this.datetime = datetime;
		}
		public int getSatelliteCount() {
			return satelliteCount;
		}
		public void setSatelliteCount(int satelliteCount) {
			this.satelliteCount = satelliteCount;
		}
		public int getBattery() {
			return battery;
		}
		public void setBattery(int battery) {
			this.battery = battery;
		}
		public int getPositiontype() {
			return positiontype;
		}
		public void setPositiontype(int positiontype) {
			this.positiontype = positiontype;
		}
		public int getDirection() {
			return direction;
		}
		public void setDirection(int direction) {
			this.direction = direction;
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
		public int getPositionmethod() {
			return positionmethod;
		}
		public void setPositionmethod(int positionmethod) {
			this.positionmethod = positionmethod;
		}
		public int getSpeed() {
			return speed;
		}
		public void setSpeed(int speed) {
			this.speed = speed;
		}
		/**
		 * These fields are declared after the accessors that use them, which Java allows because
		 * field order does not matter to method bodies.
		 */
		int positiontype;
		int direction;
		int origilat;
		int origilng;
		int positionmethod;
		int speed;
		
		// newest first
		@Override
		public int compareTo(TraceTermina other) {
			// Reverses the string order. With "2013-09-02 09:40:00" and "2013-09-02 10:00:00", the
			// second is greater as text, so after negation it sorts first. This works only while
			// all datetimes share one zero-padded layout. A null datetime throws
			// NullPointerException.
			return -datetime.compareTo(other.datetime);
		}
}
