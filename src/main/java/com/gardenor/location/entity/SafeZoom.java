/*
 * Describes one safe zone (fence) as a bean. It holds an id, name, description, type, a single
 * notice and relation pair, an address, a radius and a centre point as a Baidu map LatLng. Most
 * fields are package-private behind getters and setters. fencingid, width and height are public
 * and can also be set directly.
 */
package com.gardenor.location.entity;

import com.baidu.mapapi.model.LatLng;

public class SafeZoom {
	/**
	 * {"accountid":"",
	 *  "fencingid":"key1",
		  "fencingname":"学校",
		  "fencingdesc":"",
		  "fencingtype":2,
		  "address":"",
		  "radius":300,
		  "latlng":{"lat":12345,"lng":56789}, 
		   "userterminals":[{"relationid":"","notice":1},{"relationid":"","notice":1}],
		  "points":[{"lat":12345,"lng":56789},{"lat":123456,"lng":56789},{"lat":123456,"lng":567890},{"lat":123456,"lng":5678901}], 
		  "status":0,
		  "betime":"2015/6/19 8:00:00",
		  "entime":"2015/6/18 8:00:00",
		  "linkman":{"name":"",
			  "mobile":"",
			  "mobile2":"",
			  "email":"",
			  "address":"",
			  "compname":"",
			  "compaddress":""},
		  "hours":["1,1200,1800"]
		}]}
	 */
	public String fencingid;
	String fencingname;
	String fencingdesc;
	/**
	 * Spelt fengcingtype here and in its accessors; code that reads or writes it must use that
	 * spelling.
	 */
	int fengcingtype;
	/**
	 * The sample carries notice and relationid inside a userterminals list, but this class holds
	 * only one pair.
	 */
	int notice;
	String relationid;
	String address;
	/**
	 * A plain int with no unit or range check here.
	 */
	int radius;
	/**
	 * Uses the Baidu SDK LatLng type, so this class needs that library present to load.
	 */
	LatLng latLng;
	/**
	 * Neither width nor height appears in the sample and neither has an accessor, so both are read
	 * and written as public fields and are 0 until set.
	 */
	public int width;
	public int height;
	
	
	public String getFencingid() {
		return fencingid;
	}
	public void setFencingid(String fencingid) {
		this.fencingid = fencingid;
	}
	public String getFencingname() {
		return fencingname;
	}
	public void setFencingname(String fencingname) {
		this.fencingname = fencingname;
	}
	public String getFencingdesc() {
		return fencingdesc;
	}
	public void setFencingdesc(String fencingdesc) {
		this.fencingdesc = fencingdesc;
	}
	public int getFengcingtype() {
		return fengcingtype;
	}
	public void setFengcingtype(int fengcingtype) {
		this.fengcingtype = fengcingtype;
	}
	public int getNotice() {
		return notice;
	}
	public void setNotice(int notice) {
		this.notice = notice;
	}
	public String getRelationid() {
		return relationid;
	}
	public void setRelationid(String relationid) {
		this.relationid = relationid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public LatLng getLatLng() {
		return latLng;
	}
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	
	
	
}
