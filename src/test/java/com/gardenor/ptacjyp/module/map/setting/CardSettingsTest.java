/*
 * Drives the card-settings screens against the location server and checks what each screen sends
 * and what the server keeps. Each test seeds the card through CardAccount, builds a screen with
 * Robolectric, and edits or clicks its views. It then waits for the matching command in the
 * server's received log and checks the stored card or the success toast. Server replies arrive
 * asynchronously, so checks on screen text and on requests go through TestSupport.waitFor rather
 * than asserting at once. The last test calls NetUtils directly and only needs some message to
 * reach its handler.
 */
package com.gardenor.ptacjyp.module.map.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.location.bean.param.SetMonitorParams;
import com.gardenor.location.net.NetUtils;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.map.CardAccount;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card settings: the hub and its four screens against the location server. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingsTest {

	@Before
	public void setUp() {
		// Server setup comes before the login so that the account exists on the servers the
		// screens will contact.
		TestSupport.servers();
		CardAccount.loggedIn();
	}

	/**
	 * Waits for an exact text match rather than asserting once, because the screens fill their
	 * fields only after the server answers.
	 */
	private static void text(final TextView view, final String text) throws Exception {
		TestSupport.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/**
	 * The caller must read the command's count before the triggering click. Otherwise an earlier
	 * request of the same command would end the wait and its body would be returned instead.
	 */
	private static JsonObject received(final String cmd, final int before) throws Exception {
		TestSupport.waitFor(cmd, new Callable<Boolean>() {
			public Boolean call() {
				return CardAccount.server().received(cmd).size() > before;
			}
		});
		return CardAccount.server().last(cmd);
	}

	/**
	 * Flattens a number list into "idx:number" pairs joined by single spaces, e.g. two entries
	 * become "1:A 2:B". An empty array gives "", and an entry without "idx" or "phonenumber"
	 * throws.
	 */
	private static String numbers(JsonArray list) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			sb.append(o.get("idx").getAsInt()).append(':').append(o.get("phonenumber").getAsString()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theHubOpensEachScreenAndShowsTheChosenInterval() throws Exception {
		StudentCardSetting hub = Robolectric.buildActivity(StudentCardSetting.class).setup().get();
		hub.findViewById(R.id.setting_family_number).performClick();
		// getNextStartedActivity pops started intents in order, so each click is checked against
		// exactly the activity it launched.
		assertEquals(SettingFamilyAvtivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.binding_number).performClick();
		assertEquals(SettingBindingPhoneNumber.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.rl_setting_number).performClick();
		assertEquals(SettingPhoneNumberListActicity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// the upload interval: the screen sets it on the card and hands the choice back
		hub.findViewById(R.id.upload_time).performClick();
		// Only the upload screen is started for a result, so its intent sits in the for-result
		// queue and is kept to build that screen and to route the answer back.
		Intent upload = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(SettingUploadTimeActivity.class.getName(), upload.getComponent().getClassName());
		int before = CardAccount.server().received("setinterval").size();
		SettingUploadTimeActivity time = Robolectric.buildActivity(SettingUploadTimeActivity.class, upload).setup().get();
		time.findViewById(R.id.rl_setting_upload_two_minute).performClick();
		assertTrue(time.isFinishing());
		// The screen both sends setinterval and finishes itself on a single tap. The card's stored
		// interval is checked as well as the request.
		assertEquals(2, received("setinterval", before).get("interval").getAsInt());
		assertEquals(2, CardAccount.card().get("interval").getAsInt());
		// Handing the upload screen's result intent back to the hub is what makes the hub update
		// its label. Without this step the hub would never see the choice.
		shadowOf(hub).receiveResult(upload, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertEquals("2分钟", ((TextView) hub.findViewById(R.id.tv_upload_time)).getText().toString());
		// A freshly loaded AccountPerference proves the chosen label was persisted, not only
		// displayed.
		AccountPerference ap = new AccountPerference();
		ap.load();
		assertEquals("2分钟", ap.uploadTime);
	}

	@Test
	public void familyNumbersAreShownInTheirPlacesAndSavedFromOne() throws Exception {
		CardAccount.set("family", "[{\"idx\":1,\"phonename\":\"numOne\",\"phonenumber\":\"13800138001\"},"
				+ "{\"idx\":2,\"phonename\":\"numTwo\",\"phonenumber\":\"13600136001\"},"
				+ "{\"idx\":3,\"phonename\":\"numThree\",\"phonenumber\":\"13500135003\"}]");
		SettingFamilyAvtivity screen = Robolectric.buildActivity(SettingFamilyAvtivity.class).setup().get();
		EditText one = (EditText) screen.findViewById(R.id.act_edit_family_number_one);
		EditText two = (EditText) screen.findViewById(R.id.act_edit_family_number_two);
		EditText three = (EditText) screen.findViewById(R.id.act_edit_family_number_three);
		EditText four = (EditText) screen.findViewById(R.id.act_edit_family_number_four);
		// Waiting on the third field is enough, because all three numbers come from the same
		// server answer.
		text(three, "13500135003");
		assertEquals("13800138001", one.getText().toString());
		assertEquals("13600136001", two.getText().toString());

		// Only the fourth slot is typed. The other three stay as loaded, so the request must carry
		// all four in idx order.
		four.setText("13400134004");
		// Submitting twice checks that a second save of unchanged numbers sends the same list and
		// leaves no duplicates on the card.
		for (int i = 0; i < 2; i++) {
			int before = CardAccount.server().received("savefamily").size();
			screen.findViewById(R.id.btn_edit_family_number_submit).performClick();
			JsonObject sent = received("savefamily", before);
			assertEquals("1:13800138001 2:13600136001 3:13500135003 4:13400134004", numbers(sent.getAsJsonArray("family")));
			CardAccount.toast("保存亲情号成功");
		}
		assertEquals("1:13800138001 2:13600136001 3:13500135003 4:13400134004", numbers(CardAccount.card().getAsJsonArray("family")));
	}

	@Test
	public void sosAndMonitorNumbersAreShownAndSet() throws Exception {
		CardAccount.set("sos", "[{\"idx\":1,\"phonename\":\"sosNumber\",\"phonenumber\":\"13800138001\"}]");
		CardAccount.set("monitor", "[{\"idx\":1,\"phonename\":\"monitor\",\"phonenumber\":\"13900139001\"}]");
		// One submit on this screen issues two commands, setmonitor and savesos. Both counts are
		// therefore read before the click.
		SettingBindingPhoneNumber screen = Robolectric.buildActivity(SettingBindingPhoneNumber.class).setup().get();
		EditText listen = (EditText) screen.findViewById(R.id.act_edit_linsten_number);
		EditText sos = (EditText) screen.findViewById(R.id.act_edit_sos_number);
		text(sos, "13800138001");
		text(listen, "13900139001");

		listen.setText("13700137009");
		sos.setText("13600136008");
		int monitors = CardAccount.server().received("setmonitor").size();
		int soses = CardAccount.server().received("savesos").size();
		screen.findViewById(R.id.btn_edit_binding_number_submit).performClick();
		assertEquals("13700137009", received("setmonitor", monitors).get("phonenumber").getAsString());
		assertEquals("1:13600136008", numbers(received("savesos", soses).getAsJsonArray("sos")));
		CardAccount.toast("设置成功");
		assertEquals("13700137009", CardAccount.card().getAsJsonArray("monitor").get(0).getAsJsonObject().get("phonenumber").getAsString());
	}

	/**
	 * The adapter is set only once the white list has been answered, so a null adapter means the
	 * data has not arrived yet.
	 */
	private static ListView whiteList(SettingPhoneNumberListActicity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.lv_stucard_phone_list);
		TestSupport.waitFor("white list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	private static String row(ListView list, int position) {
		// A fresh row view is built from the adapter, so the check does not depend on the list
		// having been laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.tv_add_phone_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_add_phone_number)).getText();
	}

	@Test
	public void whiteListNumbersAreAddedEditedAndDeleted() throws Exception {
		CardAccount.set("whitelist", "[{\"phoneid\":\"601\",\"phone\":{\"phonename\":\"妈妈\",\"phonenumber\":\"13800138001\"}}]");
		SettingPhoneNumberListActicity screen = Robolectric.buildActivity(SettingPhoneNumberListActicity.class).setup().get();
		ListView list = whiteList(screen);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("妈妈 13800138001", row(list, 0));

		// add
		screen.findViewById(R.id.tv_add_phone).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_phone_whitename)).setText("爷爷");
		((EditText) add.findViewById(R.id.et_phone_number)).setText("1350013500");
		// The first number has ten digits and must be refused with a toast before anything is
		// sent. Eleven digits are then accepted.
		add.findViewById(R.id.iv_sure).performClick();
		assertEquals("号码必须为11位有效手机号", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_phone_number)).setText("13500135000");
		add.findViewById(R.id.iv_sure).performClick();
		CardAccount.toast("添加成功");
		final ListView shown = list;
		TestSupport.waitFor("two numbers", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getAdapter().getCount() == 2;
			}
		});
		assertEquals("爷爷 13500135000", row(list, 1));

		// edit the new number: long-press, 修改
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_tv).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog comes prefilled with the row's number, so only the name is changed.
		assertEquals("13500135000", ((EditText) edit.findViewById(R.id.et_phone_number)).getText().toString());
		((EditText) edit.findViewById(R.id.et_phone_whitename)).setText("外公");
		edit.findViewById(R.id.iv_sure).performClick();
		CardAccount.toast("更新成功");
		// The count stays at 2 after an edit, so the wait also matches the row text to know the
		// refreshed list has arrived.
		TestSupport.waitFor("edited", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getAdapter().getCount() == 2 && row(shown, 1).equals("外公 13500135000");
			}
		});

		// delete it: long-press, 删除
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv).performClick();
		CardAccount.toast("删除成功");
		TestSupport.waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getAdapter().getCount() == 1;
			}
		});
		assertEquals(1, CardAccount.card().getAsJsonArray("whitelist").size());
	}

	@Test
	public void aMonitorNumberTheServerRefusesAndHangsUpOnIsStillAnswered() throws Exception {
		final List<Integer> told = new ArrayList<Integer>();
		// Each message the network call posts back is recorded by its what code. The test does not
		// care which code arrives.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// an unknown card: the server refuses it and closes the connection
		NetUtils.setMonitorNumber(handler, new SetMonitorParams(CardAccount.USERKEY, CardAccount.USERID, "7999", "13800138000"),
				RuntimeEnvironment.getApplication());
		TestSupport.waitFor("the handler told", new Callable<Boolean>() {
			public Boolean call() {
				return !told.isEmpty();
			}
		});
	}
}
