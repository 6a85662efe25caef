package com.arrownock.im.callback;

import java.util.Map;
import java.util.Set;

/** Stand-in for the Arrownock SDK's received binary message (com.arrownock.im.callback.AnIMBinaryCallbackData). */
public class AnIMBinaryCallbackData {

	private final String mMsgId;
	private final String mFrom;
	private final byte[] mContent;
	private final String mFileType;
	private final Map<String, String> mCustomData;
	private final Set<String> mParties;
	private final long mTimestamp;

	public AnIMBinaryCallbackData(String msgId, String from, byte[] content, String fileType,
			Map<String, String> customData, Set<String> parties, long timestamp) {
		mMsgId = msgId;
		mFrom = from;
		mContent = content;
		mFileType = fileType;
		mCustomData = customData;
		mParties = parties;
		mTimestamp = timestamp;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public String getFrom() {
		return mFrom;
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

	public Set<String> getParties() {
		return mParties;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
}
