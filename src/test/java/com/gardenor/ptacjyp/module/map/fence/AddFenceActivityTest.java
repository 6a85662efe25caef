/*
 * Exercises AddFenceActivity for safety islands, which are circles, and fences, which are
 * polygons, using the card account of CardAccount. The map is drawn by taps, and each save is
 * checked in the location server's received requests and in the card record. setUp seeds two
 * shapes in the fencingdesc format: a circle 801 as latitude and longitude times 1e6 plus a radius
 * in metres, and a four-corner polygon 802 with each point ending in a semicolon. Stored names
 * carry a suffix, s for islands and f for fences, which the screens drop when showing or editing
 * them. add() opens the screen for a new shape and closes the help pager if it shows.
 */
package com.gardenor.ptacjyp.module.map.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.fencing.FencingResultEntity;
import com.gardenor.ptacjyp.module.map.CardAccount;
import com.gardenor.ptacjyp.module.map.safety.SafetyAndPenActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding and editing a safety island or fence: taps on the map, the place search, saving. */
@RunWith(RobolectricTestRunner.class)
public class AddFenceActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
		CardAccount.loggedIn();
		// The seed replaces the card's whole fence list, so every test starts from these two
		// shapes and nothing saved earlier.
		CardAccount.set("fences", "[{\"fencingid\":\"801\",\"fencingname\":\"家s\",\"fencingtype\":1,\"fencingdesc\":\"23129100,113327000,500\",\"notice\":3},"
				+ "{\"fencingid\":\"802\",\"fencingname\":\"学校f\",\"fencingtype\":3,\"fencingdesc\":\"23130000,113320000;23130000,113330000;23125000,113330000;23125000,113320000;\",\"notice\":3}]");
	}

	private static AddFenceActivity add(String what) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFenceActivity.class);
		intent.putExtra("ADD", what);
		AddFenceActivity screen = Robolectric.buildActivity(AddFenceActivity.class, intent).setup().get();
		View help = screen.findViewById(R.id.iv_help_pager);
		// The help pager covers the map when it shows, so it is closed before any tap.
		if (help.getVisibility() == View.VISIBLE) {
			help.performClick();
		}
		return screen;
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same time and spot make a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Save, give the name, save again in the dialog. */
	private static void save(AddFenceActivity screen, String name) {
		screen.findViewById(R.id.iv_save).performClick();
		// The name dialog opens synchronously on the save click, so it is already the latest
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ed_fencing_name)).setText(name);
		dialog.findViewById(R.id.tv_dialog_save_fencing).performClick();
	}

	private static JsonObject fence(String name) {
		// Looks a shape up in the card record by its stored name, suffix included; returns null if
		// none matches.
		for (JsonElement e : CardAccount.card().getAsJsonArray("fences")) {
			if (e.getAsJsonObject().get("fencingname").getAsString().equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void twoTapsMakeACircleSavedAsASafetyIsland() throws Exception {
		AddFenceActivity screen = add("SAFETY");
		MapView mapView = (MapView) screen.findViewById(R.id.add_fence_map);
		AMap map = mapView.getMap();
		tap(mapView, 100, 100);
		// The first tap sets the centre; a second tap 60 pixels to the right sets the radius,
		// giving one circle.
		tap(mapView, 160, 100);
		assertEquals(1, map.getCircles().size());
		double lat = map.getCircles().get(0).getCenter().latitude;
		double lng = map.getCircles().get(0).getCenter().longitude;
		long radius = Math.round(map.getCircles().get(0).getRadius());

		// Counting earlier saves lets get(before) pick out exactly this test's request.
		int before = CardAccount.server().received("savefencing").size();
		save(screen, "公园");
		CardAccount.toast("保存成功");
		assertTrue(screen.isFinishing());
		JsonObject sent = CardAccount.server().received("savefencing").get(before);
		// The typed name gets the island suffix s, and type 1 marks a circle.
		assertEquals("公园s", sent.get("fencingname").getAsString());
		assertEquals(1, sent.get("fencingtype").getAsInt());
		// degrees x 1e6 and whole metres, as every reader of fencingdesc expects
		assertEquals(Math.round(lat * 1000000) + "," + Math.round(lng * 1000000) + "," + radius,
				sent.get("fencingdesc").getAsString());
		JsonObject stored = fence("公园s");
		assertEquals(1, stored.get("fencingtype").getAsInt());

		// listed again among the safety islands
		Intent list = new Intent(RuntimeEnvironment.getApplication(), SafetyAndPenActivity.class);
		list.putExtra("Flag", 0);
		SafetyAndPenActivity islands = Robolectric.buildActivity(SafetyAndPenActivity.class, list).setup().get();
		final ListView rows = (ListView) islands.findViewById(R.id.safety_pager_lv);
		TestSupport.waitFor("two islands", new Callable<Boolean>() {
			public Boolean call() {
				// Two islands are the seeded 801 and the one just saved; the adapter counts one
				// more row besides, so 3.
				return rows.getAdapter().getCount() == 3;
			}
		});
		// Position 2 is the new island, shown without its suffix.
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals("公园", ((TextView) row.findViewById(R.id.listview_history_location_name)).getText().toString());
	}

	@Test
	public void undoAfterTwoTapsTakesBackTheSecondPoint() throws Exception {
		AddFenceActivity screen = add("SAFETY");
		MapView mapView = (MapView) screen.findViewById(R.id.add_fence_map);
		View undo = screen.findViewById(R.id.iv_backout);
		tap(mapView, 100, 100);
		tap(mapView, 160, 100);
		undo.performClick();
		// Undo drops the radius point but keeps the centre, so a circle is still drawn; the third
		// tap sets a new radius.
		assertEquals(1, mapView.getMap().getCircles().size());
		tap(mapView, 100, 160);
		save(screen, "公园");
		CardAccount.toast("保存成功");
		assertEquals(1, CardAccount.server().last("savefencing").get("fencingtype").getAsInt());
	}

	@Test
	public void aStoredIslandBelowTenDegreesIsShownWhereItLies() {
		FencingResultEntity island = new FencingResultEntity();
		island.setFencingid("803");
		island.setFencingname("岛s");
		island.setFencingtype(1);
		// 9500000 and 99500000 divided by 1e6 give 9.5 and 99.5; a seven-digit latitude must be
		// read the same way as an eight-digit one.
		island.setFencingdesc("9500000,99500000,500");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddFenceActivity.class);
		edit.putExtra("FENCING_KEY", island);
		AddFenceActivity screen = Robolectric.buildActivity(AddFenceActivity.class, edit).setup().get();
		AMap map = ((MapView) screen.findViewById(R.id.add_fence_map)).getMap();
		assertEquals(9.5, map.getCircles().get(0).getCenter().latitude, 1e-9);
		assertEquals(99.5, map.getCircles().get(0).getCenter().longitude, 1e-9);
	}

	@Test
	public void aNameWithQuotesIsSavedAsTyped() throws Exception {
		AddFenceActivity screen = add("SAFETY");
		MapView mapView = (MapView) screen.findViewById(R.id.add_fence_map);
		tap(mapView, 100, 100);
		tap(mapView, 160, 100);
		save(screen, "\"家\"");
		CardAccount.toast("保存成功");
		// The quotes reach the server as typed, with only the suffix added.
		assertEquals("\"家\"s", CardAccount.server().last("savefencing").get("fencingname").getAsString());
	}

	@Test
	public void aRefusedSaveIsReportedAsAFailure() throws Exception {
		AccountPerference ap = new AccountPerference();
		ap.load();
		// Terminal 7999 is not the card's 7001, so the server refuses the save below.
		ap.terminalid = "7999";
		ap.commit();
		AddFenceActivity screen = add("FENCING");
		MapView mapView = (MapView) screen.findViewById(R.id.add_fence_map);
		tap(mapView, 100, 100);
		tap(mapView, 160, 100);
		// Three taps on a fence screen make one polygon instead of a circle.
		tap(mapView, 160, 160);
		assertEquals(1, mapView.getMap().getPolygons().size());
		save(screen, "操场");
		CardAccount.toast("保存失败");
		// A refused save keeps the screen open so the shape is not lost.
		assertEquals(false, screen.isFinishing());
		// The request went out with the fence suffix f even though it was refused.
		assertEquals("操场f", CardAccount.server().last("savefencing").get("fencingname").getAsString());
	}

	@Test
	public void aFenceIsEditedFromItsLongPressAndSavedUnderItsName() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SafetyAndPenActivity.class);
		open.putExtra("Flag", 1);
		SafetyAndPenActivity fences = Robolectric.buildActivity(SafetyAndPenActivity.class, open).setup().get();
		final ListView rows = (ListView) fences.findViewById(R.id.safety_pen_pager_lv);
		TestSupport.waitFor("fences", new Callable<Boolean>() {
			public Boolean call() {
				// One fence, 802, plus the adapter's extra row gives 2.
				return rows.getAdapter().getCount() == 2;
			}
		});
		// The listener is called directly; position 1 is the fence row, and the dialog's update
		// item opens the editor.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_tv).performClick();
		Intent edit = shadowOf(fences).getNextStartedActivity();
		AddFenceActivity screen = Robolectric.buildActivity(AddFenceActivity.class, edit).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.add_fence_map);
		// The edited fence starts with its four stored corners.
		assertEquals(4, mapView.getMap().getPolygons().get(0).getPoints().size());

		tap(mapView, 40, 200);
		int before = CardAccount.server().received("updatefencing").size();
		screen.findViewById(R.id.iv_save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog offers the stored name without its suffix, and saving updates fence 802
		// rather than adding a new one.
		assertEquals("学校", ((EditText) dialog.findViewById(R.id.ed_fencing_name)).getText().toString());
		dialog.findViewById(R.id.tv_dialog_save_fencing).performClick();
		CardAccount.toast("保存成功");
		JsonObject sent = CardAccount.server().received("updatefencing").get(before);
		assertEquals("802", sent.get("fencingid").getAsString());
		assertEquals("学校f", sent.get("fencingname").getAsString());
		String desc = fence("学校f").get("fencingdesc").getAsString();
		assertTrue(desc, desc.startsWith("23130000,113320000;23130000,113330000;23125000,113330000;23125000,113320000;"));
		// The four original corners stay in order and the tapped point is added as a fifth; split
		// drops the trailing empty entry after the last semicolon, so the length is 5.
		assertEquals(5, desc.split(";").length);
	}

	@Test
	public void thePlaceSearchPagesEveryPlaceFound() throws Exception {
		AddFenceActivity screen = add("SAFETY");
		((EditText) screen.findViewById(R.id.et_search_content)).setText("公园");
		screen.findViewById(R.id.iv_search_btn).performClick();
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.add_fence_viewpager);
		TestSupport.waitFor("places", new Callable<Boolean>() {
			public Boolean call() {
				// The pager gets its adapter only once the search results arrive.
				return pager.getAdapter() != null;
			}
		});
		AMap map = ((MapView) screen.findViewById(R.id.add_fence_map)).getMap();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addfencing_viewpager_layout).getVisibility());
		assertTrue(map.getMapScreenMarkers().size() >= 2);
		// One pager page per marker found on the map.
		assertEquals(map.getMapScreenMarkers().size(), pager.getAdapter().getCount());
		// Idling lets the pager lay out its first page so getChildAt(0) is not null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View first = pager.getChildAt(0);
		assertEquals(map.getMapScreenMarkers().get(0).getTitle(),
				((TextView) first.findViewById(R.id.histroy_position_viewpager_name)).getText().toString());
	}
}
