/*
 * An unannotated Serializable holder that pairs one HomeworkCommentEntity and one
 * HomeworkSubmitEntity with a type string. It is not mapped to a table, and its fields are reached
 * only through the accessors.
 */
package com.gardenor.ptacjyp.module.work.entity;

import java.io.Serializable;

public class HomeworkStateEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private HomeworkCommentEntity appTeacher;
	private HomeworkSubmitEntity appHomeworkStudent;
	private String type;

	public HomeworkCommentEntity getAppTeacher() {
		return appTeacher;
	}

	public void setAppTeacher(HomeworkCommentEntity appTeacher) {
		this.appTeacher = appTeacher;
	}

	public HomeworkSubmitEntity getAppHomeworkStudent() {
		return appHomeworkStudent;
	}

	public void setAppHomeworkStudent(HomeworkSubmitEntity appHomeworkStudent) {
		this.appHomeworkStudent = appHomeworkStudent;
	}
	


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "HomeworkStateEntity [appTeacher=" + appTeacher
				+ ", appHomeworkStudent=" + appHomeworkStudent + ", type="
				+ type + "]";
	}

}
