package com.arrownock.im.callback;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Arrownock SDK's received text message
 * (com.arrownock.im.callback.AnIMMessageCallbackData). For a one-to-one message the parties are
 * {from, to}; for a message to a set they are the sender and every recipient.
 */
public class AnIMMessageCallbackData {

	private final String mMsgId;
	private final String mFrom;
	private final String mMessage;
	private final Map<String, String> mCustomData;
	private final Set<String> mParties;
	private final long mTimestamp;

	public AnIMMessageCallbackData(String msgId, String from, String message,
			Map<String, String> customData, Set<String> parties, long timestamp) {
		mMsgId = msgId;
		mFrom = from;
		mMessage = message;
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

	public String getMessage() {
		return mMessage;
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
