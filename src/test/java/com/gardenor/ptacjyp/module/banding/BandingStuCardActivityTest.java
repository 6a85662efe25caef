/*
 * Runs the card-binding screen for a parent account that starts without a card. The screen gets a
 * UserEntity parsed from the school server's record, an SMS code is requested and typed in from
 * LocationServer, and submit runs the rest of the flow. The test then checks the terminal on
 * LocationServer and its owners, the school server's record, the saved preferences, and that no
 * broadcast reported the user offline. tearDown sets adType back to 0 on the server's user record,
 * so later tests see the parent unbound.
 */
package com.gardenor.ptacjyp.module.banding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.LocationServer;
import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class BandingStuCardActivityTest {
	private static final String PARENT = "13800138002";
	private static final String IMEI = "868120000000002";

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@After
	public void tearDown() {
		// the school server's seed stays as other tests expect it: this parent has no card
		synchronized (SchoolServer.get()) {
			// The edit holds the server object's lock, so it does not interleave with other code
			// that locks the same object.
			SchoolServer.get().user(PARENT).addProperty("adType", "0");
		}
	}

	/** The parent without a card binds the child's: SMS code, register, login, add by IMEI, kept on the school server. */
	@Test
	public void bindingACardKeepsTheParentLoggedIn() throws Exception {
		// The entity is the school server's record with the login account and password added, and
		// is passed to the screen as its user_info_entity extra.
		final UserEntity user = new Gson().fromJson(SchoolServer.get().user(PARENT), UserEntity.class);
		user.mLoginAccount = PARENT;
		user.mLoginPwd = "abc123";
		// The application account is the same PARENT whose preferences are loaded at the end.
		MyApplication.getInstance().mAccount = PARENT;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandingStuCardActivity.class);
		intent.putExtra("user_info_entity", user);
		ActivityController<BandingStuCardActivity> controller = Robolectric.buildActivity(BandingStuCardActivity.class,
				intent).setup();
		final BandingStuCardActivity screen = controller.get();

		screen.findViewById(R.id.btn_getVaildcode).performClick();
		TestSupport.waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return LocationServer.get().smsCode(PARENT) != null;
			}
		});
		((EditText) screen.findViewById(R.id.et_input_vaildcode)).setText(LocationServer.get().smsCode(PARENT));
		screen.findViewById(R.id.btn_binding_stucard_submit).performClick();
		TestSupport.waitFor("the card bound and kept on the school server", new Callable<Boolean>() {
			public Boolean call() {
				// Done only when the screen is finishing, the keep request has reached the school
				// server and user.adType reads 1, whatever order these happen in.
				return screen.isFinishing() && SchoolServer.get().last("apphomework/getInfoKeep.do") != null
						&& "1".equals(user.adType);
			}
		});
		// The screen is taken down before the checks, so everything asserted below must already be
		// stored on the servers or in preferences.
		controller.pause().stop().destroy();

		// The terminal is looked up by the id user holds after binding, and it must carry the
		// fixed IMEI.
		JsonObject card = LocationServer.get().terminal(user.adTerminalid);
		assertNotNull(card);
		assertEquals(IMEI, card.get("imei").getAsString());
		boolean owned = false;
		for (JsonElement owner : card.getAsJsonArray("owners")) {
			// The flag is OR-ed over all owners, so any matching userid counts, wherever it sits
			// in the array.
			owned |= owner.getAsJsonObject().get("userid").getAsString().equals(user.adUserid);
		}
		assertTrue(owned);
		assertEquals(user.adTerminalid, SchoolServer.get().user(PARENT).get("adTerminalid").getAsString());
		AccountPerference prefs = new AccountPerference();
		prefs.account = PARENT;
		prefs.load();
		assertEquals("1", prefs.isBinding);
		assertEquals(user.adTerminalid, prefs.terminalid);
		assertEquals(user.adUserkey, prefs.userkey);
		// Any broadcast with user_state OFFLINE would mean the parent was logged out during
		// binding.
		for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("logged out", "OFFLINE".equals(sent.getStringExtra("user_state")));
		}
	}
}
