/*
 * Drives the information list screen and its detail screen against the SchoolServer data, logged
 * in as 13800138001. The list's adapter holds one leading row ahead of the InfoEntity items, so
 * row counts subtract 1 and entity() adds 1. pullDown() is the only way a test here loads more: it
 * scrolls to the top, drags, and waits for the pull-down head to hide again. assertServerError()
 * is public and static so other screens' tests can reuse it. It removes a list from the server and
 * puts it back in a finally block.
 */
package com.gardenor.ptacjyp.module.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.info.entity.InfoEntity;
import com.google.gson.JsonElement;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class InfoNewActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		// Every test here starts logged in; the list request must then carry this parent's user
		// id, 2001.
		TestSupport.login("13800138001", "abc123");
	}

	/** The parent pulls the list down: the next page comes in on top, old items are not repeated, a row opens its detail. */
	@Test
	public void firstPageThenPullDownForTheNextAndTapOpensTheDetail() throws Exception {
		InfoNewActivity activity = Robolectric.buildActivity(InfoNewActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat_history);
		waitForRows(list, 2);
		assertEquals("2001", SchoolServer.get().last("appInfo/queryInfoList.do").get("userId"));
		assertEquals("食堂菜单更新", entity(list, 0).getTitle());
		assertEquals("期末考试安排", entity(list, 1).getTitle());

		pullDown(list);
		// One pull brings two more items, so 2 becomes 4 (adapter count 5 minus the leading row).
		assertEquals(4, list.getAdapter().getCount() - 1);
		pullDown(list);
		// Two more pulls reach only 5: one new item, then nothing new, and no earlier item shows
		// twice.
		pullDown(list);
		assertEquals(5, list.getAdapter().getCount() - 1);
		// Newer items come in on top, so the oldest of the first page, once at row 1, ends at row
		// 4.
		assertEquals("冬季作息时间调整", entity(list, 0).getTitle());
		assertEquals("期末考试安排", entity(list, 4).getTitle());

		// Adapter position 2 counts the leading row, so this is the second item, which opens the
		// detail below.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.ll_rich_message).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetialActivity.class.getName(), detail.getComponent().getClassName());
		InfoDetialActivity detailActivity = Robolectric.buildActivity(InfoDetialActivity.class, detail).setup().get();
		assertEquals("校园开放日", text(detailActivity, R.id.tv_info_title));
		assertEquals("一般", text(detailActivity, R.id.tv_info_level));
		assertTrue(text(detailActivity, R.id.tv_info_timer).startsWith("2025年12月"));
	}

	/** A failed request leaves the list as it was and says the server failed. */
	@Test
	public void failureShowsTheServerErrorAndKeepsTheHint() throws Exception {
		assertServerError("info", InfoNewActivity.class);
	}

	/** The server fails while it lacks its list of this key: the screen says so and keeps its hint. */
	public static void assertServerError(String key, Class<? extends Activity> screen) throws Exception {
		SchoolServer server = SchoolServer.get();
		JsonElement list;
		// The server data is changed only while holding the server's monitor, as CardAccount.set
		// does too, so other code synchronizing on the server never sees it half-changed.
		synchronized (server) {
			list = server.data().remove(key);
		}
		// The finally block puts the list back even when an assertion fails, so later tests find
		// the full data.
		try {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			TestSupport.waitFor("the error toast", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "服务器异常,请稍候再试".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// After the failure the error hint stays visible, which is how the list is known not
			// to have been replaced.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error_hint).getVisibility());
		} finally {
			synchronized (server) {
				server.data().add(key, list);
			}
		}
	}

	private static InfoEntity entity(ListView list, int row) {
		// The +1 skips the leading row, so row 0 is the first InfoEntity.
		return (InfoEntity) list.getAdapter().getItem(row + 1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		TestSupport.waitFor(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares without the leading row, so waitForRows(list, 2) waits for an adapter
				// count of 3.
				return list.getAdapter().getCount() - 1 == rows;
			}
		});
	}

	/** The list scrolled to its top, a finger drags it down and lets go. */
	public static void pullDown(final ListView list) throws Exception {
		// Scrolls to the first row and lets the layout settle, so the drag below begins at the top
		// of the list.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A 190-pixel drag from y=10 to y=200 at x=100 over 100 ms, released where it ends; all
		// three events share downTime t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		// The head showing right after release means a load started; its going GONE again means
		// the page has arrived.
		assertEquals(View.VISIBLE, list.findViewById(R.id.drop_down_head).getVisibility());
		TestSupport.waitFor("the page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.drop_down_head).getVisibility() == View.GONE;
			}
		});
	}
}
