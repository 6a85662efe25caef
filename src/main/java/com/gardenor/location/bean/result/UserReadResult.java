/*
 * Plain data holder for what is read back for a user: a terminal id plus four lists of event
 * entries, each of its own nested type, and every nested type records a time and an imei.
 */
package com.gardenor.location.bean.result;

import java.util.List;

/**校验用户读取后的返回结果*/
public class UserReadResult {
	/**终端ID*/
	public String terminalid;
	/**用户是否验证通过*/
	public List<AuthPass> authpass;
	/**静默下线相关*/
	public List<KickUser> kickuser;
	/**手机号码修改相关*/
	public List<OwnerChange> ownerchange;
	/**登录验证相关*/
	public List<AuthPhone> authphone;
	
	public static class AuthPass{
		public boolean ispass;
		public String time;
		public String imei;
	}
	public static class KickUser{
		public String terminalid;
		public String imei;
		public String time;
	}
	public static class OwnerChange{
		public String time;
		public String imei;
	}
	public static class AuthPhone{
		public boolean isauth;
		public String phone;
		public String time;
		public String imei;
		public String logid;
	}
}
