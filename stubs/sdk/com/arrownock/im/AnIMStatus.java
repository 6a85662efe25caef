package com.arrownock.im;

/** Stand-in for the Arrownock SDK's IM connection status (com.arrownock.im.AnIMStatus). */
public enum AnIMStatus {
	ONLINE, OFFLINE
}
