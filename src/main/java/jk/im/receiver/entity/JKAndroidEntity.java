package jk.im.receiver.entity;

import java.io.Serializable;

/**
 * 推送内容中的 android 部分:通知栏的标题与内容
 */
@SuppressWarnings("serial")
public class JKAndroidEntity implements Serializable {

	private String alert;

	private String title;

	public String getAlert() {
		return alert;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "JKAndroidEntity [alert=" + alert + ", title=" + title + "]";
	}
}
