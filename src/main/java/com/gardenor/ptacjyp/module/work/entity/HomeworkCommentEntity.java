/*
 * Read-only holder for a teacher's comment on homework: the commenter's nick, time, score code and
 * remark. All fields are private strings with getters only, so only reflection, such as a JSON
 * mapper, can fill them.
 */
package com.gardenor.ptacjyp.module.work.entity;

import java.io.Serializable;

/**
 * 老师对作业的点评: score "1"-"4" 为 优/良/中/差, remark 为HTML
 */
public class HomeworkCommentEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nick;
	private String commentTime;
	private String score;
	private String remark;

	public String getNick() {
		return nick;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

}
