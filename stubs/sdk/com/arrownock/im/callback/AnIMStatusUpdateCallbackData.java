package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMStatus;

/** Stand-in for the Arrownock SDK's connection event (com.arrownock.im.callback.AnIMStatusUpdateCallbackData). */
public class AnIMStatusUpdateCallbackData {

	private final AnIMStatus mStatus;
	private final ArrownockException mException;

	public AnIMStatusUpdateCallbackData(AnIMStatus status, ArrownockException exception) {
		mStatus = status;
		mException = exception;
	}

	public AnIMStatus getStatus() {
		return mStatus;
	}

	public ArrownockException getException() {
		return mException;
	}
}
