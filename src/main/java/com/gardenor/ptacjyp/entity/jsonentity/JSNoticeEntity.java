/*
 * Getter-only wrapper for the notice list; articles stays null when that key is absent.
 */
package com.gardenor.ptacjyp.entity.jsonentity;

import com.gardenor.ptacjyp.entity.NoticeEntity;

import java.util.List;

/**
 * 通知列表的返回: {"msgCode","articles":[...]}
 */
public class JSNoticeEntity {

	private String msgCode;
	private List<NoticeEntity> articles;

	public String getMsgCode() {
		return msgCode;
	}

	public List<NoticeEntity> getArticles() {
		return articles;
	}

	/**
	 * Prints the whole articles list, so the output relies on each NoticeEntity's own toString.
	 */
	@Override
	public String toString() {
		return "JSNoticeEntity [msgCode=" + msgCode + ", articles=" + articles + "]";
	}
}
