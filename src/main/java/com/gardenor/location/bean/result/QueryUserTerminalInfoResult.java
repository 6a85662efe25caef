/*
 * Holds the profile fields that UpdateUserTerminalInfoParams sends, plus an expire string.
 */
package com.gardenor.location.bean.result;

public class QueryUserTerminalInfoResult
{
	public String grade;
	public String mobile;
	public String name;
	public String relation;
	public String birthday;
	public int weight;
	public int height;
	public int gender;//1男 2女
	public String expire;
}
