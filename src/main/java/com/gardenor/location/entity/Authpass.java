package com.gardenor.location.entity;

/**
 * A row of location.db's authpasstable: the answer to a request to follow a card.
 */
public class Authpass {
	public String userterminalid;
	public String imei;
	public int ispauth;
	public String terminalid;
	public String date;

	public void setUserterminalid(String userterminalid) {
		this.userterminalid = userterminalid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIspauth(int ispauth) {
		this.ispauth = ispauth;
	}

	public void setTerminalid(String terminalid) {
		this.terminalid = terminalid;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
