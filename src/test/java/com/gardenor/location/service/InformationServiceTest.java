package com.gardenor.location.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.gardenor.location.db.DBManager;
import com.gardenor.location.entity.CustodyLog;
import com.gardenor.location.entity.Termina;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.login.LoginActivityNew;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.gardenor.ptacjyp.module.map.CardAccount;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** InformationService: polls heart, keeps the card's news in location.db and notifies it. */
@RunWith(RobolectricTestRunner.class)
public class InformationServiceTest {

	@Before
	public void setUp() {
		TestSupport.servers();
		CardAccount.loggedIn();
	}

	/** Logs in on the login screen; true once InformationService has been started. */
	private static boolean loginStartsThePolling(String account) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_account)).setText(account);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login_submit).performClick();
		final boolean[] started = new boolean[1];
		// the login ends with the card's polling started, or with the screen to bind a card
		TestSupport.waitFor("the login's outcome", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
					started[0] |= InformationService.class.getName().equals(i.getComponent().getClassName());
				}
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if ("android.intent.action.eputaijyp.UserBangedState".equals(i.getAction())) {
						return true;
					}
				}
				return started[0];
			}
		});
		return started[0];
	}

	@Test
	public void onlyAParentWithACardStartsThePollingOnLogin() throws Exception {
		AccountPerference ap = new AccountPerference();
		ap.load();
		ap.terminalid = "";
		ap.commit();
		assertTrue(loginStartsThePolling("13800138001"));
		ap.load();
		assertEquals(CardAccount.TERMINALID, ap.terminalid);
		assertEquals(false, loginStartsThePolling("13800138002"));
	}

	@Test
	public void theHeartbeatStoresAndNotifiesTheCardsNewsOnce() throws Exception {
		synchronized (CardAccount.server()) {
			JsonObject news = CardAccount.card().getAsJsonObject("news");
			news.add("ischager", JsonParser.parseString("[{\"ischager\":true,\"time\":\"2025-12-17 07:10:00\"}]").getAsJsonArray());
			news.add("islowbat", new JsonArray());
			// an SOS at the card's place (WGS-84), which on the map lies at the civic centre
			news.add("sosmsg", JsonParser.parseString("[{\"origilat\":22545900,\"origilng\":114052900,\"pushdesc\":\"李明在公交站求救\","
					+ "\"time\":\"2025-12-17 07:40:00\"}]").getAsJsonArray());
			news.add("pushfencing", JsonParser.parseString("[{\"origilat\":23129100,\"origilng\":113327000,\"fencingid\":\"801\","
					+ "\"fencingname\":\"家\",\"notice\":2,\"pushdesc\":\"李明离开了安全岛：家\",\"time\":\"2025-12-17 07:30:00\"}]").getAsJsonArray());
		}
		final Application app = RuntimeEnvironment.getApplication();
		int before = CardAccount.server().received("heart").size();
		ServiceController<InformationService> service = Robolectric.buildService(InformationService.class,
				new Intent(app, InformationService.class)).create().startCommand(0, 1);
		TestSupport.waitFor("the custody log", new Callable<Boolean>() {
			public Boolean call() {
				return DBManager.getInstance(app).getCustodyLogFromDB(true, CardAccount.TERMINALID).size() >= 3;
			}
		});
		assertTrue(CardAccount.server().received("heart").size() > before);
		assertEquals(CardAccount.USERID, CardAccount.server().last("heart").get("userid").getAsString());
		List<CustodyLog> log = DBManager.getInstance(app).getCustodyLogFromDB(true, CardAccount.TERMINALID);
		String all = "";
		for (CustodyLog l : log) {
			all += l.getContent() + "|";
		}
		assertTrue(all, all.contains("李明的设备正在充电") && all.contains("李明的设备离开家") && all.contains("李明发出了SOS紧急求救"));
		// each item is notified, the SOS with its place's address, and a tap opens the card's message center
		final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TestSupport.waitFor("the SOS's address", new Callable<Boolean>() {
			public Boolean call() {
				return nm.getAllNotifications().size() == 3;
			}
		});
		String texts = "";
		for (Notification n : nm.getAllNotifications()) {
			texts += n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|";
		}
		assertTrue(texts, texts.contains("李明的设备正在充电|") && texts.contains("李明的设备离开家|")
				&& texts.contains("李明在广东省深圳市福田区福中三路市民中心地址紧急呼叫你|"));
		nm.getAllNotifications().get(0).contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(SendInfoActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(CardAccount.TERMINALID, ((Termina) tap.getSerializableExtra("termina")).getTerminalid());
		// the next heartbeat brings the same news neither as a notification nor as a custody row
		shadowOf(app).clearBroadcastIntents();
		service.startCommand(0, 2);
		TestSupport.waitFor("the next heartbeat's answer", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(app).getBroadcastIntents().isEmpty();
			}
		});
		assertEquals(3, nm.getAllNotifications().size());
		assertEquals(log.size(), DBManager.getInstance(app).getCustodyLogFromDB(true, CardAccount.TERMINALID).size());
		service.destroy();
	}
}
