// Stand-in for the error of AMap's location results (what getAMapException() gives): its code, 0 when all went well.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
