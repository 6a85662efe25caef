package com.arrownock.push;

/** Stand-in for the Arrownock SDK's push status (com.arrownock.push.AnPushStatus). */
public enum AnPushStatus {
	ENABLE, DISABLE
}
