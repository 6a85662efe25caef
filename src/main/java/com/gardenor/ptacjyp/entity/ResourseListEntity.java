/*
 * Wraps a response with a message code and text, three lists of ResourseEntity and one single
 * ResourseEntity. Two fields differ only by case: Lres is a list reached through getLres/setLres,
 * and lres is a single entity reached through getlres/setlres. Callers must pick the accessor with
 * the exact case.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * ClassName: ResourseListEntity 
 */
public class ResourseListEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String msgCode;
	public String msg;
	public List<ResourseEntity> Lres;
	public List<ResourseEntity> list;
	public List<ResourseEntity> appres;
	/**
	 * This is the single entity, kept apart from the list field Lres above.
	 */
	public ResourseEntity lres;

	public List<ResourseEntity> getAppres() {
		return appres;
	}
	public void setAppres(List<ResourseEntity> appres) {
		this.appres = appres;
	}
	public List<ResourseEntity> getList() {
		return list;
	}
	public void setList(List<ResourseEntity> list) {
		this.list = list;
	}
	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ResourseEntity getlres() {
		return lres;
	}

	public void setlres(ResourseEntity lres) {
		this.lres = lres;
	}
	
	public List<ResourseEntity> getLres() {
		return Lres;
	}

	/**
	 * The parameter lres hides only the lowercase field, so this line stores the argument in the
	 * list field Lres and leaves the single lres unchanged.
	 */
	public void setLres(List<ResourseEntity> lres) {
		Lres = lres;
	}

	@Override
	public String toString() {
		// Prints both the single lres and the list Lres, along with the other lists.
		return "ResourseListEntity [msgCode=" + msgCode + ", msg=" + msg + ", lres=" + lres + ", Lres=" + Lres + ", list=" + list + ", appres=" + appres + "]";
	}

	
}
