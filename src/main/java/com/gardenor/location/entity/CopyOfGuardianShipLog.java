/*
 * Mirrors the nested GetSpotPushMsg reply with public fields only and no accessors. The reply code
 * and desc sit at the top, and result holds a total count, a list of per-terminal push maps and a
 * block of user messages. Each push map groups lists of charging, low-battery, fence and SOS
 * records, and the user block groups passing and phone-authorisation records. Every nested class
 * is a non-static inner class, so an instance can only be built through an instance of the class
 * around it.
 */
package com.gardenor.location.entity;

import java.util.List;

public class CopyOfGuardianShipLog {
	/*
	 * @protocol [200]GetSpotPushMsg
	 * {
	 *	 "code":0,
	 *	 "desc":"",
	 *	 "result":{
	 *		"count":1,
	 *	 	"pushmaps":[{
	 *		"count":1,
	 *		"terminalid":"",
	 *		"userterminalname":"",
	 *		"ischager":[{
	 *		"ischager":true,
	 *		"time":""
	 *		}],
	 *		"islowbat":[{
	 *			"islowbat":true,
	 *			"time":""
	 *		}],
	 *		"pushfencing":[{
	 *			"fencingid":"",
	 *			"fencingname":"",
	 *			"notice":0,
	 *			"pushdesc":"",
	 *			"time":""
	 *		}],
	 *	 	"sosmsg":	[{
	 *			"origilat":0,
	 *			"origilng":0,
	 *			"pushdesc":"",
	 *			"time":""
	 *		}]
	 *		}],
	 *		"totalcount":1,
	 *		"usermsgs":{
	 *			"count":1,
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
	public int code;
	public String desc;
	/**
	 * Stays null until assigned; readers must check it before reaching into pushmaps or usermsgs.
	 */
	public GuardianShipLogResult result;
	public class GuardianShipLogResult{
		public Usermsgs usermsgs;
		public int totalcount;
		public List<PushMaps> pushmaps;
		/**
		 * One entry per terminal; each of its four record lists is a separate field and may be
		 * null on its own.
		 */
		public class PushMaps{
			public String userterminalname;
			public String terminalid;
			public int count;
			public List<IsChager> ischager;
			public List<Sosmsg> sosmsg;
			public List<PushFencing> pushfencing;
			public List<IsLowbat> islowbat;
			public class IsChager{
				public String time;
				public boolean ischager;
			}
			public class IsLowbat{
				public String time;
				public boolean islowbat;
			}
			public class PushFencing{
				public String fencingname;
				public String time;
				public String fencingid;
				public int notice;
				public String pushdesc;
			}
			public class Sosmsg{
				public String time;
				/**
				 * Coordinates are ints here, so a fractional value cannot be held.
				 */
				public int origilat;
				public int origilng;
				public String pushdesc;
			}
		}
		/**
		 * Holds its own count beside the two lists; nothing keeps count equal to the list sizes.
		 */
		public class Usermsgs{
			public int count;
			public List<AuthPass> authpass;
			public List<AuthPhone> authphone;
			public class AuthPass{
				public String time;
				public String imei;
				public boolean ispass;
			}
			public class AuthPhone{
				public String time;
				public String imei;
				public boolean isauth;
				public String phone;
			}
		}
		
	}
}
