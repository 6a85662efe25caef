/*
 * Checks that each kind of school push becomes a notification with the right title, text and
 * JumpFlag, and counts as unread in that kind's room. The parent logs in, and the test waits first
 * for a push id and then until a probe push actually gets through. For each kind it pushes once,
 * waits for the notification under that kind's id and inspects it. At the end it checks that the
 * first notice still carries its own JumpFlag.
 */
package jk.im.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.TestSupport;

import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.room.entity.RoomEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.ImServer;

/** J11: the school's pushes become notifications whose tap opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void pushesForEachKindWithTheirJumpFlag() throws Exception {
		final MyApplication app = ImLogin.login(ImLogin.PARENT);
		TestSupport.waitFor("push registered", new Callable<Boolean>() {
			public Boolean call() {
				return app.mAnPushId != null;
			}
		});
		// the device's registration reaches the service a moment later: wait until a push gets through
		TestSupport.waitFor("push service ready", new Callable<Boolean>() {
			// before is captured once, when the Callable is created, so each poll pushes another
			// probe until the count grows past it.
			int before = ImServer.pushed().size();

			public Boolean call() {
				ImServer.push("gardenor", "gardenor", "系统", "欢迎");
				return ImServer.pushed().size() > before;
			}
		});
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Each row holds a push kind, the notification id it is posted under and the JumpFlag its
		// tap should carry.
		String[][] kinds = { { "notice", "4001", "1001" }, { "homework", "3001", "1002" },
				{ "info", "2001", "1003" }, { "announce", "5001", "1005" }, { "check_account", "7001", "1000" } };
		for (String[] kind : kinds) {
			final int id = Integer.parseInt(kind[1]);
			ImServer.push("class601", kind[0], "标题" + kind[0], "内容" + kind[0]);
			TestSupport.waitFor(kind[0] + " notification", new Callable<Boolean>() {
				public Boolean call() {
					return notifications.getNotification(id) != null;
				}
			});
			Notification shown = notifications.getNotification(id);
			assertEquals("标题" + kind[0], shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("内容" + kind[0], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// getSavedIntent gives the Intent wrapped in the notification's PendingIntent.
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals(Integer.parseInt(kind[2]), tap.getIntExtra("JumpFlag", 0));
			// the kind's room counts it as unread
			RoomEntity room = app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=?",
					ImLogin.PARENT_CLIENT, kind[0]);
			assertNotNull(room);
			assertEquals("内容" + kind[0], room.lastMessage);
			// One unread, because each kind is pushed exactly once in this loop.
			assertEquals(1, room.getUnReadCount());
		}
		// a system message is posted under its own id
		TestSupport.waitFor("gardenor notification", new Callable<Boolean>() {
			public Boolean call() {
				return notifications.getNotification(8001) != null;
			}
		});
		// tapped after the later kinds arrived, the first notice still opens the notice page
		Intent older = shadowOf(notifications.getNotification(4001).contentIntent).getSavedIntent();
		assertEquals(1001, older.getIntExtra("JumpFlag", 0));
	}
}
