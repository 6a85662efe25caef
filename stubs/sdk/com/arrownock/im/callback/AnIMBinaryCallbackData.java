package com.arrownock.im.callback;

import com.arrownock.im.AnIMMessage;

import java.util.Map;
import java.util.Set;

/** Stand-in for the Arrownock SDK's received binary message (com.arrownock.im.callback.AnIMBinaryCallbackData); parties as for a text message. */
public class AnIMBinaryCallbackData extends AnIMMessage {

	public AnIMBinaryCallbackData(String msgId, String from, byte[] content, String fileType,
			Map<String, String> customData, Set<String> parties, long timestamp) {
		super(msgId, from, null, content, fileType, customData, parties, timestamp);
	}
}
