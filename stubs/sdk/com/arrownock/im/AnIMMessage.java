package com.arrownock.im;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Arrownock SDK's stored IM message (com.arrownock.im.AnIMMessage), as
 * AnIM.getOfflineHistory hands it over: text messages have a message, binary ones a content and
 * a file type. The received-message events of AnIMCallbackAdapter carry the same fields.
 */
public class AnIMMessage {

	private final String mMsgId;
	private final String mFrom;
	private final String mMessage;
	private final byte[] mContent;
	private final String mFileType;
	private final Map<String, String> mCustomData;
	private final long mTimestamp;
	protected final Set<String> mParties;

	public AnIMMessage(String msgId, String from, String message, byte[] content, String fileType,
			Map<String, String> customData, long timestamp) {
		this(msgId, from, message, content, fileType, customData, null, timestamp);
	}

	protected AnIMMessage(String msgId, String from, String message, byte[] content,
			String fileType, Map<String, String> customData, Set<String> parties, long timestamp) {
		mParties = parties;
		mMsgId = msgId;
		mFrom = from;
		mMessage = message;
		mContent = content;
		mFileType = fileType;
		mCustomData = customData;
		mTimestamp = timestamp;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getMessage() {
		return mMessage;
	}

	public byte[] getContent() {
		return mContent;
	}

	public String getFileType() {
		return mFileType;
	}

	public Map<String, String> getCustomData() {
		return mCustomData;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
}
