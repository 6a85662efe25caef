/*
 * Robolectric tests of SendInfoActivity, the message center with a card tab and a user tab. setUp
 * empties the push tables through MyContentProvider and binds MainService by hand through the
 * shadow application. It then puts one round of news on the server for the card and for the user.
 * The tests pull the list down and wait for rows, then check rows, badges, the isread, isauth and
 * logid columns, the requests the server received, and dialogs. Row 0 of the list is the pull-down
 * header, and date rows are plain TextViews placed before their messages.
 */
package com.gardenor.ptacjyp.module.map.sendInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.location.push.MainService;
import com.gardenor.location.push.MyContentProvider;
import com.gardenor.location.push.PushMsgDetailActivity;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.map.CardAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message center: the card's and the user's news fetched through MainService into push.db. */
@RunWith(RobolectricTestRunner.class)
public class SendInfoActivityTest {

	/**
	 * The push tables the tests check. setUp clears each of them, so no message from an earlier
	 * test is counted.
	 */
	private static final Uri[] TABLES = { MyContentProvider.AUTHPASS_URI, MyContentProvider.AUTHPHONE_URI,
			MyContentProvider.OWNERCHANGE_URI, MyContentProvider.ISCHAGER_URI, MyContentProvider.ISLOWBAT_URI,
			MyContentProvider.PUSHFENCING_URI, MyContentProvider.SOSMSG_URI, MyContentProvider.KICKUSER_URI };

	/**
	 * A static counter shared by this class's tests. Each setUp takes the next value and builds
	 * its seconds, phones and logid from it, so the first test uses logid 4710, the next 4711, and
	 * so on.
	 */
	private static int sNext = 10;
	private String mLogid;

	@Before
	public void setUp() {
		TestSupport.servers();
		CardAccount.loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		for (Uri uri : TABLES) {
			// A null selection deletes every row of the table.
			app.getContentResolver().delete(uri, null, null);
		}
		// the system's part: binding MainService hands its binder to the message center
		MainService service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));
		// news waiting on the server: charging at 09:05 and a fence entry at 09:20 yesterday, a
		// follow request and an owner change today
		int n = sNext++;
		mLogid = "47" + n;
		// The server's data is changed under its lock. Every news array is emptied first, so only
		// this test's messages are waiting.
		synchronized (CardAccount.server()) {
			JsonObject news = CardAccount.card().getAsJsonObject("news");
			JsonObject user = CardAccount.server().data().getAsJsonObject("userNews").getAsJsonObject(CardAccount.USERID);
			for (String key : new String[] { "ischager", "islowbat", "pushfencing", "sosmsg" }) {
				news.add(key, new JsonArray());
			}
			for (String key : new String[] { "authpass", "kickuser", "ownerchange", "authphone", "ownerlog" }) {
				user.add(key, new JsonArray());
			}
			// Card news goes under news, and user news under userNews for USERID. The authphone
			// and ownerlog entries share mLogid, which ties the follow request to its server log.
			add(news, "ischager", "{\"ischager\":true,\"time\":\"2025-12-16 09:05:" + n + "\"}");
			add(news, "pushfencing", "{\"origilat\":23129100,\"origilng\":113327000,\"fencingid\":\"801\",\"fencingname\":\"家\",\"notice\":1,"
					+ "\"pushdesc\":\"李明进入了安全岛：家\",\"time\":\"2025-12-16 09:20:" + n + "\"}");
			add(user, "authphone", "{\"isauth\":false,\"phone\":\"13500135" + n + "1\",\"time\":\"2025-12-17 10:00:" + n + "\",\"imei\":\"868120000000001\",\"logid\":\"" + mLogid + "\"}");
			add(user, "ownerlog", "{\"imei\":\"868120000000001\",\"terminalid\":\"7001\",\"logid\":\"" + mLogid + "\",\"status\":0,\"phone\":\"13500135" + n + "1\",\"time\":\"2025-12-17 10:00:" + n + "\"}");
			add(user, "ownerchange", "{\"time\":\"2025-12-17 08:30:" + n + "\",\"imei\":\"868120000000001\"}");
		}
	}

	/**
	 * The named array must already exist, which the loops above ensure for every key used.
	 */
	private static void add(JsonObject news, String key, String json) {
		news.getAsJsonArray(key).add(JsonParser.parseString(json));
	}

	private static ListView list(SendInfoActivity screen) {
		// The list is the first child of the fragment placed in security_listview_frame.
		return (ListView) ((android.view.ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.security_listview_frame).getView()).getChildAt(0);
	}

	/** The texts of the rows the list shows (row 0 is the pull-down header). */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Index 1 skips the header. A date row prints as [text], and a message row prints as
		// "title: content |".
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof TextView) {
				sb.append('[').append(((TextView) v).getText()).append("] ");
			} else {
				sb.append(((TextView) v.findViewById(R.id.title_tv)).getText()).append(": ")
						.append(((TextView) v.findViewById(R.id.content_tv)).getText()).append(" | ");
			}
		}
		return sb.toString();
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A down at y 10, a move to y 300 and an up there, spread over 200 ms, make one pull-down
		// gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Pulls down once more and waits until the news fetched are stored. */
	private static void pullAgain(ListView list) throws Exception {
		// A refresh is taken as having reached the server once a new getownerlog request arrives.
		// The 300 ms sleep and the looper idle then let the results be stored and shown.
		final int before = CardAccount.server().received("getownerlog").size();
		pull(list);
		TestSupport.waitFor("refreshed", new Callable<Boolean>() {
			public Boolean call() {
				return CardAccount.server().received("getownerlog").size() > before;
			}
		});
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static SendInfoActivity refreshed() throws Exception {
		SendInfoActivity screen = Robolectric.buildActivity(SendInfoActivity.class).setup().get();
		// The tables were emptied in setUp, so before any pull the no-message text shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_message_tv).getVisibility());
		final ListView list = list(screen);
		pull(list);
		TestSupport.waitFor("the news", new Callable<Boolean>() {
			public Boolean call() {
				// Four items are the header, one date row, the fence message and the charging
				// message of the card tab.
				return list.getAdapter().getCount() == 4;
			}
		});
		return screen;
	}

	private static int count(Uri uri, String where) {
		// The where clause is raw SQL, or null for all rows, and the cursor is closed before the
		// count is returned.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "_id" }, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pullingFetchesTheNewsIntoTwoTabsWithBadgesAndMarksThemRead() throws Exception {
		SendInfoActivity screen = refreshed();
		ListView list = list(screen);
		String left = rows(list);
		// The fence message at 09:20 comes before the charging one at 09:05, under a single date
		// row whose weekday may be any one character.
		assertTrue(left, left.matches("\\[2025-12-16星期.\\] 到达通知: 09:20  李明到达了家 \\| 充电通知: 09:05  李明的学生卡正在充电 \\| "));
		// The card tab, open on arrival, shows no badge and its rows are marked read, while the
		// user tab's badge shows its 2 unread messages.
		assertEquals(View.GONE, screen.findViewById(R.id.security_terminalread_count_rl).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.security_userread_count_rl).getVisibility());
		assertEquals("2", ((TextView) screen.findViewById(R.id.security_userread_count_tv)).getText().toString());
		assertEquals(0, count(MyContentProvider.ISCHAGER_URI, "isread = 0"));
		assertEquals(1, count(MyContentProvider.AUTHPHONE_URI, "isread = 0"));

		// the other tab: read on opening
		screen.findViewById(R.id.security_userread_btn).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.security_userread_count_rl).getVisibility());
		String right = rows(list);
		assertTrue(right, right.contains("跟踪通知: 10:00  13500135") && right.contains("申请跟踪李明")
				&& right.contains("管理员变更通知: 08:30  您已被指定为李明的学生卡管理员"));
		assertEquals(0, count(MyContentProvider.AUTHPHONE_URI, "isread = 0"));

		// pulling again brings nothing twice
		pullAgain(list);
		assertEquals(1, count(MyContentProvider.ISCHAGER_URI, null));
		assertEquals(1, count(MyContentProvider.AUTHPHONE_URI, "logid = '" + mLogid + "'"));
	}

	@Test
	public void oneMessageIsDeletedByLongPressAndAllByTheClearButton() throws Exception {
		SendInfoActivity screen = refreshed();
		ListView list = list(screen);
		// long-press the charging row (row 3: header, date, fence, charging)
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		assertEquals(0, count(MyContentProvider.ISCHAGER_URI, null));
		assertTrue(rows(list), !rows(list).contains("充电通知"));
		assertEquals(1, count(MyContentProvider.PUSHFENCING_URI, null));

		// The clear button empties only the open card tab, leaving the list with its header alone.
		screen.findViewById(R.id.iv_SimpleSearch).performClick();
		touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		assertEquals(0, count(MyContentProvider.PUSHFENCING_URI, null));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_message_tv).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		// the other tab keeps its messages
		assertEquals(2, count(MyContentProvider.AUTHPHONE_URI, null) + count(MyContentProvider.OWNERCHANGE_URI, null));

		// the follow request (row 2 of the other tab) is deleted on the server too: a pull does not bring it back
		screen.findViewById(R.id.security_userread_btn).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		CardAccount.toast("操作成功");
		assertEquals(mLogid, CardAccount.server().last("deleteownerlog").get("logid").getAsString());
		assertEquals(0, CardAccount.server().data().getAsJsonObject("userNews").getAsJsonObject(CardAccount.USERID).getAsJsonArray("ownerlog").size());
		pullAgain(list);
		assertEquals(0, count(MyContentProvider.AUTHPHONE_URI, null));
		assertTrue(rows(list), !rows(list).contains("跟踪通知") && rows(list).contains("管理员变更通知"));
	}

	@Test
	public void clearingTheUserTabDeletesItsUnansweredFollowRequestsOnTheServer() throws Exception {
		// A second follow request whose logid swaps the leading 47 for 48, so 4710 gives 4810.
		final String second = "48" + mLogid.substring(2);
		synchronized (CardAccount.server()) {
			JsonObject user = CardAccount.server().data().getAsJsonObject("userNews").getAsJsonObject(CardAccount.USERID);
			add(user, "authphone", "{\"isauth\":false,\"phone\":\"13600136001\",\"time\":\"2025-12-17 10:05:00\",\"imei\":\"868120000000001\",\"logid\":\"" + second + "\"}");
			add(user, "ownerlog", "{\"imei\":\"868120000000001\",\"terminalid\":\"7001\",\"logid\":\"" + second + "\",\"status\":0,\"phone\":\"13600136001\",\"time\":\"2025-12-17 10:05:00\"}");
		}
		SendInfoActivity screen = refreshed();
		screen.findViewById(R.id.security_userread_btn).performClick();
		ListView list = list(screen);
		final int before = CardAccount.server().received("deleteownerlog").size();
		screen.findViewById(R.id.iv_SimpleSearch).performClick();
		touchUp(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		// The latest dialog after confirming is the one shown during the deletes. The wait needs
		// both deleteownerlog requests and this dialog closed.
		final android.app.Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor("both requests deleted", new Callable<Boolean>() {
			public Boolean call() {
				return CardAccount.server().received("deleteownerlog").size() == before + 2 && !progress.isShowing();
			}
		});
		java.util.Set<String> sent = new java.util.HashSet<String>();
		// The two requests may arrive in either order, so their logids are compared as sets.
		for (JsonObject p : CardAccount.server().received("deleteownerlog").subList(before, before + 2)) {
			sent.add(p.get("logid").getAsString());
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(mLogid, second)), sent);
		pullAgain(list);
		// After a pull, both user tables are empty and the list holds only its header.
		assertEquals(0, count(MyContentProvider.AUTHPHONE_URI, null) + count(MyContentProvider.OWNERCHANGE_URI, null));
		assertEquals(1, list.getAdapter().getCount());
	}

	private static void touchUp(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void aFollowRequestIsApprovedOrRefused() throws Exception {
		SendInfoActivity screen = refreshed();
		screen.findViewById(R.id.security_userread_btn).performClick();
		final ListView list = list(screen);
		int request = -1;
		// The unanswered request is the row whose ok button is visible. Its index is kept so the
		// row can be drawn again after approval.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.ok_btn) != null && v.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE) {
				request = i;
				v.findViewById(R.id.ok_btn).performClick();
			}
		}
		assertTrue(request > 0);
		TestSupport.waitFor("approved", new Callable<Boolean>() {
			public Boolean call() {
				// Approval shows up in the table as isauth = 1. The authphone request must carry
				// mLogid and ispass 1, and the redrawn row hides both buttons.
				return count(MyContentProvider.AUTHPHONE_URI, "isauth = 1") == 1;
			}
		});
		JsonObject sent = CardAccount.server().last("authphone");
		assertEquals(mLogid, sent.get("logid").getAsString());
		assertEquals(1, sent.get("ispass").getAsInt());
		View row = list.getAdapter().getView(request, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ok_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.cancel_btn).getVisibility());
	}

	@Test
	public void aFenceMessageOpensItsDetailWithThePlaceAndTheFence() throws Exception {
		SendInfoActivity screen = refreshed();
		ListView list = list(screen);
		// Position 2 is the fence message. Its click starts PushMsgDetailActivity, and the test
		// builds that activity from the captured intent.
		list.getOnItemClickListener().onItemClick(list, null, 2, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(61, detail.getIntExtra("type", 0));
		final PushMsgDetailActivity shown = Robolectric.buildActivity(PushMsgDetailActivity.class, detail).setup().get();
		assertEquals("到达通知", ((TextView) shown.findViewById(R.id.tv_module_title)).getText().toString());
		assertEquals("09:20  李明到达了家", ((TextView) shown.findViewById(R.id.push_msg_content)).getText().toString());
		final com.amap.api.maps2d.AMap map = ((com.amap.api.maps2d.MapView) shown.findViewById(R.id.push_msg_mapview)).getMap();
		// The circle and the address ending in 附近 come later, so the test waits for both.
		TestSupport.waitFor("the fence and the address", new Callable<Boolean>() {
			public Boolean call() {
				return map.getCircles().size() == 1
						&& ((TextView) shown.findViewById(R.id.push_msg_adress)).getText().toString().endsWith("附近");
			}
		});
		assertEquals(23.1291, map.getCircles().get(0).getCenter().latitude, 1e-6);
		assertEquals(500, map.getCircles().get(0).getRadius(), 1e-6);
		// the card's place: WGS-84 from the message, shown converted for the map
		assertEquals(new Converter().getEncryPoint(113.327, 23.1291).getY(),
				map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
	}
}
