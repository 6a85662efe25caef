/*
 * Maps one recently uploaded photo to a row of the person_photo table through dhroid's column
 * annotations, with each annotated field stored under the column name it gives.
 */
package com.gardenor.ptacjyp.module.person.info;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 个人最近上传的照片
 */
@SuppressWarnings("serial")
@Entity(table = "person_photo")
public class PhotoEntity implements Serializable {

	/**
	 * Marked NoColumn so the static serialization constant is kept out of the table.
	 */
	@NoColumn
	public static final long serialVersionUID = 1L;

	/**
	 * Primary key of the row, separate from the photoId string column.
	 */
	@Column(pk = true)
	public Long id;

	/**
	 * 照片id
	 */
	@Column(name = "photoId")
	public String photoId;

	/**
	 * 照片地址
	 */
	@Column(name = "url")
	public String url;

	/**
	 * 上传人anuserid
	 */
	@Column(name = "userId")
	public String userId;

	/**
	 * 上传时间
	 */
	@Column(name = "createdAt")
	public String createdAt;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;



}
