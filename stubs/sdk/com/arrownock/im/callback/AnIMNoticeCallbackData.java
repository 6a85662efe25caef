package com.arrownock.im.callback;

import java.util.Map;

/** Stand-in for the Arrownock SDK's notice event (com.arrownock.im.callback.AnIMNoticeCallbackData); the stand-in service sends none. */
public class AnIMNoticeCallbackData {

	private final Map<String, String> mCustomData;

	public AnIMNoticeCallbackData(Map<String, String> customData) {
		mCustomData = customData;
	}

	public Map<String, String> getCustomData() {
		return mCustomData;
	}
}
