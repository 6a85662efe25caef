/*
 * Exercises the parent's notice screens against the school server: the per-teacher list, row
 * deletion by swipe, the notice detail, and the attachment download. A test logs in, builds
 * NoticeListActivity, and waits for the server's answer to fill the list. From there openHistory
 * and tapBubble walk list row, then chat history, then bubble, to reach the detail intent. Those
 * two helpers, download and text are public so other screen tests can reuse the same path.
 * Requests are checked through the server's record of received parameters.
 */
package com.gardenor.ptacjyp.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.RichMsgEntity;
import com.gardenor.ptacjyp.module.download.CommonValue;
import com.gardenor.ptacjyp.module.download.DownloadService;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import jk.im.chat.ChatActivity;
import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
	}

	/** One row per teacher with the last notice's title; a tap opens that teacher's notice history. */
	@Test
	public void listShowsARowPerTeacherAndOpensTheNoticeHistory() throws Exception {
		TestSupport.login("13800138001", "abc123");
		MyApplication app = MyApplication.getInstance();
		RoomEntity room = new RoomEntity();
		room.setCurrentClientId(app.mAnClientId);
		// A notice room with two unread items is stored first, so opening the list can be shown to
		// reset the count to zero.
		room.setRoomType("notice");
		room.setUnReadCount(2);
		RoomHelper.upDateRoomByType(app.mDhDB, room);
		NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		assertEquals(0, app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=?",
				app.mAnClientId, "notice").getUnReadCount());
		final ListView list = (ListView) activity.findViewById(R.id.lv_notice_history);
		TestSupport.waitFor("two teachers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// The list request must carry the logged-in parent's id.
		assertEquals("2001", SchoolServer.get().last("appuser/partentGetAdviceMs.do").get("parentId"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("数学测验", text(first, R.id.tv_room_msg));
		assertEquals("赵强", text(first, R.id.tv_room_title));
		assertEquals("秋游安排", text(list.getAdapter().getView(1, null, list), R.id.tv_room_msg));

		// A tap must start the chat screen in notice mode, carrying the row's teacher as the
		// contact.
		list.performItemClick(first, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("notice", chat.getStringExtra("roomType"));
		assertEquals("4002", ((ContacterEntity) chat.getSerializableExtra("toChatContacters")).getTeacherId());
	}

	/** A row swiped to the left shows its delete button, which removes the teacher's row and its stored notices. */
	@Test
	public void swipedRowDeletesTheTeacher() throws Exception {
		TestSupport.login("13800138001", "abc123");
		NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_notice_history);
		TestSupport.waitFor("two teachers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits on laid-out children rather than the adapter count, because the
				// swipe needs real row coordinates.
				return list.getChildCount() == 2;
			}
		});
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		int y = row.getTop() + row.getHeight() / 2;
		// The finger goes down at x 300 and moves left in two 100-pixel steps to x 100. That
		// 200-pixel drag should leave the row scrolled by exactly the delete button's width.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
		View delete = row.findViewById(R.id.delete);
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		assertEquals(1, list.getAdapter().getCount());
		MyApplication app = MyApplication.getInstance();
		// Deleting the row also removes the stored notices of that teacher's client id, so none
		// remain for it.
		assertEquals(0, app.mDhDB.queryList(RichMsgEntity.class, ":currentClientId=? AND :type=? AND :anClientId=?",
				app.mAnClientId, "notice", "client13900139002").size());
	}

	/** The notice bubble opens the detail (title, time, body, attachment) and reports the notice read; the attachment downloads. */
	@Test
	public void bubbleOpensTheDetailReportsItReadAndTheAttachmentDownloads() throws Exception {
		TestSupport.login("13800138001", "abc123");
		Activity chat = openHistory(NoticeListActivity.class, R.id.lv_notice_history, "王芳");
		Intent detail = tapBubble(chat, "秋游安排");
		assertEquals(NoticeDetialActivity.class.getName(), detail.getComponent().getClassName());
		TestSupport.waitFor("the read report", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().last("appNotice/parentReadNotice.do") != null;
			}
		});
		Map<String, String> read = SchoolServer.get().last("appNotice/parentReadNotice.do");
		// The read report names the tapped notice and the logged-in parent.
		assertEquals("702", read.get("noticeId"));
		assertEquals(MyApplication.getInstance().mUserId, read.get("parentCustomerId"));

		NoticeDetialActivity activity = Robolectric.buildActivity(NoticeDetialActivity.class, detail).setup().get();
		assertEquals("秋游安排", ((TextView) activity.findViewById(R.id.tv_notice_title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_notice_timer)).getText().toString().startsWith("2025年12月"));
		String body = shadowOf((WebView) activity.findViewById(R.id.wv_notice_abstract)).getLastLoadDataWithBaseURL().data;
		assertTrue(body.contains("下周三秋游"));
		// Image paths in the notice body are made absolute by prefixing HttpConfig.HOST_URL before
		// the HTML is loaded into the WebView.
		assertTrue(body.contains("src=\"" + HttpConfig.HOST_URL + "/upload/homework/h1.png\""));
		final ViewGroup box = (ViewGroup) activity.findViewById(R.id.ll_rich_message);
		TestSupport.waitFor("the attachment row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return box.findViewById(R.id.tv_homework_accessory_doc_name) != null;
			}
		});
		// The attachment row is the grandparent of its name view and holds the download button.
		View row = (View) box.findViewById(R.id.tv_homework_accessory_doc_name).getParent().getParent();
		assertEquals("trip.pdf", text(row, R.id.tv_homework_accessory_doc_name));
		row.findViewById(R.id.tv_to_download_doc).performClick();
		download("trip.pdf", SchoolServer.get().file("/upload/notice/trip.pdf").length);
	}

	/** Runs the download the last tap asked for, until the file is in the download directory. */
	public static void download(String name, final int size) throws Exception {
		Intent download;
		// Services started earlier in the process are skipped until a DownloadService intent turns
		// up.
		do {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
		// where the app keeps downloads (fixed once per process)
		final File file = new File(CommonValue.DOWNLOAD_PATH + name);
		// Any file left by an earlier run is removed, so that only a fresh download can satisfy
		// the length check.
		file.delete();
		// The service is started by hand with start id 1, because Robolectric only records the
		// start request.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		TestSupport.waitFor("the downloaded " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Done once the file has the server's byte count; a partial write keeps waiting.
				return file.length() == size;
			}
		});
	}

	/** A failed request, or no notices for the account: the hint stays and no row appears. */
	@Test
	public void failureAndEmptyAnswerShowTheHint() throws Exception {
		TestSupport.login("13900139001", "abc123");
		SchoolServer server = SchoolServer.get();
		JsonElement notices;
		// The server's data is changed while holding its lock, and the removed element is kept so
		// it can be put back.
		synchronized (server) {
			notices = server.data().remove("notices");
		}
		// The finally block restores the notices even if the first check fails, so later tests see
		// the full data.
		try {
			assertHint();
		} finally {
			synchronized (server) {
				server.data().add("notices", notices);
			}
		}
		// With the notices restored, this account still has none, so the empty answer must show
		// the hint too.
		assertHint();
	}

	private static void assertHint() throws Exception {
		// The request count is read before the screen is built, so the wait needs a new request.
		final int before = SchoolServer.get().received("appuser/partentGetAdviceMs.do").size();
		NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		TestSupport.waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().received("appuser/partentGetAdviceMs.do").size() > before;
			}
		});
		// A failed or empty answer gives nothing visible to wait for. The main looper is therefore
		// run twenty times, 20 ms apart, to let the reply be handled before visibility is checked.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error_hint).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lv_notice_history).getVisibility());
	}

	/** A list of teachers (notices or homework), and a tap on the teacher's row: that teacher's history. */
	public static Activity openHistory(Class<? extends Activity> listScreen, int listId, String teacherName)
			throws Exception {
		Activity activity = Robolectric.buildActivity(listScreen).setup().get();
		final ListView list = (ListView) activity.findViewById(listId);
		// The wait expects exactly two teachers. A different count never ends the wait.
		TestSupport.waitFor("the teachers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Every row whose title matches is clicked. With no match nothing is started and the chat
		// screen cannot be built.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (teacherName.equals(text(row, R.id.tv_room_title))) {
				list.performItemClick(row, i, i);
			}
		}
		Intent chat = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
	}

	/** The history's bubble of the item with this title, tapped. */
	public static Intent tapBubble(Activity chat, final String title) throws Exception {
		final ListView history = (ListView) chat.findViewById(R.id.lv_chat_history);
		// The bubble is kept in a one-element array because the anonymous Callable cannot assign a
		// captured local variable.
		final View[] bubble = new View[1];
		TestSupport.waitFor("the bubble of " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Position 0 is skipped. A row counts only if its rich-message area is visible and
				// contains text starting with the title.
				for (int i = 1; i < history.getAdapter().getCount(); i++) {
					View row = history.getAdapter().getView(i, null, history);
					View rich = row.findViewById(R.id.ll_rich_message);
					if (rich.getVisibility() == View.VISIBLE && findText(rich, title)) {
						bubble[0] = rich;
						return true;
					}
				}
				return false;
			}
		});
		bubble[0].performClick();
		return shadowOf(chat).getNextStartedActivity();
	}

	/**
	 * Searches the view tree depth-first and matches on a text prefix. Views that are neither text
	 * nor groups never match.
	 */
	private static boolean findText(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().startsWith(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (findText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
