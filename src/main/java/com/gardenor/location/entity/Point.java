/*
 * Holds one position fix as a bean: a timestamp string, an address, two pairs of int coordinates,
 * and battery, direction, speed, satellite and positioning codes. It implements Comparable so a
 * list of fixes can be sorted newest first by the text of dateTime alone. That ordering holds only
 * while every dateTime uses one fixed-width layout, because strings are compared character by
 * character.
 */
package com.gardenor.location.entity;

public class Point implements Comparable<Point>{
		/**
		 * The sort key for compareTo; it must be non-null in any point that gets sorted.
		 */
		String address;
		String dateTime;
		int baidulat;
		int baidulng;
		int battery;
		int direction;
		int origilat;
		int origilng;
		int positionmethod;
		int positiontype;
		int satellitecount;
		int speed;
		
		public Point() {
		}
		
		/**
		 * The argument order is easy to swap: baidulat comes before baidulng, and origilat before
		 * origilng. All are ints with no range check.
		 */
		public Point(String address, String dateTime, int baidulat, int baidulng, int battery, int direction, int origilat, int origilng, int positionmethod, int positiontype, int satellitecount, int speed) {
			super();
			this.address = address;
			this.dateTime = dateTime;
			this.baidulat = baidulat;
			this.baidulng = baidulng;
			this.battery = battery;
			this.direction = direction;
			this.origilat = origilat;
			this.origilng = origilng;
			this.positionmethod = positionmethod;
			this.positiontype = positiontype;
			this.satellitecount = satellitecount;
			this.speed = speed;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getDateTime() {
			return dateTime;
		}
		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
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
		public int getBattery() {
			return battery;
		}
		public void setBattery(int battery) {
			this.battery = battery;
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
		public int getPositiontype() {
			return positiontype;
		}
		public void setPositiontype(int positiontype) {
			this.positiontype = positiontype;
		}
		public int getSatellitecount() {
			return satellitecount;
		}
		public void setSatellitecount(int satellitecount) {
			this.satellitecount = satellitecount;
		}
		public int getSpeed() {
			return speed;
		}
		public void setSpeed(int speed) {
			this.speed = speed;
		}
		// newest first
		@Override
		public int compareTo(Point other) {
			// Negating String.compareTo reverses the natural order. For example, comparing
			// "2015-06-19" with "2015-06-18" gives a positive result, and the negation makes it
			// negative, so the 19th sorts first. Equal strings give 0, so a stable sort keeps such
			// points in input order. A null dateTime on either side throws NullPointerException.
			return -dateTime.compareTo(other.dateTime);
		}
}
