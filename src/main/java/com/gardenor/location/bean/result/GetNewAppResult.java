/*
 * Holds app version details as strings, including size and time.
 */
package com.gardenor.location.bean.result;

public class GetNewAppResult
{
	public String ver;
	public String url;
	public String time;
	public String size;
	public String content;
}
