/*
 * Public-field holder for one terminal's configuration. It holds identifiers, phone settings,
 * counts and flags kept as ints, and a QR code string and icon path.
 */
package com.gardenor.location.bean.result;

public class TerminalConfigResult
{
	public String imei;
	public String imsi;
	public String terminalname;
	public int machinetype;
	public int simcardtype;
	public String mobile;
	public int interval;
	public int keynum;
	public int monitornum;
	public int emergencynum;
	public int whitenum;
	public int phonebook;
	public int longconnection;
	public int smsopen;
	public String qrcode;
	/** 0 未确认  1已确认*/
	public int confirmstate;
	public String iconpath;
}
