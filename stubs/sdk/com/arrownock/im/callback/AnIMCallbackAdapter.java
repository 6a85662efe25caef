package com.arrownock.im.callback;

/**
 * Stand-in for the Arrownock SDK's IM callback base (com.arrownock.im.callback.AnIMCallbackAdapter):
 * every event does nothing until a subclass overrides it. AnIM calls these on the main looper.
 */
public class AnIMCallbackAdapter {

	public void statusUpdate(AnIMStatusUpdateCallbackData data) {
	}

	public void messageSent(AnIMMessageSentCallbackData data) {
	}

	public void receivedMessage(AnIMMessageCallbackData data) {
	}

	public void receivedBinary(AnIMBinaryCallbackData data) {
	}

	public void receivedNotice(AnIMNoticeCallbackData data) {
	}

	public void receivedReceiveACK(AnIMReceiveACKCallbackData data) {
	}
}
