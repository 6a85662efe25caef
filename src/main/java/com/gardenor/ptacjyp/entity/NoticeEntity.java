/*
 * Holds one notice, mapped through dhroid's annotations to the table "notice", with public fields
 * plus getters and setters. Every field is a column except appTeacher, a nested UserEntity marked
 * @NoColumn. toString prints that teacher through UserEntity's own toString.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 公告实体类
 */
@Entity(table = "notice")
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The primary key is a boxed Long, so it reads null until it is assigned.
	 */
	@Column(pk = true)
	public Long id;
	/**
	 * 内容
	 */
	@Column(name = "content")
	public String content;
	
	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	public long createTime;
	
	/**
	 * 图片
	 */
	@Column(name = "flashImg")
	public String flashImg;
	
	/**
	 * 公告id
	 */
	@Column(name = "articlesId")
	public String articlesId;
	
	/**
	 * 标题
	 */
	@Column(name = "title")
	public String title;
	
	@NoColumn
	public UserEntity appTeacher;
	
	/**
	 * 附件地址
	 */
	@Column(name = "fileUrl")
	public String fileUrl;
	
	/**
	 * 未读条数
	 */
	@Column(name = "noReadNumber")
	public int noReadNumber;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * createTime is a primitive long, so a notice that was never set reads 0 rather than null. The
	 * unit is not fixed here.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	public String getFlashImg() {
		return flashImg;
	}

	public void setFlashImg(String flashImg) {
		this.flashImg = flashImg;
	}

	public String getArticlesId() {
		return articlesId;
	}

	public void setArticlesId(String articlesId) {
		this.articlesId = articlesId;
	}
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public UserEntity getAppTeacher() {
		return appTeacher;
	}

	public void setAppTeacher(UserEntity appTeacher) {
		this.appTeacher = appTeacher;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	

	/**
	 * noReadNumber is a primitive int, so it reads 0 when never set.
	 */
	public int getNoReadNumber() {
		return noReadNumber;
	}

	public void setNoReadNumber(int noReadNumber) {
		this.noReadNumber = noReadNumber;
	}

	@Override
	public String toString() {
		// Concatenation calls appTeacher's toString when it is non-null and prints "null"
		// otherwise.
		return "NoticeEntity [id=" + id + ", content=" + content
				+ ", createTime=" + createTime + ", flashImg=" + flashImg
				+ ", articlesId=" + articlesId + ", title=" + title
				+ ", fileUrl=" + fileUrl + ", noReadNumber=" + noReadNumber
				+ ", appTeacher=" + appTeacher + "]";
	}

}
