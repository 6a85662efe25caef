/*
 * Represents one chat message as a row of im_chat through dhroid's column annotations. One flat
 * record covers single and group chats and several payload kinds: text, voice or image paths, file
 * metadata and notice or homework fields. Every column except income is a string, including time,
 * which holds milliseconds. compareTo orders instances by time; it parses the string and treats
 * values that cannot be parsed as 0. The raw payload bytes are kept off the table.
 */
package jk.im.chat.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 聊天消息实体类
 */
@SuppressWarnings("serial")
@Entity(table = "im_chat")
public class ChatEntity implements Serializable, Comparable<ChatEntity> {

	/**
	 * NoColumn keeps the static serialization constant from becoming a column.
	 */
	@NoColumn
	public static final long serialVersionUID = 1L;

	/**
	 * Primary key of the row, separate from messageId.
	 */
	@Column(pk = true)
	public Long id;

	/**
	 * 消息id
	 */
	@Column(name = "messageId")
	public String messageId;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;

	/**
	 * 发送者anclientid
	 */
	@Column(name = "fromClientId")
	public String fromClientId;

	/**
	 * 单聊双方(排序后)
	 */
	@Column(name = "parties")
	public String parties;

	/**
	 * 群id
	 */
	@Column(name = "groupId")
	public String groupId;

	/**
	 * 消息类型 text/voice/image/file/notice/homework/apply_account
	 */
	@Column(name = "type")
	public String type;

	/**
	 * 消息内容
	 */
	@Column(name = "message")
	public String message;

	/**
	 * 时间(毫秒)
	 */
	@Column(name = "time")
	public String time;

	/**
	 * 状态 sending/sent/send_error/receive_error/received
	 */
	@Column(name = "status")
	public String status;

	/**
	 * 语音或图片的本地路径
	 */
	@Column(name = "voicePath")
	public String voicePath;

	/**
	 * 文件名
	 */
	@Column(name = "fileName")
	public String fileName;

	/**
	 * 文件地址
	 */
	@Column(name = "fileUrl")
	public String fileUrl;

	/**
	 * 缩略图地址
	 */
	@Column(name = "smallFileUrl")
	public String smallFileUrl;

	/**
	 * 文件大小
	 */
	@Column(name = "fileSize")
	public String fileSize;

	/**
	 * 真实姓名
	 */
	@Column(name = "realName")
	public String realName;

	/**
	 * 昵称
	 */
	@Column(name = "nickName")
	public String nickName;

	/**
	 * 通知或作业id
	 */
	@Column(name = "richId")
	public String richId;

	/**
	 * 标题
	 */
	@Column(name = "title")
	public String title;

	/**
	 * 内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 是否需交作业
	 */
	@Column(name = "isSubmit")
	public String isSubmit;

	/**
	 * 附件地址
	 */
	@Column(name = "docUrls")
	public String docUrls;

	/**
	 * 作业状态
	 */
	@Column(name = "homeworkStateType")
	public String homeworkStateType;

	/**
	 * 是否为收到的消息
	 */
	@Column(name = "income")
	public boolean income;

	/**
	 * 语音或图片的内容,只在发送时使用
	 */
	@NoColumn
	public byte[] binary;

	/**
	 * Plain accessors follow. nickName and homeworkStateType have only setters, and richId, title,
	 * content, isSubmit and docUrls only getters; income has only a setter and binary only a
	 * getter, so other access goes through the public fields.
	 */
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

	public String getFromClientId() {
		return fromClientId;
	}

	public void setFromClientId(String fromClientId) {
		this.fromClientId = fromClientId;
	}

	public String getParties() {
		return parties;
	}

	/**
	 * The setter stores the string as given and does no sorting, so callers must pass the pair
	 * already in sorted form.
	 */
	public void setParties(String parties) {
		this.parties = parties;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Must be a decimal count of milliseconds for compareTo to order it; any other value sorts as
	 * 0, ahead of every positive time.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Stored as given; nothing here checks it against the allowed status words.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getSmallFileUrl() {
		return smallFileUrl;
	}

	public void setSmallFileUrl(String smallFileUrl) {
		this.smallFileUrl = smallFileUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRichId() {
		return richId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public String getDocUrls() {
		return docUrls;
	}

	public void setHomeworkStateType(String homeworkStateType) {
		this.homeworkStateType = homeworkStateType;
	}

	public void setIncome(boolean income) {
		this.income = income;
	}

	public byte[] getBinary() {
		return binary;
	}

	/**
	 * 按时间先后排序
	 */
	@Override
	public int compareTo(ChatEntity another) {
		// Both times go through toLong, so a null or non-numeric time counts as 0. For example,
		// times 1700 and abc compare as 1700 against 0, and the 1700 message sorts after the other
		// one.
		long mine = toLong(time);
		long other = toLong(another.time);
		// Compares the values instead of subtracting them, so large millisecond gaps cannot
		// overflow the int result.
		return mine < other ? -1 : (mine == other ? 0 : 1);
	}

	/**
	 * Catches any exception, so both null (NumberFormatException) and text map to 0.
	 */
	private static long toLong(String time) {
		try {
			return Long.parseLong(time);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		// Prints identity, routing, type, message, time and status only; file, name and homework
		// fields are left out.
		return "ChatEntity [id=" + id + ", messageId=" + messageId
				+ ", currentClientId=" + currentClientId + ", fromClientId="
				+ fromClientId + ", parties=" + parties + ", groupId="
				+ groupId + ", type=" + type + ", message=" + message
				+ ", time=" + time + ", status=" + status + "]";
	}
}
