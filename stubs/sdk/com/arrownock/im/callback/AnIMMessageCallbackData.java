package com.arrownock.im.callback;

import com.arrownock.im.AnIMMessage;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Arrownock SDK's received text message
 * (com.arrownock.im.callback.AnIMMessageCallbackData). For a one-to-one message the parties are
 * {from, to}; for a message to a set they are the sender and every recipient.
 */
public class AnIMMessageCallbackData extends AnIMMessage {

	public AnIMMessageCallbackData(String msgId, String from, String message,
			Map<String, String> customData, Set<String> parties, long timestamp) {
		super(msgId, from, message, null, null, customData, parties, timestamp);
	}

	public Set<String> getParties() {
		return mParties;
	}
}
