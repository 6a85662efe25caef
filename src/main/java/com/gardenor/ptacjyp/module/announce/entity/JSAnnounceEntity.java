/*
 * Getter-only wrapper; announce is null when absent, and two items are equal when their articlesId
 * matches, through InfoEntity.equals.
 */
package com.gardenor.ptacjyp.module.announce.entity;

import java.util.List;

/**
 * queryAnnouncementList.do 的返回: {"msgCode","announce":[...]}
 */
public class JSAnnounceEntity {

	private String msgCode;
	private List<AnnounceEntity> announce;

	public String getMsgCode() {
		return msgCode;
	}

	public List<AnnounceEntity> getAnnounce() {
		return announce;
	}
}
