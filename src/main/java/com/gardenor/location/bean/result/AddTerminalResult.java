/*
 * Public-field holder with a numeric code, a description and a nested Result carrying terminal
 * details.
 */
package com.gardenor.location.bean.result;

public class AddTerminalResult
{
	public int code;
	public String desc;
	public Result result;

	public static class Result
	{
		public int confirmstate;
		public String userterminalid;
		public int isOwner;
		public String ownerphone;
	}
}
