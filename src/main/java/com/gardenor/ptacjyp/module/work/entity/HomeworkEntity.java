/*
 * A Serializable data holder for one homework record, mapped by the dhroid database annotations
 * onto the "homework" table. Each annotated public field becomes a column of the same name, and
 * the getters and setters only read and write those fields. The teacher object is kept in memory
 * only and is not persisted.
 */
package com.gardenor.ptacjyp.module.work.entity;

import com.gardenor.ptacjyp.entity.UserEntity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

@Entity(table = "homework")
public class HomeworkEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the primary-key column; as a boxed Long it is null on a freshly constructed instance
	 * until it is set.
	 */
	@Column(pk = true)
	public Long id;
	@Column(name = "createDate")
	public String createDate;
	@Column(name = "currentClientId")
	public int currentClientId;
	@Column(name = "descn")
	public String descn;
	@Column(name = "fileUrl")
	public String fileUrl;   //作业附件的url
	@Column(name = "fromClientId")
	public int fromClientId;
	@Column(name = "homeworkId")
	public String homeworkId;
	/**
	 * The submit flag is a String rather than a boolean, so callers must compare its text.
	 */
	@Column(name = "isSubmit")
	public String isSubmit;
	@Column(name = "name")
	public String name;
	@NoColumn
	public UserEntity appTeacher;
	@Column(name = "type")
	public String type;
	@Column(name = "noReadNumber")
	public int noReadNumber;//未读数

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDescn() {
		return descn;
	}

	public void setDescn(String descn) {
		this.descn = descn;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public int getNoReadNumber() {
		return noReadNumber;
	}

	public void setNoReadNumber(int noReadNumber) {
		this.noReadNumber = noReadNumber;
	}

	public int getFromClientId() {
		return fromClientId;
	}

	public void setFromClientId(int fromClientId) {
		this.fromClientId = fromClientId;
	}

	
	public int getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(int currentClientId) {
		this.currentClientId = currentClientId;
	}

	@Override
	public String toString() {
		return "HomeworkEntity [id=" + id + ", createDate=" + createDate
				+ ", descn=" + descn + ", fileUrl=" + fileUrl + ", homeworkId="
				+ homeworkId + ", isSubmit=" + isSubmit + ", name=" + name
				+ ", type=" + type + ", noReadNumber=" + noReadNumber
				+ ", fromClientId=" + fromClientId + ", currentClientId="
				+ currentClientId + ", appTeacher=" + appTeacher + "]";
	}


}
