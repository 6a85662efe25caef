/*
 * Robolectric tests of the track screen HistoryPositionActivity and of its time picker
 * CurstomSelectTimeActivity, run against LocationServer with CardFixture's account and fix.
 * todaysTrack builds the screen and waits for the start marker, and listed switches to the list
 * and waits for addresses. The tests then drive the map, the point pager, the replay and the
 * picker's result. The locus requests recorded by the server show which time range each screen
 * asked for. One test replaces the card's track on the server and puts it back in a finally block.
 */
package com.gardenor.ptacjyp.module.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.entity.historylocation.ResultEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryPositionActivityTest {

	@Before
	public void setUp() {
		// Runs before every test, so each screen is built on a freshly stored account and a fresh
		// fix.
		TestSupport.servers();
		CardFixture.loggedIn();
	}

	/**
	 * Gives the position the activity should use for a point. origilng and origilat are in
	 * millionths of a degree, so 113327000 becomes 113.327. Converter.getEncryPoint turns that
	 * into map coordinates, with X the longitude and Y the latitude, hence LatLng(getY, getX).
	 */
	private static LatLng onMap(ResultEntity point) {
		Converter.Point p = new Converter().getEncryPoint(point.getOrigilng() / 1E6, point.getOrigilat() / 1E6);
		return new LatLng(p.getY(), p.getX());
	}

	private static HistoryPositionActivity todaysTrack() throws Exception {
		// setup drives the activity through create, start and resume. The track arrives later, so
		// the screen is returned only once the start marker 起点 is on the map.
		final HistoryPositionActivity screen = Robolectric.buildActivity(HistoryPositionActivity.class).setup().get();
		final AMap map = ((MapView) screen.findViewById(R.id.history_position_map)).getMap();
		TestSupport.waitFor("today's track", new Callable<Boolean>() {
			public Boolean call() {
				return CardFixture.titled(map, "起点") != null;
			}
		});
		return screen;
	}

	/** Opens the list of the track's points and waits until their addresses are there. */
	private static ListView listed(HistoryPositionActivity screen) throws Exception {
		// The list button swaps the map for the list, and the list must already be visible right
		// after the click, before anything is awaited.
		screen.findViewById(R.id.history_list).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.history_position_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		TestSupport.waitFor("the points' addresses", new Callable<Boolean>() {
			public Boolean call() {
				// Rows exist only once the adapter is set and the list has children. populateItems
				// then lays them out so that child 0 can be read. A first name ending in 附近 is
				// taken as the sign that its address has arrived.
				if (list.getAdapter() == null || list.getChildCount() == 0) {
					return false;
				}
				shadowOf(list).populateItems();
				TextView name = (TextView) list.getChildAt(0).findViewById(R.id.listview_history_location_name);
				return name.getText().toString().endsWith("附近");
			}
		});
		return list;
	}

	/** Today's track: from midnight to now, its start on the map, the points listed with their addresses, back on the map a page a point in the panel below the title, the replay to the end. */
	@Test
	public void todaysTrackIsShownListedAndReplayed() throws Exception {
		HistoryPositionActivity screen = todaysTrack();
		// The day's request must start at midnight, so the last locus begintime is today's
		// yyyyMMdd followed by 000000.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today + "000000", LocationServer.get().last("locus").get("begintime").getAsString());
		final AMap map = ((MapView) screen.findViewById(R.id.history_position_map)).getMap();

		final ListView list = listed(screen);
		assertEquals(View.VISIBLE, list.getVisibility());
		// At least two points, so the track has a start and an end and the pager more than one
		// page.
		assertTrue(list.getAdapter().getCount() >= 2);

		screen.findViewById(R.id.history_map).performClick();
		// idle runs what the click queued on the main looper, so the pager exists before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.history_position_viewpager);
		// The pager holds one page per listed point.
		assertEquals(list.getAdapter().getCount(), pager.getAdapter().getCount());
		assertTrue("the page panel below the title", screen.findViewById(R.id.history_position_layout_info).getTop()
				>= screen.findViewById(R.id.history_position_title).getBottom());
		screen.findViewById(R.id.iv_play_pause).performClick();
		// Advances the clock 1.5 seconds per point plus 5 seconds. With integer division, 10
		// points give 1500*10/1000+5 = 20 seconds and 3 points give 4+5 = 9 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1500 * list.getAdapter().getCount() / 1000 + 5));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.process_bar);
		// When the replay is over, the bar is full, a line is drawn and the end marker 终点 is on
		// the map.
		assertEquals(bar.getMax(), bar.getProgress());
		assertFalse(map.getPolylines().isEmpty());
		assertNotNull(CardFixture.titled(map, "终点"));
	}

	/** A day without points (the card's track has only yesterday's): the list opens empty. */
	@Test
	public void aDayWithoutPointsListsNone() throws Exception {
		LocationServer server = LocationServer.get();
		// Points carrying minutesAgo are dropped, and the rest becomes the card's track. The
		// original array is kept in track so it can be restored.
		JsonObject card = server.terminal(CardFixture.TERMINALID);
		JsonArray track = card.getAsJsonArray("track"), yesterdays = new JsonArray();
		for (JsonElement point : track) {
			if (!point.getAsJsonObject().has("minutesAgo")) {
				yesterdays.add(point);
			}
		}
		// The swap holds the server's monitor, the same lock taken when the track is put back.
		synchronized (server) {
			card.add("track", yesterdays);
		}
		try {
			// Counting locus requests before the screen starts lets the wait tell this screen's
			// own request from earlier ones.
			final int asked = server.received("locus").size();
			HistoryPositionActivity screen = Robolectric.buildActivity(HistoryPositionActivity.class).setup().get();
			TestSupport.waitFor("the day's track asked", new Callable<Boolean>() {
				public Boolean call() {
					return LocationServer.get().received("locus").size() > asked;
				}
			});
			screen.findViewById(R.id.history_list).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) screen.findViewById(R.id.history_position_listview);
			assertEquals(View.VISIBLE, list.getVisibility());
			// The empty day leaves the list without rows, and the latest dialog is no longer
			// showing.
			assertEquals(0, list.getChildCount());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			synchronized (server) {
				card.add("track", track);
			}
		}
	}

	/** With every point on the map, page p of the point pager makes marker p jump. */
	@Test
	public void aPageMakesItsOwnMarkerJump() throws Exception {
		HistoryPositionActivity screen = todaysTrack();
		final AMap map = ((MapView) screen.findViewById(R.id.history_position_map)).getMap();
		ListView list = listed(screen);
		// Row 0 is clicked, then the list button and the map button are pressed in turn, with the
		// looper idled in between, before the pager is moved.
		list.performItemClick(list.getChildAt(0), 0, 0);
		screen.findViewById(R.id.history_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.history_map).performClick();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.history_position_viewpager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		List<Marker> markers = map.getMapScreenMarkers();
		// Markers and points share one order, index for index. Marker 1 is away from its point
		// while it jumps, and marker 0 sits exactly on point 0.
		assertFalse("marker 1 jumps", markers.get(1).getPosition().equals(onMap(resultAt(screen, 1))));
		assertEquals(onMap(resultAt(screen, 0)), markers.get(0).getPosition());
	}

	@SuppressWarnings("unchecked")
	private static ResultEntity resultAt(HistoryPositionActivity screen, int i) throws Exception {
		// Reads the private mResultEntities by reflection, so renaming that field breaks this
		// helper at run time, not at compile time.
		java.lang.reflect.Field f = HistoryPositionActivity.class.getDeclaredField("mResultEntities");
		f.setAccessible(true);
		return ((List<ResultEntity>) f.get(screen)).get(i);
	}

	/** Asks the track screen for its time picker; answers the intent it starts. */
	private static Intent pickTime(HistoryPositionActivity history) {
		// The intent is taken from Robolectric's record of activities started for a result. The
		// test then builds the picker from it itself.
		history.findViewById(R.id.bt_submit_history_path).performClick();
		return shadowOf(history).getNextStartedActivityForResult().intent;
	}

	/** Submits the picker's range and waits until it has answered and closed. */
	private static void submit(final CurstomSelectTimeActivity picker) throws Exception {
		picker.findViewById(R.id.bt_submit_select).performClick();
		TestSupport.waitFor("the picker's answer", new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turning true is the sign that the picker has answered and called
				// finish.
				return picker.isFinishing();
			}
		});
	}

	/** A custom range (the last week) goes back to the track screen, which draws it from its first point. */
	@Test
	public void aCustomRangeIsDrawn() throws Exception {
		HistoryPositionActivity history = todaysTrack();
		Intent asked = pickTime(history);
		final CurstomSelectTimeActivity picker = Robolectric.buildActivity(CurstomSelectTimeActivity.class, asked).setup()
				.get();
		// The one-week shortcut fills the range. The begintime sent must then start on the date 7
		// * 86400000 ms before now.
		picker.findViewById(R.id.tv_one_week).performClick();
		submit(picker);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		@SuppressWarnings("unchecked")
		List<ResultEntity> points = (List<ResultEntity>) result.getExtras().getSerializable("bundle");
		assertTrue(points.size() > 5);
		String begin = LocationServer.get().last("locus").get("begintime").getAsString();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 7 * 86400000L)),
				begin.substring(0, 8));

		// The two activities were built separately, so the picker's result is handed to the track
		// screen by hand. Its start marker must then sit on the first returned point.
		shadowOf(history).receiveResult(asked, Activity.RESULT_OK, result);
		AMap map = ((MapView) history.findViewById(R.id.history_position_map)).getMap();
		assertEquals(onMap(points.get(0)), CardFixture.titled(map, "起点").getPosition());
	}

	/** A range without points: the picker says so and returns nothing; the track on screen stays. */
	@Test
	public void aRangeWithoutPointsKeepsTheTrack() throws Exception {
		HistoryPositionActivity history = todaysTrack();
		Intent asked = pickTime(history);
		final CurstomSelectTimeActivity picker = Robolectric.buildActivity(CurstomSelectTimeActivity.class, asked).setup()
				.get();
		((EditText) picker.findViewById(R.id.et_statr_time)).setText("2020-01-01 00:00");
		((EditText) picker.findViewById(R.id.et_end_time)).setText("2020-01-02 00:00");
		// For a past range without points, the picker shows a toast and cancels instead of
		// returning an empty list.
		submit(picker);
		assertEquals("该时间段没有位置信息", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		// A cancel without data must leave the earlier start marker in place.
		shadowOf(history).receiveResult(asked, Activity.RESULT_CANCELED, null);
		AMap map = ((MapView) history.findViewById(R.id.history_position_map)).getMap();
		assertNotNull(CardFixture.titled(map, "起点"));
	}
}
