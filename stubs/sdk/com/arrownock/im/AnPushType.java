package com.arrownock.im;

/** Stand-in for the Arrownock SDK's push type used by AnIM.bindAnPushService (com.arrownock.im.AnPushType). */
public enum AnPushType {
	AnPushTypeAndroid
}
