/*
 * Drives LoginActivityNew through submit(): it types the two fields, taps the button, idles the
 * main looper and returns the latest toast. Checks done on the device toast at once, while server
 * answers arrive later, so those tests wait with TestSupport.waitFor. The tests cover refused
 * input, a wrong password, a good login with its saved account and card position request, and a
 * parent with no card. The server's request counts are read before acting because its records
 * persist between tests.
 */
package com.gardenor.ptacjyp.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.module.banding.BandingStuCardActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LocationServer;
import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

	private LoginActivityNew mLogin;

	@Before
	public void setUp() {
		TestSupport.servers();
		// Each test gets a fresh login screen after the servers are prepared.
		mLogin = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
	}

	/** Types account and password, taps 登录 and says what the screen toasts. */
	private String submit(String account, String password) {
		((EditText) mLogin.findViewById(R.id.et_login_account)).setText(account);
		((EditText) mLogin.findViewById(R.id.et_login_pwd)).setText(password);
		mLogin.findViewById(R.id.btn_login_submit).performClick();
		// Idling runs the click's posted work, so any local validation toast is already shown when
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refusesEmptyShortNonMobileAccountsAndBadPasswordForms() {
		int logins = SchoolServer.get().received("appuser/login.do").size();
		assertEquals("账号不能为空,请输入账号!", submit("", "abc123"));
		// Ten digits: one short of a mobile number.
		assertEquals("账号必须为11位有效手机号", submit("1380013800", "abc123"));
		// Eleven digits, but a leading 2 is not a mobile number.
		assertEquals("账号必须为有效手机号", submit("23800138001", "abc123"));
		assertEquals("密码不能为空,请输入正确密码", submit("13800138001", ""));
		// The underscore breaks the letters-or-digits rule even though the length is fine.
		assertEquals("密码只能是字母或数字的组合", submit("13800138001", "abc_123"));
		// Five characters, one short of the 6 to 20 range.
		assertEquals("密码长度必须为6~20", submit("13800138001", "abc12"));
		// No request reached the server, so every refusal above happened on the device.
		assertEquals(logins, SchoolServer.get().received("appuser/login.do").size());
	}

	@Test
	public void saysSoForAWrongPassword() throws Exception {
		submit("13800138001", "abc999");
		TestSupport.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server recorded the typed password, proving the wrong-password answer came from it.
		assertEquals("abc999", SchoolServer.get().last("appuser/login.do").get("pass"));
		// the password travels in the body, never in the URL
		assertEquals("POST", SchoolServer.get().last("appuser/login.do").get("method"));
		assertFalse(mLogin.isFinishing());
	}

	@Test
	public void logsInWithTheRightPassword() throws Exception {
		submit("13800138001", "abc123");
		TestSupport.waitFor("the login screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return mLogin.isFinishing();
			}
		});
		// The screen finishes with RESULT_OK so whoever started it can tell the login worked.
		assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
		AccountPerference account = new AccountPerference();
		account.load();
		assertTrue(account.isLoginSuccess);
		assertEquals("13800138001", account.account);
		// The parent id saved for 13800138001 is 2001, the same id the information list sends.
		assertEquals("2001", account.parentid);
		// the card's position is asked for with the ids this login brought
		final JsonObject user = SchoolServer.get().user("13800138001");
		// The card position request follows the login asynchronously and must use the adUserkey
		// and adTerminalid of this user's server record.
		TestSupport.waitFor("the card position request", new Callable<Boolean>() {
			public Boolean call() {
				JsonObject last = LocationServer.get().last("location");
				return last != null && user.get("adUserkey").getAsString().equals(last.get("userkey").getAsString());
			}
		});
		assertEquals(user.get("adTerminalid").getAsString(), LocationServer.get().last("location").get("terminalid").getAsString());

		// the next login screen offers the account it saved
		LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
		// A new login screen fills the account field from what the good login saved.
		assertEquals("13800138001", ((EditText) again.findViewById(R.id.et_login_account)).getText().toString());
	}

	@Test
	public void sendsAParentWithoutCardToTheBindingScreen() throws Exception {
		submit("13800138002", "abc123");
		TestSupport.waitFor("the binding screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(mLogin).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(BandingStuCardActivity.class.getName(), next.getComponent().getClassName());
		// The binding screen receives the typed account and password in the user_info_entity
		// extra.
		UserEntity user = (UserEntity) next.getSerializableExtra("user_info_entity");
		assertEquals("13800138002", user.getmLoginAccount());
		assertEquals("abc123", user.mLoginPwd);
		// the login's progress dialog is gone
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
