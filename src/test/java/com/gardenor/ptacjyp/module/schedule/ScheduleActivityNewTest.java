package com.gardenor.ptacjyp.module.schedule;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.schedule.view.ScheduleView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityNewTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/**
	 * Sends a down event and an up event 50 ms later at the same point, both with meta state 0, so
	 * the view sees a tap rather than a drag.
	 */
	private static void tap(ScheduleView view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theWeekIsDrawnAsBoxesAndATapNamesTheCourse() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).mStudentId = "3001";
		ScheduleActivityNew activity = Robolectric.buildActivity(ScheduleActivityNew.class).setup().get();
		final ScheduleView view = (ScheduleView) activity.findViewById(R.id.scheduleView);
		TestSupport.waitFor("the timetable", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getClassList() != null && view.getClassList().size() == 40;
			}
		});
		List<Map<String, String>> asked = SchoolServer.get().received("appschedule/findScheduleByloginId.do");
		// The latest schedule request carries the student id as loginId.
		assertEquals("3001", asked.get(asked.size() - 1).get("loginId"));

		// a 550 px wide view: a 50 px bar, then five days of 100 px, periods of 135 px
		view.layout(0, 0, 550, 1200);
		view.draw(new Canvas(Bitmap.createBitmap(550, 1200, Bitmap.Config.ARGB_8888)));
		// x 200 lies in the second day column, 150 to 250, and y 380 lies in the third period, 320
		// to 455.
		tap(view, 50 + 100 + 50, 50 + 2 * 135 + 60); // Tuesday, third period
		assertEquals("美术", ShadowToast.getTextOfLatestToast());
		// x 500 lies in the fifth column, 450 to 550, and y 110 lies in the first period, 50 to
		// 185.
		tap(view, 50 + 4 * 100 + 50, 50 + 60); // Friday, first period
		assertEquals("数学", ShadowToast.getTextOfLatestToast());
		// y 920 lies in the seventh period, 860 to 995, which has no lesson on Monday, so the
		// fallback toast shows.
		tap(view, 50 + 50, 50 + 6 * 135 + 60); // Monday, seventh period: free
		assertEquals("没有课程信息", ShadowToast.getTextOfLatestToast());
	}
}
