/*
 * Stores one comment on a class-circle post as a row of im_comment. It is linked to its post by
 * postId and to the logged-in account by currentClientId, and the reply fields name the user being
 * answered. Only the two names, the content and the commenter id have getters; everything else is
 * reached through public fields.
 */
package jk.im.circle.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 班级圈帖子的评论
 */
@SuppressWarnings("serial")
@Entity(table = "im_comment")
public class CommentsEntity implements Serializable {

	@NoColumn
	public static final long serialVersionUID = 1L;

	/**
	 * Primary key of the row, separate from commentId.
	 */
	@Column(pk = true)
	public Long id;

	/**
	 * 评论id
	 */
	@Column(name = "commentId")
	public String commentId;

	/**
	 * 所属帖子id
	 */
	@Column(name = "postId")
	public String postId;

	/**
	 * 评论人anuserid
	 */
	@Column(name = "userId")
	public String userId;

	/**
	 * 评论时间(毫秒)
	 */
	@Column(name = "createdAt")
	public String createdAt;

	/**
	 * 评论内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 被回复人anuserid
	 */
	@Column(name = "replyUserId")
	public String replyUserId;

	/**
	 * 评论人姓名
	 */
	@Column(name = "username")
	public String username;

	/**
	 * 被回复人姓名
	 */
	@Column(name = "replyUser")
	public String replyUser;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;


	public String getReplyUser() {
		return replyUser;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		// Leaves out id and currentClientId and prints only the comment's own data.
		return "CommentsEntity [commentId=" + commentId + ", postId=" + postId
				+ ", userId=" + userId + ", createdAt=" + createdAt
				+ ", content=" + content + ", replyUserId=" + replyUserId
				+ ", username=" + username + ", replyUser=" + replyUser + "]";
	}

}
