/*
 * Models the GetSpotPushMsg reply with getters and setters over a code, a desc and a result. The
 * result exposes passing and phone-authorisation lists and per-terminal push maps. Those two lists
 * can come either from its own fields or from a nested usermsgs block, and the getters choose
 * between the two. Each push map carries charging and low-battery flags, a list of fence pushes
 * and one SOS record. Every nested type is a non-static inner class, so it must be created through
 * an instance of the class around it.
 */
package com.gardenor.location.entity;

import java.util.ArrayList;

public class GuardianShipLog {
	/*
	 * @protocol [200]GetSpotPushMsg
	 * {
	 *	 "code":0,
	 *	 "desc":"",
	 *	 "result":{
	 *	 	"pushmaps":[{
	 *		"terminalid":"",
	 *		"chager":,true
	 *		"lowbat":,true
	 *		"pushfencing":[{
	 *			"fencingid":"",
	 *			"notice":,0
	 *			"pushdesc":",
	 *			"time":
	 *			
	 *		}],
	 *	 	"sosmsg":	{
	 *			"origilat":,0
	 *			"origilng":,0
	 *			"pushdesc":",
	 *			"time":
	 *		}
	 *		}],
	 *		"usermsgs":{
	 *			"authphone":[{
	 *				"imei":"",
	 *				"isauth":true,
	 *				"phone":"",
	 *				"time":""
	 *			}],
	 *			"authpass":[{
	 *				"imei":"",
	 *				"ispass":true,
	 *				"time":""
	 *			}]
	 *		}
	 *	 }
	 * }
	 * 
	 */
	private int code;
	private String desc;
	/**
	 * Null until setResult is called; getResult then hands back the same object, not a copy.
	 */
	private GuardianShipLogResult result;
	
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public GuardianShipLogResult getResult() {
		return result;
	}

	public void setResult(GuardianShipLogResult result) {
		this.result = result;
	}

	/**
	 * Can hold the authorisation lists in two places: directly in authphone and authpass, or
	 * inside usermsgs.
	 */
	public class GuardianShipLogResult{
		 ArrayList<AuthPhone> authphone;
		 ArrayList<AuthPass> authpass;
		 ArrayList<PushMaps> pushmaps;
		 /**
		  * There is no getter or setter for this field; it is read only by the getAuthpass and
		  * getAuthphone fallbacks.
		  */
		 UserMsgs usermsgs;
		 
		 /**
		  * Uses the same AuthPhone and AuthPass types as the outer fields, so a list from either
		  * place can be returned unchanged.
		  */
		 public class UserMsgs{
			 ArrayList<AuthPhone> authphone;
			 ArrayList<AuthPass> authpass;
		 }
		
		
		/**
		 * Prefers the direct list and falls back to usermsgs.authpass only when the direct field
		 * is null. For example, with authpass null and usermsgs holding two entries, it returns
		 * those two. If setAuthpass has stored even an empty list, that list wins and usermsgs is
		 * ignored. It returns null when both are absent.
		 */
		public ArrayList<AuthPass> getAuthpass() {
			if (authpass == null && usermsgs != null) {
				return usermsgs.authpass;
			}
			return authpass;
		}

		/**
		 * Writes only the direct field; usermsgs is never changed here.
		 */
		public void setAuthpass(ArrayList<AuthPass> authpass) {
			this.authpass = authpass;
		}

		/**
		 * Same fallback as getAuthpass: the direct authphone first, then usermsgs.authphone, else
		 * null.
		 */
		public ArrayList<AuthPhone> getAuthphone() {
			if (authphone == null && usermsgs != null) {
				return usermsgs.authphone;
			}
			return authphone;
		}

		public void setAuthphone(ArrayList<AuthPhone> authphone) {
			this.authphone = authphone;
		}

		public ArrayList<PushMaps> getPushmaps() {
			return pushmaps;
		}

		public void setPushmaps(ArrayList<PushMaps> pushmaps) {
			this.pushmaps = pushmaps;
		}

		
		public class AuthPass{
			String time;
			String imei;
			boolean ispass;
			/**
			 * This constant is 1 for every AuthPass, while AuthPhone uses 2; code holding both
			 * kinds can tell them apart through getType.
			 */
			public final static int type=1; 
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}
			public String getImei() {
				return imei;
			}
			public void setImei(String imei) {
				this.imei = imei;
			}
			public boolean isIspass() {
				return ispass;
			}
			public void setIspass(boolean ispass) {
				this.ispass = ispass;
			}
			/**
			 * Returns the class constant, so every instance gives the same value whatever its
			 * data.
			 */
			public  int getType() {
				return type;
			}
		
		}
		public class AuthPhone{
			String time;
			String imei;
			boolean isauth;
			String phone;
			/**
			 * It is 2 here against 1 in AuthPass, so the two record kinds stay distinct when
			 * mixed.
			 */
			public final static int type=2; 
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}
			
			public  int getType() {
				return type;
			}
			
			public boolean isIsauth() {
				return isauth;
			}
			public void setIsauth(boolean isauth) {
				this.isauth = isauth;
			}
			public String getImei() {
				return imei;
			}
			public void setImei(String imei) {
				this.imei = imei;
			}
			public String getPhone() {
				return phone;
			}
			public void setPhone(String phone) {
				this.phone = phone;
			}
		}
		public class PushMaps{
			String terminalid;
			String userterminalname;
			public String getUserterminalname() {
				return userterminalname;
			}
			public void setUserterminalname(String userterminalname) {
				this.userterminalname = userterminalname;
			}
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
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
			public ArrayList<PushFencing> getPushfencing() {
				return pushfencing;
			}
			public void setPushfencing(ArrayList<PushFencing> pushfencing) {
				this.pushfencing = pushfencing;
			}
			/**
			 * A single record rather than a list, so each push map carries at most one SOS entry.
			 */
			public Sosmsg getSosmsg() {
				return sosmsg;
			}
			public void setSosmsg(Sosmsg sosmsg) {
				this.sosmsg = sosmsg;
			}
			/**
			 * Fields are declared after their accessors; they are package-private, so code outside
			 * the package reaches them only through these methods.
			 */
			String time;
			boolean chager;
			boolean lowbat;
			ArrayList<PushFencing> pushfencing;
			Sosmsg sosmsg;
			
			public class PushFencing{
				
				
				String fencingname;
				public String getFencingname() {
					return fencingname;
				}
				public void setFencingname(String fencingname) {
					this.fencingname = fencingname;
				}
				public String getTime() {
					return time;
				}
				public void setTime(String time) {
					this.time = time;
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
				String fencingid;
				int notice;
				String pushdesc;
				String time;
			}
			public class Sosmsg{
				

				public String getTime() {
					return time;
				}
				public void setTime(String time) {
					this.time = time;
				}
				/**
				 * Widens the stored int to long; the setter still accepts only an int, so no value
				 * beyond the int range can be held.
				 */
				public long getOrigilat() {
					return origilat;
				}
				public void setOrigilat(int origilat) {
					this.origilat = origilat;
				}
				public long getOrigilng() {
					return origilng;
				}
				public void setOrigilng(int origilng) {
					this.origilng = origilng;
				}
				public String getPushdesc() {
					return pushdesc;
				}
				public void setPushdesc(String pushdesc) {
					this.pushdesc = pushdesc;
				}
				int origilat;
				int origilng;
				String pushdesc;
				String time;
			}
		}
	}
	
}
