/*
 * Describes one tracked terminal together with its owner profile and its latest position. It
 * combines identity fields, device data (battery, satellite count, coordinates, a datetime string,
 * a position type) and profile fields such as name, relation, birthday, expiry and address. It
 * implements Serializable, and because every field is a String or an int, default Java
 * serialisation covers the whole object. The twelve-argument constructor fills only the device and
 * position part. Fields it leaves out keep their defaults (null or 0) until their setters run or
 * the public fields are assigned.
 */
package com.gardenor.location.entity;

import java.io.Serializable;

public class Termina implements Serializable{
    /**
     * Fixed explicitly so that data serialised earlier can still be read after compatible changes
     * to the class; if it were left implicit, the computed value would change and reading that
     * data would throw InvalidClassException.
     */
    private static final long serialVersionUID = 7270696921478562135L;
    /**
		     * {"terminals": [{"imsi": "key1",
		      "imei": "2",
		      "interrval": "45011454",
		      "iconpath": "N",
		      "mobile": "ZAVF",
		      "terminalname": "ZAVF",
		      "qrcode": "N_725820",
		      "blindcount": 0,
		      "faultcount": 0,
		      "isowner":0,
		      "grade":"??"
			  "mobile":"",
			  "name":"abc",
			  "relation":"??",
			  "birthday":"2000-01-01",
			  "expire":"2020-12-30",
			  "address":"GZ"
		     } ] }*
    *
    */
		    String userterminalid;
		    /**
		     * Kept apart from userterminalid; each has its own getter and setter.
		     */
		    String terminalid;
	        String qrcode;
	       /**
	        * Public and also behind getGrade and setGrade, so it can change without going through
	        * the setter.
	        */
	       public String grade;
	      
	        int satelliteCount;
	        int battery;
	        /**
	         * The coordinates are ints; the constructor passes baidulat before baidulng.
	         */
	        int baidulat;
	        int baidulng;
	        String datetime;
	        /**
	         * Spelt postiontype, here and in its accessors.
	         */
	        int postiontype;
	        String iconpath;
		    String imsi;
			String imei;
			/**
			 * Spelt interrval; it is an int even though the sample shows this value quoted.
			 */
			int interrval;
		    String terminalname;
		    /**
		     * Kept as an int rather than a boolean; this class gives no meaning to its values.
		     */
		    int isowner;
			String mobile;
			/**
			 * These five profile fields are public and also have getters and setters, so either
			 * route can change them.
			 */
			public String name;
			public String relation;
			 public String birthday;
	         public   String expire;
	         public String address;
		    
		    /**
		     * Sets iconpath, imei, imsi, interrval, mobile, terminalname and the six position
		     * fields. Ids, qrcode, grade, isowner and the profile fields keep their defaults (null
		     * or 0).
		     */
		    public Termina(String iconpath, String imei, String imsi,
		            int interrval, String mobile, String terminalname,
		            int satelliteCount, int battery, int baidulat, int baidulng,
		            String datetime, int postiontype) {
		        super();
		        this.iconpath = iconpath;
		        this.imei = imei;
		        this.imsi = imsi;
		        this.interrval = interrval;
		        this.mobile = mobile;
		        this.terminalname = terminalname;
		        this.satelliteCount = satelliteCount;
		        this.battery = battery;
		        this.baidulat = baidulat;
		        this.baidulng = baidulng;
		        this.datetime = datetime;
		        this.postiontype = postiontype;
		    }
		    public int getPostiontype() {
		        return postiontype;
		    }

		    public void setPostiontype(int postiontype) {
		        this.postiontype = postiontype;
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

		    public String getIconpath() {
		        return iconpath;
		    }

		    public void setIconpath(String iconpath) {
		        this.iconpath = iconpath;
		    }

		    public String getImei() {
		        return imei;
		    }

		    public void setImei(String imei) {
		        this.imei = imei;
		    }

		    public String getImsi() {
		        return imsi;
		    }

		    public void setImsi(String imsi) {
		        this.imsi = imsi;
		    }

		    public int getInterrval() {
		        return interrval;
		    }

		    public void setInterrval(int interrval) {
		        this.interrval = interrval;
		    }

		    public String getTerminalname() {
		        return terminalname;
		    }

		    public void setTerminalname(String terminalname) {
		        this.terminalname = terminalname;
		    }

		   
		   /**
		    * Leaves every field at its default, for setters or reflective filling.
		    */
		   public Termina() {
            }

            public int getIsowner() {
           	return isowner;
           }

           public void setIsowner(int isowner) {
           	this.isowner = isowner;
           }

           public String getTerminalid() {
           	return terminalid;
           }
           public void setTerminalid(String terminalid) {
           	this.terminalid = terminalid;
           }
           public String getUserterminalid() {
           	return userterminalid;
           }
           public void setUserterminalid(String userterminalid) {
           	this.userterminalid = userterminalid;
           }
           public String getQrcode() {
           	return qrcode;
           }
           public void setQrcode(String qrcode) {
           	this.qrcode = qrcode;
           }
           public String getGrade() {
           	return grade;
           }
           public void setGrade(String grade) {
           	this.grade = grade;
           }
           public String getMobile() {
           	return mobile;
           }
           public void setMobile(String mobile) {
           	this.mobile = mobile;
           }
           public String getName() {
           	return name;
           }
           public void setName(String name) {
           	this.name = name;
           }
           public String getRelation() {
           	return relation;
           }
           public void setRelation(String relation) {
           	this.relation = relation;
           }
           public String getBirthday() {
           	return birthday;
           }
           public void setBirthday(String birthday) {
           	this.birthday = birthday;
           }
           public String getExpire() {
           	return expire;
           }
           public void setExpire(String expire) {
           	this.expire = expire;
           }
           public String getAddress() {
           	return address;
           }
           public void setAddress(String address) {
           	this.address = address;
           }
           
}
