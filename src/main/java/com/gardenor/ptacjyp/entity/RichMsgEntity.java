/*
 * Holds one rich message, mapped through dhroid's annotations to the table "im_rechmsg". It keeps
 * the content, images, document link, type and submit flag. It also keeps the logged-in account,
 * the conversation the message is saved under, the receive time, an unread count, the teacher's
 * name, id and avatar, the last message id and a homework state. Every column except the Long key
 * and the int unread count is a String, so flags such as is_submit and times such as receiveTime
 * are held as text. The fields are public and also reachable through getters and setters, and
 * toString prints each instance field.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 富文本 实体类
 */
@SuppressWarnings("serial")
@Entity(table = "im_rechmsg")
public class RichMsgEntity implements Serializable {

	@NoColumn
	public static final long serialVersionUID = 1;

	/**
	 * The explicit no-argument constructor sets nothing, so every field starts null except
	 * unReadCount, which starts at 0.
	 */
	public RichMsgEntity() {

	}

	/**
	 * The primary key is a boxed Long, so it reads null until it is assigned.
	 */
	@Column(pk = true)
	public Long id;

	/**
	 * content 内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * img_url 图片
	 */
	@Column(name = "img_url")
	public String img_url;

	/**
	 * is_submit 是否评论
	 */
	@Column(name = "is_submit")
	public String is_submit;

	/**
	 * title 标题
	 */
	@Column(name = "title")
	public String title;

	/**
	 *  doc_url 文档路径
	 */
	@Column(name = "doc_url")
	public String doc_url;

	/**
	 * type 类型
	 */
	@Column(name = "type")
	public String type;

	/**
	 * small_img_url 头像
	 */
	@Column(name = "small_img_url")
	public String small_img_url;
	
	/**
	 * anClientId 当前登录账户
	 */
	@Column(name = "anClientId")
	public String anClientId;
	
	/**
	 * 将消息保存在那个当前消息中
	 */
	@Column(name = "currentClientId")
	public String currentClientId;
	
	
	/**
	 * 接收时间
	 */
	@Column(name = "receiveTime")
	public String receiveTime;
	
	/**
	 * This is the only numeric column besides the key. As a primitive int it reads 0 when never
	 * set.
	 */
	@Column(name = "unReadCount")
	public int unReadCount;
	
	/**
	 * 老师名字
	 */
	@Column(name = "teacherName")
	public String teacherName;
	
	/**
	 * 老师id
	 */
	@Column(name = "teacherId")
	public String teacherId;
	
	/**
	 * 老师头像
	 */
	@Column(name = "teacherHead")
	public String teacherHead;
	
	/**
	 * 老师消息最后一个id
	 */
	@Column(name = "lastMessageId")
	public String lastMessageId;
	
	
	/**
	 * 作业成绩类型
	 */
	@Column(name = "homeworkStateType")
	public String homeworkStateType;
	
	

	public String getHomeworkStateType() {
		return homeworkStateType;
	}

	public void setHomeworkStateType(String homeworkStateType) {
		this.homeworkStateType = homeworkStateType;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	/**
	 * receiveTime is kept as a String, so its format is whatever the caller stores.
	 */
	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	/**
	 * currentClientId names the conversation the message is filed under, separate from anClientId,
	 * the logged-in account, so both have to be set to place a message.
	 */
	public String getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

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

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getIs_submit() {
		return is_submit;
	}

	public void setIs_submit(String is_submit) {
		this.is_submit = is_submit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDoc_url() {
		return doc_url;
	}

	public void setDoc_url(String doc_url) {
		this.doc_url = doc_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSmall_img_url() {
		return small_img_url;
	}

	public void setSmall_img_url(String small_img_url) {
		this.small_img_url = small_img_url;
	}

	public String getAnClientId() {
		return anClientId;
	}

	public void setAnClientId(String anClientId) {
		this.anClientId = anClientId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherHead() {
		return teacherHead;
	}

	public void setTeacherHead(String teacherHead) {
		this.teacherHead = teacherHead;
	}

	
	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	@Override
	public String toString() {
		// Concatenation prints every null String field as "null".
		return "RichMsgEntity [id=" + id + ", content=" + content
				+ ", img_url=" + img_url + ", is_submit=" + is_submit
				+ ", title=" + title + ", doc_url=" + doc_url + ", type="
				+ type + ", small_img_url=" + small_img_url + ", anClientId="
				+ anClientId + ", currentClientId=" + currentClientId
				+ ", receiveTime=" + receiveTime + ", unReadCount="
				+ unReadCount + ", teacherName=" + teacherName + ", teacherId="
				+ teacherId + ", teacherHead=" + teacherHead + ", lastMessageId="
				+ lastMessageId + ", homeworkStateType=" + homeworkStateType
				+ "]";
	}

	

}
