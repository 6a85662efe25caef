/*
 * Maps one row of the info table through the dhroid annotations, with the local Long id as primary
 * key and the server's articlesId stored as its own column. The class is also its own Comparator:
 * compare parses createTime as a long. equals and hashCode depend only on articlesId, so two rows
 * with different local ids but the same articlesId are equal and hash alike.
 */
package com.gardenor.ptacjyp.module.info.entity;

import java.io.Serializable;
import java.util.Comparator;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;

/**
 * 资讯实体: 按创建时间升序比较, 按资讯id判等
 */
@Entity(table = "info")
public class InfoEntity implements Serializable, Comparator<InfoEntity> {

	private static final long serialVersionUID = 1L;
	@Column(pk = true)
	public Long id;
	@Column(name = "mUserId")
	public String mUserId;
	@Column(name = "articlesId")
	public String articlesId;
	@Column(name = "title")
	public String title;
	@Column(name = "type")
	public String type;
	@Column(name = "createTime")
	public String createTime;
	@Column(name = "content")
	public String content;
	@Column(name = "fileUrl")
	public String fileUrl;

	public String getArticlesId() {
		return articlesId;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	@Override
	public int compare(InfoEntity lhs, InfoEntity rhs) {
		// createTime must be a decimal long string; null or non-numeric text throws
		// NumberFormatException. "1500" against "900" gives 1, where string order would give -1.
		long l = Long.parseLong(lhs.createTime);
		long r = Long.parseLong(rhs.createTime);
		return l < r ? -1 : (l == r ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof InfoEntity)) {
			return false;
		}
		// A null articlesId equals only another null articlesId, and hashCode returns 0 for it to
		// match.
		return articlesId == null ? ((InfoEntity) o).articlesId == null
				: articlesId.equals(((InfoEntity) o).articlesId);
	}

	@Override
	public int hashCode() {
		return articlesId == null ? 0 : articlesId.hashCode();
	}
}
