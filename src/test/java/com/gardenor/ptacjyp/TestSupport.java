package com.gardenor.ptacjyp;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.gardenor.ptacjyp.netmanager.LoginNetManager;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** What the tests share: the stand-in servers, and idling the main looper while workers run. */
public class TestSupport {

	/** Starts the stand-in servers (once) and points the app's setting at them. */
	public static void servers() {
		StandIns.start();
	}

	/** The stored preferences of the account logged in now. */
	public static AccountPerference saved() {
		AccountPerference prefs = new AccountPerference();
		prefs.account = MyApplication.getInstance().mAccount;
		prefs.load();
		return prefs;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in as the launcher does with a saved account: LoginNetManager's login, then on
	 * ONLINE the logged-in state and the contacts. Says the state it ended in: ONLINE, ERROR
	 * (wrong password) or NO_BANG (a parent whose student has no card).
	 */
	public static String login(String account, String password) throws Exception {
		servers();
		final Context app = RuntimeEnvironment.getApplication();
		final String[] state = new String[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("user_banged_state")) {
					state[0] = intent.getStringExtra("user_banged_state");
				} else if (!"OFFLINE".equals(intent.getStringExtra("user_state"))) {
					state[0] = intent.getStringExtra("user_state");
				}
			}
		};
		IntentFilter filter = new IntentFilter("android.intent.action.eputaijyp.UserState");
		filter.addAction("android.intent.action.eputaijyp.UserBangedState");
		app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		try {
			// as every screen does on creation
			MyApplication.getInstanceToInitIm(app);
			LoginNetManager manager = new LoginNetManager();
			manager.setShowDialog(false);
			manager.toChackLogin(account, password, app);
			waitFor("the login of " + account, new Callable<Boolean>() {
				public Boolean call() {
					return state[0] != null;
				}
			});
			if ("ONLINE".equals(state[0])) {
				manager.handleJkLogin(true);
				manager.initContacterData(app);
				final MyApplication application = MyApplication.getInstance();
				waitFor("the contacts of " + account, new Callable<Boolean>() {
					public Boolean call() {
						return !application.mGroups.isEmpty();
					}
				});
			}
			return state[0];
		} finally {
			app.unregisterReceiver(receiver);
		}
	}
}
