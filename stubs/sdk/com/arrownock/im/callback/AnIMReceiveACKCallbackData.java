package com.arrownock.im.callback;

/** Stand-in for the Arrownock SDK's receipt event (com.arrownock.im.callback.AnIMReceiveACKCallbackData); the app asks for no receipts, so none is sent. */
public class AnIMReceiveACKCallbackData {

	private final String mMsgId;

	public AnIMReceiveACKCallbackData(String msgId) {
		mMsgId = msgId;
	}

	public String getMsgId() {
		return mMsgId;
	}
}
