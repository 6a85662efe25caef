package com.arrownock.exception;

/**
 * Stand-in for the Arrownock SDK's exception (com.arrownock.exception.ArrownockException), written
 * from the app's calls: a checked exception with an error code. Codes the stand-in SDK uses: 3101
 * unknown client id, 3102 the IM service cannot be reached, 3103 the connection dropped, 3104 not
 * connected, 3105 the same client id connected elsewhere (kicked).
 */
public class ArrownockException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public ArrownockException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
