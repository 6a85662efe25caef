/*
 * Walks the password reset screen against SchoolServer: the SMS code request, a mismatch check, a
 * successful reset, and the phone field's re-enabling after the code countdown. The first test
 * reads the code from the server's record instead of a real SMS. It restores the user's password
 * in a finally block, because that record is shared with every other test that logs in with
 * 13900139001.
 */
package com.gardenor.ptacjyp.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	@Test
	public void sendsTheSmsCodeAndSetsTheNewPassword() throws Exception {
		TestSupport.servers();
		final String mobile = "13900139001";
		final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		try {
			((EditText) find.findViewById(R.id.et_find_pw_phone)).setText(mobile);
			find.findViewById(R.id.btn_get_verification_code).performClick();
			TestSupport.waitFor("the SMS code", new Callable<Boolean>() {
				public Boolean call() {
					return "验证码已发送至您的手机".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// The server keeps the last code it sent for the number; null here would mean no code
			// was issued.
			String code = SchoolServer.get().smsCode(mobile);
			assertNotNull(code);

			((EditText) find.findViewById(R.id.et_find_pw_verification_code)).setText(code);
			((EditText) find.findViewById(R.id.et_find_paw_first)).setText("xyz789");
			((EditText) find.findViewById(R.id.et_find_paw_again)).setText("xyz788");
			find.findViewById(R.id.btn_find_submit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The two new passwords differ by one character, so the check must fail locally with a
			// toast.
			assertEquals("两次密码输入不统一", ShadowToast.getTextOfLatestToast());

			((EditText) find.findViewById(R.id.et_find_paw_again)).setText("xyz789");
			find.findViewById(R.id.btn_find_submit).performClick();
			// The successful reset is asynchronous; the screen finishing marks its end.
			TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
				public Boolean call() {
					return find.isFinishing();
				}
			});
			assertEquals("xyz789", SchoolServer.get().user(mobile).get("password").getAsString());
		} finally {
			// Puts back abc123 even when an assertion failed, so later tests can still log in with
			// it.
			SchoolServer.get().user(mobile).addProperty("password", "abc123");
		}
	}

	@Test
	public void thePhoneFieldTakesTouchesAgainAfterTheCountdown() throws Exception {
		TestSupport.servers();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		EditText phone = (EditText) find.findViewById(R.id.et_find_pw_phone);
		phone.setText("13900139001");
		find.findViewById(R.id.btn_get_verification_code).performClick();
		// Runs 61 seconds of main-looper time, enough for the countdown started by the code button
		// to end and unlock the phone field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(phone.isEnabled());
		assertTrue(phone.isFocusableInTouchMode());
	}
}
