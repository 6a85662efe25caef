package com.arrownock.push;

import com.arrownock.exception.ArrownockException;

/**
 * Stand-in for the Arrownock SDK's push callback base (com.arrownock.push.AnPushCallbackAdapter):
 * every event does nothing until a subclass overrides it. AnPush calls these on the main looper.
 */
public class AnPushCallbackAdapter {

	public void register(boolean err, String anid, ArrownockException exception) {
	}

	public void unregister(boolean err, ArrownockException exception) {
	}

	public void statusChanged(AnPushStatus currentStatus, ArrownockException exception) {
	}

	public void setMute(boolean err, ArrownockException exception) {
	}

	public void setScheduledMute(boolean err, ArrownockException exception) {
	}

	public void clearMute(boolean err, ArrownockException exception) {
	}

	public void setSilentPeriod(boolean err, ArrownockException exception) {
	}

	public void clearSilentPeriod(boolean err, ArrownockException exception) {
	}
}
