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

	public String getMsg_type() {
		return msg_type;
	}

	public String getFrom() {
		return from;
	}

	public String getType() {
		return type;
	}

	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "PushEntity [android=" + android + ", msg_type=" + msg_type
				+ ", from=" + from + ", type=" + type + ", createTime="
				+ createTime + "]";
	}
}
