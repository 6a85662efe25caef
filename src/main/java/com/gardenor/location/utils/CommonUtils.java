/*
 * Static helpers that send a text message, map a device-type key to a display label and count
 * unread rows through a content provider; the private constructor prevents instances.
 */
package com.gardenor.location.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

public class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * Sends msg to number through the default SmsManager with no service-center override; the send
	 * result comes back as a broadcast with action "action_delete_message", and no delivery report
	 * is asked for.
	 */
	public static void sendMsg(Context context, String msg, String number) {

		Intent intent = new Intent("action_delete_message");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(number, null, msg, pi, null);
	}

	/**
	 * Keys 1 to 4 each pick a fixed label; any other key, including 0 or a negative, keeps the
	 * default assigned first.
	 */
	public static String getMachineName(int key){

		String name = "\u7ec8\u7aef";
		switch(key){
			case 1: name = "\u5b66\u751f\u5361";
				break;
			case 2: name = "\u624b\u8868";
				break;
			case 3: name = "\u7269\u6d41\u8ddf\u8e2a\u5668";
				break;
			case 4: name = "\u5ba0\u7269\u8ddf\u8e2a\u5668";
				break;
		}
		return name;
	}


	public static String getName(String terminalid) {
		return "";
	}

	public static String idToName(String terminalid) {
		return "";
	}

	public static String getUserTerminalId(String terminalid) {
		return "";
	}

	public static int userterminalidToGender(String userterminalid) {
		return 0;
	}

	public static String imeiToName(String imei) {
		return imei;
	}

	/**
	 * Counts rows with isread = 0 for this terminal and user, fetching only _id; a null cursor
	 * yields 0, and the cursor is closed once counted.
	 */
	public static int getMsgCount(Context context, String terminalid, Uri uri, String userid) {
		int msgCount = 0;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(uri, new String[] { "_id" }, "terminalid = ? and userid = ? and isread = 0", new String[] { terminalid, userid }, null);
		if (cursor != null) {

			msgCount = cursor.getCount();
			cursor.close();
		}

		return msgCount;

	}
}
