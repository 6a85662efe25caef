/*
 * Drives the announcement flow under Robolectric. A push sent through ImServer is picked up from
 * the application's recorded broadcasts and handed to NotificationReceiver by hand. The resulting
 * notification's tap intent is replayed into MainActivity, which starts AnnounceActivity. The list
 * is then paged by pull-down until the toast says there is no more data, and a row opens
 * AnnounceDetialActivity. setUp logs in one account before each test, so both tests run as that
 * user.
 */
package com.gardenor.ptacjyp.module.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.info.InfoNewActivityTest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.arrownock.push.AnPush;

import jk.im.receiver.NotificationReceiver;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class AnnounceActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
	}

	/**
	 * An announcement push shows a notification; tapping it opens the main screen with JumpFlag
	 * 1005, which opens the announcements (first page, the next on pull-down, "暂无数据" past the end);
	 * a row opens its detail.
	 */
	@Test
	public void notificationOpensTheAnnouncementsAndARowOpensItsDetail() throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The broadcast count is taken before the push, so the wait below can tell a new broadcast
		// from ones already recorded, and get(before) picks exactly the first new one.
		final int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		ImServer.push("class601", "announce", "班级公告", "运动会报名");
		TestSupport.waitFor("the push", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > before;
			}
		});
		// the system hands the push to the receiver the manifest declares for it
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(before);
		assertEquals(AnPush.ACTION_PUSH, push.getAction());
		// Robolectric only records broadcasts, so the receiver is called directly with the
		// recorded intent, as the system would deliver it.
		new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		// The receiver's notification is looked up under id 5001, and the same id is checked again
		// once the list screen opens.
		Notification notification = shadowOf(nm).getNotification(5001);
		// getSavedIntent returns the intent the notification's PendingIntent wraps, which is what
		// a tap would launch.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(1005, tap.getIntExtra("JumpFlag", 0));
		// MainActivity does not run the announcements screen itself; the screen it asks for is
		// read back as its next started activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AnnounceActivity.class.getName(), next.getComponent().getClassName());

		AnnounceActivity activity = Robolectric.buildActivity(AnnounceActivity.class, next).setup().get();
		// Opening AnnounceActivity is expected to clear the announcement notification, so id 5001
		// must be gone.
		assertNull(shadowOf(nm).getNotification(5001));
		final ListView list = (ListView) activity.findViewById(R.id.lv_chat_history);
		TestSupport.waitFor("the first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter count is compared after subtracting one, so a count of 3 here means
				// the first page holds two announcements.
				return list.getAdapter().getCount() - 1 == 2;
			}
		});
		// Each pull-down loads the next page. The first takes 2 to 3 rows; the second goes past
		// the end, shows the toast and leaves 3.
		InfoNewActivityTest.pullDown(list);
		assertEquals(3, list.getAdapter().getCount() - 1);
		InfoNewActivityTest.pullDown(list);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount() - 1);

		// Position 3 is the last item after the second page loaded, and its detail is expected to
		// carry the pushed title 运动会报名 and level 活动.
		View row = list.getAdapter().getView(3, null, list);
		row.findViewById(R.id.ll_rich_message).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnnounceDetialActivity.class.getName(), detail.getComponent().getClassName());
		AnnounceDetialActivity detailActivity = Robolectric.buildActivity(AnnounceDetialActivity.class, detail).setup().get();
		assertEquals("运动会报名", ((TextView) detailActivity.findViewById(R.id.tv_announce_title)).getText().toString());
		assertEquals("活动", ((TextView) detailActivity.findViewById(R.id.tv_announce_level)).getText().toString());
	}

	/** A failed request says the server failed and leaves the hint. */
	@Test
	public void failureShowsTheServerError() throws Exception {
		// The shared helper takes the request name and the activity class, so the same failure
		// check serves other list screens.
		InfoNewActivityTest.assertServerError("announce", AnnounceActivity.class);
	}
}
