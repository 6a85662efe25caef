/*
 * Holds one whitelist entry, made of an id plus a nested WhitePhone with a name and a number.
 */
package com.gardenor.location.bean.result;

public class QueryWhiteListResult
{
	public String phoneid;
	public WhitePhone phone;
	public static class WhitePhone{
		public String phonename;
		public String phonenumber;
	}
}
