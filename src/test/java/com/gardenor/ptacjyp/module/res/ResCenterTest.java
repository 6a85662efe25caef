package com.gardenor.ptacjyp.module.res;

import static com.gardenor.ptacjyp.TestSupport.waitFor;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.row;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.collect.MyCollectActivity;
import com.gardenor.ptacjyp.module.download.DownloadDriver;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import net.duohuo.dhroid.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

/** The resource center: cloud subjects and ads, chapters, resource lists, details, the local tab, my collection. */
@RunWith(RobolectricTestRunner.class)
public class ResCenterTest {

	/**
	 * Every test starts with the server setup done and the parent 13800138001 logged in.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
	}

	/**
	 * Asks the application shadow rather than one activity, so it sees intents started from any
	 * screen in the test. Robolectric removes the returned intent from its queue, so each call
	 * yields the next one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Keeps polling until the list has an adapter whose count equals count exactly. A list with
	 * more rows than expected never satisfies the wait.
	 */
	private static void waitForCount(String what, final ListView list, final int count) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** The banner page showing ad number index (its tag). */
	private static View page(ViewPager pager, int index) {
		// Switching without smooth scroll and then forcing a layout makes the pager attach the
		// page for that index. Children are matched by their Integer tag, because child order need
		// not follow ad order.
		pager.setCurrentItem(index, false);
		DownloadDriver.layout(pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no attached child carries the requested tag.
		throw new AssertionError("no banner page " + index);
	}

	@Test
	public void cloudTabListsSubjectsAndTheBannerOpensEachKindOfAd() throws Exception {
		ResCenterActivity activity = Robolectric.buildActivity(ResCenterActivity.class).setup().get();
		ListView subjects = (ListView) activity.findViewById(R.id.res_cloud_lv);
		waitForCount("subjects", subjects, 2);
		assertTrue(text(row(subjects, 0)).contains("人教版语文"));
		assertTrue(text(row(subjects, 0)).contains("六年级上册"));

		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_ViewPager);
		waitFor("the ad banner", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three ads, one of each kind that the clicks below open.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.res_viewpager).getVisibility());

		// several resources: the topic list of the ad
		page(pager, 0).performClick();
		Intent topics = nextStarted();
		assertEquals(ResCloudTopicsAct.class.getName(), topics.getComponent().getClassName());
		// Ad 0 carries topic id 61, which is passed to the topic screen as the id extra and yields
		// three resources.
		assertEquals("61", topics.getStringExtra("id"));
		ResCloudTopicsAct topicsAct = Robolectric.buildActivity(ResCloudTopicsAct.class, topics).setup().get();
		ListView topicList = (ListView) topicsAct.findViewById(R.id.lv_resource_topics);
		waitForCount("the topic's resources", topicList, 3);
		assertTrue(text(row(topicList, 0)).contains("草原 课件"));

		// one resource: its details
		page(pager, 1).performClick();
		Intent details = nextStarted();
		assertEquals(ResCenterDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Ad 1 opens the details of resource 504, passed whole as the serializable entity extra.
		assertEquals("504", ((ResourseEntity) details.getSerializableExtra("entity")).getId());

		// a link: the browser
		page(pager, 2).performClick();
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/school", link.getDataString());
	}

	@Test
	public void aRecreatedResourceCenterShowsTheCloudTabOnce() throws Exception {
		// The activity is recreated only after the subjects have arrived, and the main looper is
		// then idled. The content frame must hold exactly one child afterwards, so restoring does
		// not stack a second cloud view.
		ActivityController<ResCenterActivity> controller = Robolectric.buildActivity(ResCenterActivity.class).setup();
		waitForCount("subjects", (ListView) controller.get().findViewById(R.id.res_cloud_lv), 2);
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.fl_act_res_center_content);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void aSubjectOpensItsChaptersAndAChapterItsResources() throws Exception {
		ResCenterActivity activity = Robolectric.buildActivity(ResCenterActivity.class).setup().get();
		ListView subjects = (ListView) activity.findViewById(R.id.res_cloud_lv);
		waitForCount("subjects", subjects, 2);
		// Clicking row 0 with position 0 and id 0 drives the list's item click listener as a tap
		// would.
		subjects.performItemClick(row(subjects, 0), 0, 0);
		Intent chaptersIntent = nextStarted();
		assertEquals(ResCenterCloudSecAct.class.getName(), chaptersIntent.getComponent().getClassName());

		ResCenterCloudSecAct chapters = Robolectric.buildActivity(ResCenterCloudSecAct.class, chaptersIntent).setup().get();
		// The view named res_iv_SimpleSearch on the chapter screen shows the subject name from the
		// clicked row.
		assertEquals("人教版语文", ((TextView) chapters.findViewById(R.id.res_iv_SimpleSearch)).getText().toString());
		ListView chapterList = (ListView) chapters.findViewById(R.id.res_cloud_lv);
		waitForCount("chapters", chapterList, 2);
		assertTrue(text(row(chapterList, 0)).contains("第一单元"));
		// Subject row 0 has id 11 on the chapter request, and chapter row 0 has id 111, which is
		// passed on as the id extra.
		assertEquals("11", SchoolServer.get().last("appres/getResBySubject.do").get("id"));
		chapterList.performItemClick(row(chapterList, 0), 0, 0);
		Intent resIntent = nextStarted();
		assertEquals(ResClassificationActivity.class.getName(), resIntent.getComponent().getClassName());
		assertEquals("111", resIntent.getStringExtra("id"));

		ResClassificationActivity resources = Robolectric.buildActivity(ResClassificationActivity.class, resIntent).setup().get();
		ListView resList = (ListView) resources.findViewById(R.id.res_listview);
		waitForCount("the chapter's resources", resList, 2);
		String first = text(row(resList, 0));
		// Passing first as the message shows the whole row text if any expected part is missing.
		assertTrue(first, first.contains("草原 课件") && first.contains("王芳 著") && first.contains("下载"));
	}

	@Test
	public void detailsShowRelatedResourcesAndTogglePraiseCollectAndShare() throws Exception {
		// Only the id is set. The details screen fetches the rest from the server, which the wait
		// on the name and the button text confirms.
		ResourseEntity entity = new ResourseEntity();
		entity.setId("501");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterDetailsActivity.class);
		intent.putExtra("entity", entity);
		final ResCenterDetailsActivity activity = Robolectric.buildActivity(ResCenterDetailsActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.book_name);
		waitFor("the details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "草原 课件".equals(name.getText().toString())
						&& "下载资源".equals(((Button) activity.findViewById(R.id.btn_online_reading)).getText().toString());
			}
		});
		assertEquals("200.00KB", ((TextView) activity.findViewById(R.id.book_size)).getText().toString());
		final TextView praise = (TextView) activity.findViewById(R.id.book_Praise_number);
		// The baseline praise count is read from the first entry of the server's resources array.
		// The assertion below relies on that entry being resource 501.
		final int before = Integer.parseInt(SchoolServer.get().data().getAsJsonArray("resources").get(0)
				.getAsJsonObject().get("rightCount").getAsString());
		assertEquals(before + "人点赞", praise.getText().toString());
		android.widget.AdapterView<?> related = (android.widget.AdapterView<?>) activity.findViewById(R.id.listview);
		assertEquals(1, related.getAdapter().getCount());
		assertEquals("丁香结 教案", ((ResourseEntity) related.getAdapter().getItem(0)).getName());

		// praise on, then off: the count shown and the server's count follow
		activity.findViewById(R.id.Praise).performClick();
		// The shown count changes as soon as the click happens. The wait then checks that the
		// server's count and the toast follow.
		assertEquals((before + 1) + "人点赞", praise.getText().toString());
		waitFor("the praise saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// showedToast looks at every toast shown so far, whereas getTextOfLatestToast,
				// used later, looks only at the newest one.
				return rightCount("501") == before + 1 && ShadowToast.showedToast("点赞成功");
			}
		});
		activity.findViewById(R.id.Praise).performClick();
		assertEquals(before + "人点赞", praise.getText().toString());
		waitFor("the praise taken back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rightCount("501") == before && ShadowToast.showedToast("已取消点赞");
			}
		});
		// Taking back a praise sends state -1 to saveResPraise.do.
		assertEquals("-1", SchoolServer.get().last("appres/saveResPraise.do").get("state"));

		// collect on, then off: the server keeps the collection
		waitFor("the collected state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().last("appres/isLresCollect.do") != null;
			}
		});
		// Collect is clicked only after the screen's isLresCollect.do query has reached the server
		// and the main looper has run pending work, so the click acts on a settled collected
		// state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		activity.findViewById(R.id.book_Collection).performClick();
		waitFor("the collection saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The collection is keyed by user 1001 and must contain resource 501.
				return collected("1001", "501");
			}
		});
		waitFor("the toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		activity.findViewById(R.id.book_Collection).performClick();
		waitFor("the collection removed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !collected("1001", "501");
			}
		});

		// share: the sheet opens and a choice closes it
		activity.findViewById(R.id.book_share).performClick();
		// The share sheet is the latest dialog shown. Picking the chat option shows a toast and
		// dismisses the sheet.
		android.app.Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.ll_circle_share_chat).performClick();
		assertEquals("分享到即时聊天", ShadowToast.getTextOfLatestToast());
		assertFalse(sheet.isShowing());
	}

	/**
	 * Scans the server's resources array for the entry with this id and parses its rightCount
	 * string, holding the server's monitor while reading. It returns -1 when no entry matches.
	 */
	private static int rightCount(String id) {
		SchoolServer server = SchoolServer.get();
		synchronized (server) {
			for (JsonElement e : server.data().getAsJsonArray("resources")) {
				if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
					return Integer.parseInt(e.getAsJsonObject().get("rightCount").getAsString());
				}
			}
		}
		return -1;
	}

	/**
	 * Returns false when the user has no collects entry. Otherwise it looks for the quoted id in
	 * that entry's JSON text, so "501" matches the string element 501 but not part of "5012".
	 */
	private static boolean collected(String userId, String resId) {
		SchoolServer server = SchoolServer.get();
		synchronized (server) {
			JsonElement list = server.data().getAsJsonObject("collects").get(userId);
			return list != null && list.toString().contains("\"" + resId + "\"");
		}
	}

	/**
	 * Writes size zero bytes under name in the app's download directory, replacing any file
	 * already there.
	 */
	private static File writeFile(String name, int size) throws Exception {
		File file = new File(FileUtil.getDownloadDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void localTabListsDownloadedFilesOpensOneAndDeletesTheChosen() throws Exception {
		// External storage must report mounted. The download directory is emptied first, so only
		// the three files written here are listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File f : FileUtil.getFileListByPath(FileUtil.getDownloadDir().getPath())) {
			f.delete();
		}
		File pdf = writeFile("a.pdf", 2048);
		File txt = writeFile("b.txt", 1536);
		File doc = writeFile("c.doc", 4096);

		ResCenterActivity activity = Robolectric.buildActivity(ResCenterActivity.class).setup().get();
		activity.findViewById(R.id.rb_res_local_fragment).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.lv_local_resource);
		waitForCount("the local files", list, 3);
		assertTrue(text(row(list, 0)).contains("a.pdf"));
		// Sizes show in KB with two decimals: 2048 bytes is 2.00KB and 1536 bytes is 1.50KB. Row 1
		// is therefore b.txt, and the rows come in the order a, b here.
		assertTrue(text(row(list, 0)).contains("2.00KB"));
		assertTrue(text(row(list, 1)).contains("1.50KB"));

		// a tap opens the file
		DownloadDriver.viewerFor(pdf);
		list.performItemClick(row(list, 0), 0, 0);
		Intent open = nextStarted();
		assertNotNull(open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The view intent points at the file's absolute path on disk.
		assertEquals(pdf.getAbsolutePath(), open.getData().getPath());

		// a long press enters delete mode; the tapped files go, the others stay
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_resource_operator).getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		// The delete icon removes the chosen file from disk and drops its row from the adapter at
		// once.
		activity.findViewById(R.id.iv_resouece_local_delete).performClick();
		assertFalse(pdf.exists());
		assertTrue(txt.exists());
		assertTrue(doc.exists());
		assertEquals(2, list.getAdapter().getCount());

		// select all, then delete: every file goes
		activity.findViewById(R.id.bt_local_resource_select_all).performClick();
		activity.findViewById(R.id.iv_resouece_local_delete).performClick();
		assertFalse(txt.exists());
		assertFalse(doc.exists());
		// After select all and delete, the adapter is empty as well as the directory.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void myCollectionListsWhatWasCollected() throws Exception {
		MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.collect_listview);
		waitFor("the collection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		assertTrue(text(row(list, 0)).contains("丁香结 教案"));
		// The collection request carries the logged-in parent's user id 1001.
		assertEquals("1001", SchoolServer.get().last("appcollect/getAllCollects.do").get("userId"));
	}
}
