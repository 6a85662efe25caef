/*
 * Stores one attachment of a class-circle post as a row of im_file. The row is tied to its post by
 * postId and to the logged-in account by currentClientId, and its fields are public with no
 * accessors.
 */
package jk.im.circle.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 班级圈帖子的附件
 */
@SuppressWarnings("serial")
@Entity(table = "im_file")
public class FileEntity implements Serializable {

	@NoColumn
	public static final long serialVersionUID = 1L;

	@Column(pk = true)
	public Long id;

	/**
	 * 附件id
	 */
	@Column(name = "fileId")
	public String fileId;

	/**
	 * 所属帖子id
	 */
	@Column(name = "postId")
	public String postId;

	/**
	 * 附件地址
	 */
	@Column(name = "url")
	public String url;

	/**
	 * 附件名
	 */
	@Column(name = "fileName")
	public String fileName;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;



}
