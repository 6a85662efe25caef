package jk.im.receiver.entity;

import java.io.Serializable;

/**
 * 推送消息实体类
 */
@SuppressWarnings("serial")
public class PushEntity implements Serializable {

	/**
	 * 推送的通知栏内容
	 */
	private JKAndroidEntity android;

	/**
	 * 聊天消息的推送才有
	 */
	private String msg_type;

	/**
	 * 聊天消息的发送者
	 */
	private String from;

	/**
	 * 推送类型 notice/homework/info/announce/check_account/gardenor
	 */
	private String type;

	/**
	 * 创建时间(毫秒)
	 */
	private String createTime;

	public JKAndroidEntity getAndroid() {
		return android;
	}

	public void setAndroid(JKAndroidEntity android) {
		this.android = android;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "PushEntity [android=" + android + ", msg_type=" + msg_type
				+ ", from=" + from + ", type=" + type + ", createTime="
				+ createTime + "]";
	}
}
