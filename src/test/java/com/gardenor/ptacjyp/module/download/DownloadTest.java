/*
 * Exercises downloads through ResCenterDetailsActivity's button, the topic and chapter lists,
 * MyDownloadActivity, and direct starts of DownloadService with OPERATION_CODE 3. Started services
 * are only recorded, so each step calls mDriver.deliver() to hand the intents to one live
 * DownloadService. State is then read from MyApplication's shared downloadQueue and waitingQueue,
 * from the download table by state, and from files compared byte for byte with what SchoolServer
 * serves. holdFiles(true) keeps downloads from finishing, as the pause and queue tests rely on.
 * setUp logs in and reports a connected Wi-Fi network, which the Wi-Fi-only tests switch to
 * mobile.
 */
package com.gardenor.ptacjyp.module.download;

import static com.gardenor.ptacjyp.TestSupport.waitFor;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.downloaded;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.row;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.rows;
import static com.gardenor.ptacjyp.module.download.DownloadDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.config.HttpConfig;
import com.gardenor.ptacjyp.entity.ResourseEntity;
import com.gardenor.ptacjyp.module.res.ResCenterDetailsActivity;
import com.gardenor.ptacjyp.module.res.ResClassificationActivity;
import com.gardenor.ptacjyp.module.res.ResCloudTopicsAct;
import com.gardenor.ptacjyp.module.setting.SettingeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

/** Downloads: the button, the service's queue of three, pause and resume, Wi-Fi only, my downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * A new driver per test instance empties the download directory, so no file from an earlier
	 * test is taken as already downloaded.
	 */
	private final DownloadDriver mDriver = new DownloadDriver();

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// The hold is released before the service is destroyed, so a test that fails mid-way
		// leaves no held files for the next one.
		SchoolServer.get().holdFiles(false);
		mDriver.destroy();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the given connection type the active, connected network the app sees.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Opens the details screen for one resource id and returns once its button reads 下载资源, the
	 * label before anything is downloaded.
	 */
	private static ResCenterDetailsActivity details(String id) throws Exception {
		ResourseEntity entity = new ResourseEntity();
		entity.setId(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterDetailsActivity.class);
		intent.putExtra("entity", entity);
		final ResCenterDetailsActivity activity = Robolectric.buildActivity(ResCenterDetailsActivity.class, intent).setup().get();
		waitForLabel(activity, "下载资源");
		return activity;
	}

	private static Button button(ResCenterDetailsActivity activity) {
		return (Button) activity.findViewById(R.id.btn_online_reading);
	}

	private static void waitForLabel(final ResCenterDetailsActivity activity, final String label) throws Exception {
		waitFor("the button to read " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label.equals(button(activity).getText().toString());
			}
		});
	}

	private static void waitForRows(final int state, final int count) throws Exception {
		waitFor(count + " rows in state " + state, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(state) == count;
			}
		});
	}

	/**
	 * The bytes the school server serves at a path, which is the reference each downloaded file
	 * must equal.
	 */
	private static byte[] served(String path) {
		return SchoolServer.get().file(path);
	}

	@Test
	public void theButtonDownloadsThroughTheServiceAndThenOpensTheFile() throws Exception {
		ResCenterDetailsActivity activity = details("504");
		button(activity).performClick();
		// One click starts exactly one DownloadService intent.
		assertEquals(1, mDriver.deliver());
		waitForLabel(activity, "打开资源");
		File file = downloaded("file504.pdf");
		assertArrayEquals(served("/upload/res/file504.pdf"), Files.readAllBytes(file.toPath()));
		assertEquals(1, rows(CommonValue.DOWNLOAD_STATE_SUCCESS));
		// After success the running queue is empty again, so the finished download no longer
		// counts toward the limit.
		assertTrue(MyApplication.getInstance().downloadQueue.isEmpty());
		waitFor("the download reported", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().last("appres/uplodeLre.do") != null;
			}
		});
		assertEquals("504", SchoolServer.get().last("appres/uplodeLre.do").get("resId"));
		// The report names the resource 504 and the user id 1001 this login is expected to have.
		assertEquals("1001", SchoolServer.get().last("appres/uplodeLre.do").get("userId"));

		// Registers an activity answering ACTION_VIEW for this file's type, so the second click's
		// open request resolves to a started activity.
		DownloadDriver.viewerFor(file);
		button(activity).performClick();
		// With the file present, the second click opens it instead of downloading, and the view
		// intent points at the downloaded path.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getAbsolutePath(), open.getData().getPath());
	}

	@Test
	public void atMostThreeRunAtOnceAndTheRestWait() throws Exception {
		Intent topicsIntent = new Intent(RuntimeEnvironment.getApplication(), ResCloudTopicsAct.class);
		topicsIntent.putExtra("id", "61").putExtra("name", "语文精品资源").putExtra("imgUrl", "/upload/adv/61.png");
		ResCloudTopicsAct topics = Robolectric.buildActivity(ResCloudTopicsAct.class, topicsIntent).setup().get();
		final ListView topicList = (ListView) topics.findViewById(R.id.lv_resource_topics);
		Intent chapterIntent = new Intent(RuntimeEnvironment.getApplication(), ResClassificationActivity.class);
		chapterIntent.putExtra("id", "121").putExtra("name", "第一单元");
		ResClassificationActivity chapter = Robolectric.buildActivity(ResClassificationActivity.class, chapterIntent).setup().get();
		final ListView chapterList = (ListView) chapter.findViewById(R.id.res_listview);
		waitFor("both lists", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return topicList.getAdapter() != null && topicList.getAdapter().getCount() == 3
						&& chapterList.getAdapter() != null && chapterList.getAdapter().getCount() == 2;
			}
		});
		// With files held no download finishes, so the five clicks below show the limit: three
		// running and two waiting.
		SchoolServer.get().holdFiles(true);
		for (int i = 0; i < 3; i++) {
			row(topicList, i).findViewById(R.id.iv_download).performClick();
			// Each row click starts one service intent and is delivered at once, so queue order
			// follows click order.
			assertEquals(1, mDriver.deliver());
		}
		for (int i = 0; i < 2; i++) {
			row(chapterList, i).findViewById(R.id.iv_download).performClick();
			assertEquals(1, mDriver.deliver());
		}
		assertEquals(3, MyApplication.getInstance().downloadQueue.size());
		assertEquals(2, MyApplication.getInstance().waitingQueue.size());

		SchoolServer.get().holdFiles(false);
		// Once released, the three running finish and the two waiting move up, giving five
		// successful rows and an empty waiting queue.
		waitForRows(CommonValue.DOWNLOAD_STATE_SUCCESS, 5);
		assertTrue(MyApplication.getInstance().waitingQueue.isEmpty());
		// This download is saved under the resource's name, not under the URL's file name
		// file503.mp3.
		assertArrayEquals(served("/upload/res/file503.mp3"), Files.readAllBytes(downloaded("七律·长征 朗读").toPath()));
		assertArrayEquals(served("/upload/res/file505.mp4"), Files.readAllBytes(downloaded("file505.mp4").toPath()));
		assertEquals("打开", ((TextView) row(chapterList, 1).findViewById(R.id.iv_download)).getText().toString());
	}

	@Test
	public void aPausedDownloadResumesWhereItStoppedInItsOwnRow() throws Exception {
		SchoolServer.get().holdFiles(true);
		ResCenterDetailsActivity activity = details("505");
		button(activity).performClick();
		mDriver.deliver();
		// 正在下载 is the label while the held download is in progress.
		waitForLabel(activity, "正在下载");
		final File file = downloaded("file505.mp4");
		waitFor("the first part", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The held transfer stops after 8192 bytes, the part that pausing must keep.
				return file.length() == 8192;
			}
		});

		// my downloads shows it in progress; its pause button stops it
		MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		DownloadDriver.layout(downloads.getWindow().getDecorView());
		// Runs a second of the main looper's delayed work, so the list shows its rows before they
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ListView running = (ListView) downloads.findViewById(R.id.downloadimg_lv);
		assertEquals(1, running.getAdapter().getCount());
		String shown = text(row(running, 0));
		assertTrue(shown, shown.contains("file505.mp4") && shown.contains("下载速度：") && shown.contains("暂停"));
		// Pausing from my downloads sends a service intent, which is delivered next.
		row(running, 0).findViewById(R.id.download_zhanting).performClick();
		mDriver.deliver();
		waitForLabel(activity, "已暂停");
		assertEquals(1, rows(CommonValue.DOWNLOAD_STATE_PAUSE));
		// Pausing keeps the 8192 bytes already written.
		assertEquals(8192, file.length());

		SchoolServer.get().holdFiles(false);
		// With files released, a click on the 已暂停 button resumes. The table still has one row
		// afterwards, so the resume reuses the paused row instead of adding one.
		button(activity).performClick();
		mDriver.deliver();
		waitForLabel(activity, "打开资源");
		assertArrayEquals(served("/upload/res/file505.mp4"), Files.readAllBytes(file.toPath()));
		assertEquals(1, MyApplication.getInstance().mDhDB.queryList(DownloadEntity.class, null).size());
		assertEquals(1, rows(CommonValue.DOWNLOAD_STATE_SUCCESS));
	}

	@Test
	public void stoppingTheServicePausesWaitingDownloadsToo() throws Exception {
		SchoolServer.get().holdFiles(true);
		// Five files are queued without any screen, two more than can run at once.
		String[] files = {"file501.ppt", "file502.doc", "file503.mp3", "file504.pdf", "file505.mp4"};
		for (String name : files) {
			DownloadEntity entity = new DownloadEntity();
			entity.setUrl(HttpConfig.HOST_URL + "/upload/res/" + name);
			entity.setFileName(name);
			// The intent only carries OPERATION_CODE 3 and the entity goes through
			// MyApplication.operation_entity, so the field is set before each start and delivered
			// before the next overwrites it.
			MyApplication.getInstance().operation_entity = entity;
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
			intent.putExtra("OPERATION_CODE", 3);
			RuntimeEnvironment.getApplication().startService(intent);
			mDriver.deliver();
		}
		assertEquals(3, MyApplication.getInstance().downloadQueue.size());
		assertEquals(2, MyApplication.getInstance().waitingQueue.size());

		// Destroying the service takes the place of the system stopping it.
		mDriver.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyApplication.getInstance().downloadQueue.isEmpty());
		assertTrue(MyApplication.getInstance().waitingQueue.isEmpty());
		// Both the running and the waiting downloads end up paused: five paused rows and both
		// queues empty.
		assertEquals(5, rows(CommonValue.DOWNLOAD_STATE_PAUSE));
	}

	@Test
	public void wifiOnlyHoldsDownloadsUntilWifi() throws Exception {
		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		// Turns on the Wi-Fi-only setting, and the network is then switched to mobile.
		settings.findViewById(R.id.esb_wifi_switch).performClick();
		network(ConnectivityManager.TYPE_MOBILE);

		ResCenterDetailsActivity first = details("502");
		button(first).performClick();
		mDriver.deliver();
		assertEquals("等待WiFi连接,或取消仅WiFi下载", ShadowToast.getTextOfLatestToast());
		// On mobile the download goes to the waiting queue, not the running one, and no file is
		// created.
		assertEquals(1, MyApplication.getInstance().waitingQueue.size());
		assertTrue(MyApplication.getInstance().downloadQueue.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("等待中", button(first).getText().toString());
		assertFalse(downloaded("file502.doc").exists());

		// Back on Wi-Fi a new download also releases the waiting one, giving two successful rows,
		// one of them file502.doc.
		network(ConnectivityManager.TYPE_WIFI);
		ResCenterDetailsActivity second = details("501");
		button(second).performClick();
		mDriver.deliver();
		waitForRows(CommonValue.DOWNLOAD_STATE_SUCCESS, 2);
		assertArrayEquals(served("/upload/res/file502.doc"), Files.readAllBytes(downloaded("file502.doc").toPath()));
	}

	@Test
	public void wifiOnlyHoldsADownloadQueuedWithoutAButton() throws Exception {
		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		settings.findViewById(R.id.esb_wifi_switch).performClick();
		network(ConnectivityManager.TYPE_MOBILE);

		// as the circle's attachment and the update package are queued: no button to update
		DownloadEntity entity = new DownloadEntity();
		entity.setUrl(HttpConfig.HOST_URL + "/upload/res/file502.doc");
		entity.setFileName("file502.doc");
		MyApplication.getInstance().operation_entity = entity;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
		intent.putExtra("OPERATION_CODE", 3);
		RuntimeEnvironment.getApplication().startService(intent);
		mDriver.deliver();
		assertEquals("等待WiFi连接,或取消仅WiFi下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyApplication.getInstance().waitingQueue.size());
		assertFalse(downloaded("file502.doc").exists());
	}

	@Test
	public void myDownloadsShowsRunningAndDoneTabsAndLongPressDeletes() throws Exception {
		ResCenterDetailsActivity activity = details("504");
		button(activity).performClick();
		mDriver.deliver();
		waitForLabel(activity, "打开资源");

		// a download cut off earlier (the app ended mid-way): its row still says downloading
		File part = downloaded("file501.ppt");
		// Writes the first 10000 bytes of the served file, leaving a partial download whose table
		// row still says downloading.
		FileOutputStream out = new FileOutputStream(part);
		out.write(served("/upload/res/file501.ppt"), 0, 10000);
		out.close();
		DownloadEntity cut = new DownloadEntity("file501.ppt", com.gardenor.ptacjyp.config.HttpConfig.HOST_URL + "/upload/res/file501.ppt");
		// The md5 field is derived from the URL, and the path points at the part file just
		// written.
		cut.setMd5(net.duohuo.dhroid.util.MD5.encryptMD5(cut.getUrl()));
		cut.setState(CommonValue.DOWNLOAD_STATE_DOWNLOADING);
		cut.setPath(part.getAbsolutePath());
		cut.id = null;
		MyApplication.getInstance().mDhDB.save(cut);

		MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		DownloadDriver.layout(downloads.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		// with nothing running the list asks the service to pause all: the cut-off row is paused
		mDriver.deliver();
		assertEquals(1, rows(CommonValue.DOWNLOAD_STATE_PAUSE));
		ListView running = (ListView) downloads.findViewById(R.id.downloadimg_lv);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(1, running.getAdapter().getCount());
		String shown = text(row(running, 0));
		assertTrue(shown, shown.contains("file501.ppt") && shown.contains("继续"));

		ListView done = (ListView) downloads.findViewById(R.id.downloaded_lv);
		assertEquals(1, done.getAdapter().getCount());
		assertTrue(text(row(done, 0)).contains("file504.pdf"));

		// resume the paused one from the list: it completes from where it stopped
		row(running, 0).findViewById(R.id.download_jixu).performClick();
		mDriver.deliver();
		waitForRows(CommonValue.DOWNLOAD_STATE_SUCCESS, 2);
		assertArrayEquals(served("/upload/res/file501.ppt"), Files.readAllBytes(part.toPath()));

		// a long press on a finished one deletes it and its file
		downloads.mDownloadedFragment.update();
		assertEquals(2, done.getAdapter().getCount());
		// A long press at position 0 removes file504.pdf with its row and file, and leaves
		// file501.ppt in place.
		done.getOnItemLongClickListener().onItemLongClick(done, row(done, 0), 0, 0);
		assertEquals(1, done.getAdapter().getCount());
		assertEquals(1, rows(CommonValue.DOWNLOAD_STATE_SUCCESS));
		assertFalse(downloaded("file504.pdf").exists());
		assertTrue(downloaded("file501.ppt").exists());
	}

	@Test
	public void openingAFinishedDownloadWhoseFileIsGoneDropsItsRow() throws Exception {
		ResCenterDetailsActivity activity = details("504");
		button(activity).performClick();
		mDriver.deliver();
		waitForLabel(activity, "打开资源");
		// The file is removed while the table still lists the download as finished.
		assertTrue(downloaded("file504.pdf").delete());

		MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		DownloadDriver.layout(downloads.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		ListView done = (ListView) downloads.findViewById(R.id.downloaded_lv);
		assertEquals(1, done.getAdapter().getCount());
		row(done, 0).findViewById(R.id.downloaded_dakai).performClick();
		// Opening it shows 文件不存在，请重新下载 and drops the row from the done list.
		assertEquals("文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals(0, done.getAdapter().getCount());
	}
}
