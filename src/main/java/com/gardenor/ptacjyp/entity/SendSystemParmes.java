package com.gardenor.ptacjyp.entity;

/**
 * Reply of getInfoKeep.do (the card's ids kept with the student on the school server): msgCode "1" is success.
 */
public class SendSystemParmes {

	private String msgCode;
	private String msg;

	public String toString() {
		return "SendSystemParmes [msgCode=" + msgCode + ", msg=" + msg + "]";
	}

	public String getMsgCode() {
		return msgCode;
	}

}
