/*
 * Stores one class-circle post as a row of im_post: author ids and name, wall id, content, time in
 * milliseconds, comment count as a string, and one attachment's id, name and url. The comment and
 * image lists are NoColumn, so they live only on the object and a row read back from the table
 * does not bring them back. imageCount is the only numeric column.
 */
package jk.im.circle.entity;

import java.io.Serializable;
import java.util.List;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 班级圈的帖子
 */
@SuppressWarnings("serial")
@Entity(table = "im_post")
public class PostEntity implements Serializable {

	/**
	 * NoColumn keeps the serialization constant out of the table.
	 */
	@NoColumn
	public static final long serialVersionUID = 1L;

	/**
	 * Primary key of the row, separate from the postID column.
	 */
	@Column(pk = true)
	public Long id;

	/**
	 * 帖子id
	 */
	@Column(name = "postID")
	public String postID;

	/**
	 * 发帖人anclientid
	 */
	@Column(name = "clientID")
	public String clientID;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;

	/**
	 * 帖子内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 班级圈(墙)id
	 */
	@Column(name = "wallID")
	public String wallID;

	/**
	 * 发帖人anuserid
	 */
	@Column(name = "userID")
	public String userID;

	/**
	 * 评论数
	 */
	@Column(name = "commentCount")
	public String commentCount;

	/**
	 * 发帖时间(毫秒)
	 */
	@Column(name = "time")
	public String time;

	/**
	 * 发帖人姓名
	 */
	@Column(name = "userName")
	public String userName;

	/**
	 * 发帖人头像
	 */
	@Column(name = "userIcon")
	public String userIcon;

	/**
	 * 附件id
	 */
	@Column(name = "fileId")
	public String fileId;

	/**
	 * 附件名
	 */
	@Column(name = "filename")
	public String filename;

	/**
	 * 附件地址
	 */
	@Column(name = "url")
	public String url;

	/**
	 * 图片数
	 */
	@Column(name = "imageCount")
	public int imageCount;

	/**
	 * 评论列表
	 */
	@NoColumn
	public List<CommentsEntity> commentList;

	/**
	 * 图片列表
	 */
	@NoColumn
	public List<ImageEntity> imageList;

	/**
	 * Setters cover the identity, content and author fields; the attachment fields, imageCount and
	 * both lists are set through the public fields.
	 */
	public void setWallID(String wallID) {
		this.wallID = wallID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

	/**
	 * Returns the list itself, which is null until something assigns commentList.
	 */
	public List<CommentsEntity> getCommentList() {
		return commentList;
	}

	@Override
	public String toString() {
		// Prints only a subset: wall, user id, comment count, icon, file id and both lists are
		// left out.
		return "PostEntity [postID=" + postID + ", clientID=" + clientID
				+ ", content=" + content + ", time=" + time + ", userName="
				+ userName + ", imageCount=" + imageCount + ", filename="
				+ filename + ", url=" + url + "]";
	}

}
