/*
 * Public-field holder for one log entry, with status kept as an int flag.
 */
package com.gardenor.location.bean.result;

public class GetOwnerLogResult
{
	public String imei;
	public String terminalid;
	public String logid;
	/** 0未变更主管理员 1已变更管理员 */
	public int status;
	public String phone;
	public String time;
}
