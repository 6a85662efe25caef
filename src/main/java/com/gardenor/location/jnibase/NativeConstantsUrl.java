/*
 * Declares native accessors for the server address, normal port and image port, loading the
 * GardenorLocation library on class initialization.
 */
package com.gardenor.location.jnibase;

/**
 * 从本地库获取服务器地址和端口
 */
public class NativeConstantsUrl{
	
	public static native String getIpAddress();
	public static native int getNormalPort();
	public static native int getImagePort();
	
	static {
		try {
			System.loadLibrary("GardenorLocation");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
}
