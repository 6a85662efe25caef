/*
 * Only the table differs: rows go to announce instead of info, so announcements and info items are
 * stored apart.
 */
package com.gardenor.ptacjyp.module.announce.entity;

import com.gardenor.ptacjyp.module.info.entity.InfoEntity;

import net.duohuo.dhroid.db.ann.Entity;

/**
 * 班级公告: 与资讯同样的字段, 同样按创建时间比较、按id判等
 */
@Entity(table = "announce")
public class AnnounceEntity extends InfoEntity {

	private static final long serialVersionUID = 1L;
}
