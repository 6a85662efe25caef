/*
 * A local table row recording that a user praised a resource, keyed by an auto-increment id.
 */
package com.gardenor.ptacjyp.entity;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;

/**
 * 资源点赞记录（本地）
 */
@Entity(table = "res_praise")
public class PraiseEntity {
	/**
	 * The two-argument constructor leaves id null; pk and auto mark it as the key for the database
	 * to assign.
	 */
	@Column(pk = true, auto = true)
	public Long id;
	@Column(name = "userId")
	public String userId;
	@Column(name = "resId")
	public String resId;

	public PraiseEntity() {
	}

	public PraiseEntity(String userId, String resId) {
		this.userId = userId;
		this.resId = resId;
	}

	public String getUserId() {
		return userId;
	}
}
