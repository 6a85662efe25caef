package jk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.arrownock.im.AnIM;
import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.login.LoginActivityNew;
import com.gardenor.ptacjyp.netmanager.LoginNetManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ImServer;

/** Test helper: a seed user logs in on the login screen and the contacts load as the launcher loads them. */
public class ImLogin {

	public static final String PARENT = "13800138001";
	public static final String PARENT_CLIENT = "client13800138001";
	public static final String TEACHER = "13900139001";
	public static final String TEACHER_CLIENT = "client13900139001";
	public static final String TEACHER2_CLIENT = "client13900139002";
	public static final String GROUP = "group_class601";

	/** Ends the IM session this process may still hold from an earlier test, so the next login starts offline. */
	public static void offline(String clientId) throws Exception {
		TestSupport.servers();
		new AnIM(RuntimeEnvironment.getApplication()).disconnect();
		final String id = clientId;
		TestSupport.waitFor("offline", new Callable<Boolean>() {
			public Boolean call() {
				return !ImServer.isOnline(id);
			}
		});
	}

	/** customData of a message as the app sends it. */
	public static Map<String, String> custom(String roomType, String chatType) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("roomType", roomType);
		data.put("chatType", chatType);
		return data;
	}

	/** Logs the account in through LoginActivityNew and waits until IM is online. */
	public static MyApplication login(final String account) throws Exception {
		loginScreen(null, account);
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Taps the main screen's 登录 in the menu, logs in there and hands the login screen's result back. */
	public static MyApplication fromMenu(MainActivity main, String account) throws Exception {
		main.findViewById(R.id.btnToLogin).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivityNew.class.getName(), intent.getComponent().getClassName());
		LoginActivityNew login = loginScreen(intent, account);
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static LoginActivityNew loginScreen(Intent intent, final String account) throws Exception {
		TestSupport.servers();
		ActivityController<LoginActivityNew> controller = Robolectric.buildActivity(LoginActivityNew.class, intent).setup();
		final LoginActivityNew login = controller.get();
		((EditText) login.findViewById(R.id.et_login_account)).setText(account);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login_submit).performClick();
		final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		TestSupport.waitFor("IM online", new Callable<Boolean>() {
			public Boolean call() {
				return ("client" + account).equals(app.mAnClientId) && app.mAnIm.isOnline()
						&& login.isFinishing();
			}
		});
		// the finished login screen goes away, as it would on a device
		controller.pause().stop().destroy();
		return login;
	}

	/** Logs in and loads the contacts (getContacts.do), as the launcher does once IM is online. */
	public static MyApplication loginWithContacts(String account) throws Exception {
		final MyApplication app = login(account);
		new LoginNetManager().initContacterData(app);
		TestSupport.waitFor("contacts", new Callable<Boolean>() {
			public Boolean call() {
				return !app.mContacters.isEmpty() && !app.mAllUsers.isEmpty();
			}
		});
		assertTrue(app.mGroups.size() > 0);
		return app;
	}
}
