package com.arrownock.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Arrownock SDK's push receiver (com.arrownock.push.PushBroadcastReceiver). AnPush
 * sends every push that reaches the device as a broadcast with the action {@link AnPush#ACTION_PUSH}
 * to the app's own package; the app declares its subclass in the manifest with that action. The
 * payload (extra "payload", JSON text) becomes a JSONObject for showNotification.
 */
public abstract class PushBroadcastReceiver extends BroadcastReceiver {

	protected static final String LOG_TAG = "PushBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		JSONObject payload = null;
		String text = intent.getStringExtra(AnPush.EXTRA_PAYLOAD);
		if (text != null) {
			try {
				payload = new JSONObject(text);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "push payload is not JSON: " + text);
			}
		}
		showNotification(context, payload, intent.getIntExtra(AnPush.EXTRA_NOTIFICATION_ID, 0));
	}

	/** The app's presentation of a push; the base shows nothing. */
	public void showNotification(Context context, JSONObject payload, int notificationId) {
	}
}
