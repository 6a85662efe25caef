/*
 * Robolectric tests of PositionActivity, the live position screen, run against LocationServer with
 * CardFixture's account and fix. Each test builds the activity and waits until the child's or the
 * parent's marker, found by title, is on the map. It then presses buttons, taps the map or calls
 * jumpPoint, and checks the markers, the camera, the info window, the menu and the intents
 * started.
 */
package com.gardenor.ptacjyp.module.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.common.util.Converter;
import com.gardenor.ptacjyp.entity.position.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
		CardFixture.loggedIn();
	}

	/** The child on the map with address and battery, the parent beside, both framed, and call/SMS from the info window. */
	@Test
	public void theChildAndTheParentAreOnTheMap() throws Exception {
		final PositionActivity screen = Robolectric.buildActivity(PositionActivity.class).setup().get();
		final MapView mapView = (MapView) screen.findViewById(R.id.position_mapview);
		final AMap map = mapView.getMap();
		// The child's marker counts as ready only once it also has a snippet, its address. The
		// parent's marker is titled with the logged-in account.
		TestSupport.waitFor("the child's and the parent's markers", new Callable<Boolean>() {
			public Boolean call() {
				Marker child = CardFixture.titled(map, "李明");
				return child != null && child.getSnippet() != null && CardFixture.titled(map, "13800138001") != null;
			}
		});
		Marker child = CardFixture.titled(map, "李明");
		assertEquals("广东省广州市天河区天河路附近", child.getSnippet());
		// The location request must carry the userkey stored by CardFixture.
		assertEquals(CardFixture.USERKEY, LocationServer.get().last("location").get("userkey").getAsString());

		screen.findViewById(R.id.position_student_stu).performClick();
		ResultEntity fix = MyApplication.getInstance().getResultEntity();
		String time = fix.getCurdatetime();
		// curdatetime is read as yyyyMMddHHmm..., so characters 8 and 9 give the hour and 10 and
		// 11 the minute. Hour 09 with minute 30 shows as 09:30.
		assertEquals(time.substring(8, 10) + ":" + time.substring(10, 12),
				((TextView) screen.findViewById(R.id.position_dialog_infowindow_date)).getText().toString());
		assertEquals(85, ((ProgressBar) screen.findViewById(R.id.pb_breey)).getProgress());

		// The locate button frames both people. The camera target must be the midpoint of the
		// card's converted position and the parent's fix, for example latitude (card Y + 23.1350)
		// / 2.
		screen.findViewById(R.id.position_localtion_btn).performClick();
		// The card's position before conversion, with longitude first as getEncryPoint takes it.
		Converter.Point card = new Converter().getEncryPoint(113.327, 23.1291);
		LatLng target = map.getCameraPosition().target;
		assertEquals((card.getY() + CardFixture.PARENT_LAT) / 2, target.latitude, 1e-6);
		assertEquals((card.getX() + CardFixture.PARENT_LNG) / 2, target.longitude, 1e-6);

		// The tap is sent at the child marker's screen point as a down and an up at the same time
		// and place.
		Point at = map.getProjection().toScreenLocation(child.getPosition());
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
		assertTrue(child.isInfoWindowShown());
		assertEquals("广东省广州市天河区天河路附近",
				((TextView) mapView.findViewById(R.id.tv_position_address)).getText().toString());
		// getNextStartedActivity consumes each intent in turn, so the call intent is read before
		// the message icon is pressed. Both are addressed to CardFixture's student phone.
		mapView.findViewById(R.id.iv_callphone).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + CardFixture.STUDENT_PHONE, call.getDataString());
		mapView.findViewById(R.id.iv_messge).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + CardFixture.STUDENT_PHONE, sms.getDataString());
	}

	/** Each jump animates the marker it is given (the runnable is posted after it is assigned). */
	@Test
	public void aJumpMovesTheMarkerItIsGiven() throws Exception {
		final PositionActivity screen = Robolectric.buildActivity(PositionActivity.class).setup().get();
		final AMap map = ((MapView) screen.findViewById(R.id.position_mapview)).getMap();
		TestSupport.waitFor("the parent's marker", new Callable<Boolean>() {
			public Boolean call() {
				return CardFixture.titled(map, "13800138001") != null;
			}
		});
		Marker parent = CardFixture.titled(map, "13800138001");
		// The target is more than 0.001 degrees from the start, so matching it within 1e-4
		// afterwards shows the marker really moved.
		LatLng before = parent.getPosition();
		LatLng there = new LatLng(23.14, 113.35);
		screen.jumpPoint(parent, there);
		// Two seconds of main-looper time let the animation's posted steps run to their end.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(Math.abs(before.latitude - there.latitude) > 1e-3);
		assertEquals(there.latitude, parent.getPosition().latitude, 1e-4);
		assertEquals(there.longitude, parent.getPosition().longitude, 1e-4);
	}

	/** The + button opens the safety and fence menu again after a tap on the map has closed it. */
	@Test
	public void plusReopensTheMenuAfterTheMapClosedIt() throws Exception {
		PositionActivity screen = Robolectric.buildActivity(PositionActivity.class).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.position_mapview);
		View menu = screen.findViewById(R.id.position_safety_pen_bg);
		screen.findViewById(R.id.position_add).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A tap near the map's corner, sent as a down and up pair, is what closes the menu here.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, menu.getVisibility());
		// After the map closed it, this second press must show the menu again, not hide it.
		screen.findViewById(R.id.position_add).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
