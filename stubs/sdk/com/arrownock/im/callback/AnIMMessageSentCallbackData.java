package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;

/**
 * Stand-in for the Arrownock SDK's send acknowledgement
 * (com.arrownock.im.callback.AnIMMessageSentCallbackData): the id AnIM.send* returned, the
 * service's timestamp, and an exception when the message could not be sent.
 */
public class AnIMMessageSentCallbackData {

	private final String mMsgId;
	private final long mTimestamp;
	private final ArrownockException mException;

	public AnIMMessageSentCallbackData(String msgId, long timestamp, ArrownockException exception) {
		mMsgId = msgId;
		mTimestamp = timestamp;
		mException = exception;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public boolean isError() {
		return mException != null;
	}

	public ArrownockException getException() {
		return mException;
	}
}
