package jk.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.arrownock.im.AnIMStatus;
import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.error.DialogAccountKickActivity;
import com.gardenor.ptacjyp.module.setting.SettingeActivity;

import java.util.concurrent.Callable;

import jk.im.ImLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ImServer;

/** J1: the IM session of a logged-in parent: connect, kicked by a second login, reconnect, logout. */
@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void connectKickReconnectLogout() throws Exception {
		final MyApplication app = ImLogin.login(ImLogin.PARENT);
		assertTrue(ImServer.isOnline(ImLogin.PARENT_CLIENT));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// the same account logs in elsewhere: this session is kicked and the kick dialog opens
		ImServer.Client other = ImServer.connect(ImLogin.PARENT_CLIENT);
		TestSupport.waitFor("kick dialog", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && DialogAccountKickActivity.class.getName()
						.equals(next.getComponent().getClassName());
			}
		});
		assertEquals(AnIMStatus.OFFLINE, app.mAnIm.getCurrentStatus());

		// the app connects again when asked (as after a failed send): the other session goes
		app.initChatConnect();
		TestSupport.waitFor("reconnected", new Callable<Boolean>() {
			public Boolean call() {
				return app.mAnIm.isOnline();
			}
		});
		assertTrue(other.isKicked());

		// logout in the settings
		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		settings.findViewById(R.id.btn_setting_logout).performClick();
		TestSupport.waitFor("offline", new Callable<Boolean>() {
			public Boolean call() {
				return !ImServer.isOnline(ImLogin.PARENT_CLIENT);
			}
		});
		assertFalse(app.mAnIm.isOnline());
	}
}
