package jk.im.util.entity;

import java.io.Serializable;

/**
 * 上传文件接口(upImg.do)的返回结果
 */
@SuppressWarnings("serial")
public class JSUploadResultEntity implements Serializable {

	private String msgCode;

	private String fileName;

	/**
	 * 文件的访问地址
	 */
	private String FeedbackType;

	public String getMsgCode() {
		return msgCode;
	}

	public String getFeedbackType() {
		return FeedbackType;
	}
}
