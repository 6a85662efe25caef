/*
 * Robolectric tests that drive the settings screen and the screens it opens: password change,
 * cache clearing, update checks, feedback, about, parent-account application, chat history
 * clearing and logout. setUp calls TestSupport.servers() and then logs in one account. Each test
 * then builds an activity, clicks its views, and checks the toasts, the started intents, the
 * requests SchoolServer recorded, and local storage. Asynchronous results are awaited through
 * TestSupport.waitFor, either directly or through waitForToast and waitForRequest. The one test
 * that changes server state restores it in a finally block, so that the later logins with the same
 * password still work.
 */
package com.gardenor.ptacjyp.module.setting;

import static com.gardenor.ptacjyp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.download.DownloadDriver;
import com.gardenor.ptacjyp.module.launcher.LauncherActivity;
import com.gardenor.ptacjyp.module.setting.about.AboutActivity;
import com.gardenor.ptacjyp.module.setting.apply.SettingApplyAccountAct;
import com.gardenor.ptacjyp.module.setting.editpwd.SettingEditPasswordAct;
import com.gardenor.ptacjyp.module.setting.feedback.SettingOpinionFeedbackAct;
import com.gardenor.ptacjyp.module.setting.update.CheckUpdateDialog;
import com.gardenor.ptacjyp.module.setting.update.SettingUpdateActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import jk.im.chat.entity.ChatEntity;
import jk.im.room.entity.RoomEntity;

import net.duohuo.dhroid.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;
import standin.SchoolServer;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * One driver per test instance. It hands queued downloads over through deliver(), which
	 * returns how many it handed over, and tearDown destroys it after every test.
	 */
	private final DownloadDriver mDriver = new DownloadDriver();

	@Before
	public void setUp() throws Exception {
		// The servers are started before the login, because the login talks to them. The account
		// and password used here are the ones the password test puts back on the server.
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
	}

	@After
	public void tearDown() {
		mDriver.destroy();
	}

	/**
	 * Compares only the most recent toast, so an expected toast that is followed by another one
	 * before a check runs is never matched.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * count is compared with every request SchoolServer has recorded for the endpoint. The map
	 * returned holds the parameters of the last such request, not necessarily of the count-th one.
	 */
	private static Map<String, String> waitForRequest(final String endpoint, final int count) throws Exception {
		waitFor(endpoint, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().received(endpoint).size() >= count;
			}
		});
		return SchoolServer.get().last(endpoint);
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void changePasswordChecksTheFormThenTheServerAndSavesTheNewOne() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the clicks below.
		SettingEditPasswordAct activity = Robolectric.buildActivity(SettingEditPasswordAct.class).setup().get();
		android.view.View submit = activity.findViewById(R.id.btn_edit_submit);
		// With all fields empty, the first validation toast appears synchronously, so it is
		// checked without waiting.
		submit.performClick();
		assertEquals("请输入合法的旧密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.act_edit_paw_old_paw, "abc123");
		// A well-formed old password combined with a new one that contains a space and '!' fails
		// the second local check.
		type(activity, R.id.act_edit_paw_new_paw, "abc 12!");
		submit.performClick();
		assertEquals("请输入合法的新密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.act_edit_paw_new_paw, "abc456");
		// Two valid but different new passwords fail the third check, still without a request.
		type(activity, R.id.act_edit_paw_new_paw_again, "abc457");
		submit.performClick();
		assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
		// The request count is taken here, so the next assertion proves that exactly one request
		// leaves once the form passes every local check.
		int sent = SchoolServer.get().received("appuser/updatePwd.do").size();

		// The old password is wrong but well formed, and the new passwords now match, so the form
		// reaches the server and the server's refusal produces the failure toast.
		type(activity, R.id.act_edit_paw_old_paw, "wrong1");
		type(activity, R.id.act_edit_paw_new_paw_again, "abc456");
		submit.performClick();
		waitForToast("修改密码失败,请检查您录入的信息");
		assertEquals(sent + 1, SchoolServer.get().received("appuser/updatePwd.do").size());

		// Everything after the successful change sits in try, so that the finally block can put
		// the server's copy of the password back even if an assertion fails.
		try {
			type(activity, R.id.act_edit_paw_old_paw, "abc123");
			submit.performClick();
			waitForToast("修改成功");
			assertTrue(activity.isFinishing());
			// Both the server's user record and the locally saved account must hold the new
			// password after the change.
			assertEquals("abc456", SchoolServer.get().user("13800138001").get("password").getAsString());
			assertEquals("abc456", TestSupport.saved().password);
		} finally {
			// The server object is locked while its user record is edited, so the write does not
			// interleave with any request handling that locks the same object.
			synchronized (SchoolServer.get()) {
				SchoolServer.get().user("13800138001").addProperty("password", "abc123");
			}
		}
	}

	@Test
	public void clearCacheEmptiesTheCachesAndKeepsTheDownloads() throws Exception {
		// The test writes one file into each of three cache locations and one into the download
		// directory. A single written byte is enough to make exists() true beforehand.
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		File images = new File(FileUtil.getCacheDir(), "photo.jpg");
		File external = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ext.tmp");
		File download = new File(FileUtil.getDownloadDir(), "kept.pdf");
		for (File f : new File[] { cache, images, external, download }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(1);
			out.close();
		}
		SettingeActivity activity = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		activity.findViewById(R.id.layout_clear_cache).performClick();
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(cache.exists());
		assertFalse(images.exists());
		assertFalse(external.exists());
		// Clearing the cache must remove the first three files and leave the downloaded file in
		// place.
		assertTrue(download.exists());
	}

	@Test
	public void theUpdateCheckSaysThereIsNone() throws Exception {
		SettingeActivity activity = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		activity.findViewById(R.id.layout_check_update).performClick();
		// Idling the main looper runs any posted result of the update check before the toast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackTakesItsTypesFromTheServerAndSendsTheChosenOne() throws Exception {
		SettingOpinionFeedbackAct activity = Robolectric.buildActivity(SettingOpinionFeedbackAct.class).setup().get();
		final Spinner types = (Spinner) activity.findViewById(R.id.spr_feedback_type);
		// The spinner's entries come from the server, so the test waits until the adapter holds
		// four of them before using it.
		waitFor("the feedback types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return types.getAdapter().getCount() == 4;
			}
		});
		// Submitting with empty content is refused locally with a toast, before any type or
		// request matters.
		activity.findViewById(R.id.btn_btn_feedback).performClick();
		assertEquals("请留下您的宝贵意见", ShadowToast.getTextOfLatestToast());

		// Choosing position 1 makes the type parameter sent to the server the entry's text, as the
		// assertion on "type" below shows, rather than its index.
		types.setSelection(1);
		type(activity, R.id.et_edit_content, "作业提醒来得太晚");
		activity.findViewById(R.id.btn_btn_feedback).performClick();
		Map<String, String> sent = waitForRequest("appuser/saveFeedback.do", 1);
		assertEquals("程序错误", sent.get("type"));
		assertEquals("作业提醒来得太晚", sent.get("content"));
		// The id sent is the logged-in user's id, which comes from the login made in setUp.
		assertEquals("1001", sent.get("id"));
		waitForToast("您提交的意见我们会尽快解决");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		settings.findViewById(R.id.rl_about).performClick();
		// Clicking the row only records an intent under Robolectric, so the about screen is then
		// built by hand from that same intent.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The expected version is read from the package manager, so this assertion follows
		// whatever versionName the build has.
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertEquals("版本：" + version, ((TextView) about.findViewById(R.id.act_about_app_version)).getText().toString());
		assertEquals("家长端", ((TextView) about.findViewById(R.id.act_about_app_name)).getText().toString());
	}

	@Test
	public void applyForAParentAccountChecksTheFormAndSendsTheApplication() throws Exception {
		SettingApplyAccountAct activity = Robolectric.buildActivity(SettingApplyAccountAct.class).setup().get();
		android.view.View submit = activity.findViewById(R.id.btn_edit_submit);
		submit.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.ed_apply_phone_number, "13812345678");
		submit.performClick();
		assertEquals("请选择与学生的关系", ShadowToast.getTextOfLatestToast());

		// Clicking tv_spinner opens the lv_dropdown list. DownloadDriver.row supplies the row view
		// at position 1 for performItemClick.
		activity.findViewById(R.id.tv_spinner).performClick();
		ListView relations = (ListView) activity.findViewById(R.id.lv_dropdown);
		relations.performItemClick(DownloadDriver.row(relations, 1), 1, 1);
		assertEquals("母亲", ((TextView) activity.findViewById(R.id.tv_spinner)).getText().toString());
		// Picking a relation also fills the reason field with a sentence built from the student's
		// name and the chosen relation.
		assertEquals("我是李明的母亲，申请开通家长端账号，请批准.",
				((EditText) activity.findViewById(R.id.ed_apply_reason)).getText().toString());
		submit.performClick();
		Map<String, String> sent = waitForRequest("appuser/accountPass.do", 1);
		assertEquals("2001", sent.get("userid"));
		assertEquals("13812345678", sent.get("mobile"));
		assertEquals("母亲", sent.get("studentRelation"));
		// The request carries the new phone number, the relation text and userType "1", together
		// with the applicant's own user id.
		assertEquals("1", sent.get("userType"));
		waitForToast("申请已提交，请等待老师审核");
		assertTrue(activity.isFinishing());
		// Besides the HTTP request, an IM message of chatType apply_account goes from this
		// account's client to the teacher's client. Its text ends with the phone in brackets, the
		// status in braces and the user id in parentheses.
		waitFor("the application to the class teacher", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ImServer.Msg msg : ImServer.sentBy("client13800138001")) {
					if (msg.to.contains("client13900139001") && "apply_account".equals(msg.customData.get("chatType"))
							&& msg.message.endsWith("[13812345678]{WAIT}(2001)")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void clearChatHistoryRemovesThisAccountsMessagesAndRooms() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Two chat rows and one room are seeded: one chat row and the room belong to the current
		// client, the other chat row to a different client. The assertions at the end can then
		// tell which rows the clear touches.
		ChatEntity mine = new ChatEntity();
		mine.currentClientId = app.mAnClientId;
		mine.message = "明天带水彩笔";
		app.mDhDB.save(mine);
		ChatEntity others = new ChatEntity();
		others.currentClientId = "client13800138002";
		others.message = "收到";
		app.mDhDB.save(others);
		RoomEntity room = new RoomEntity();
		room.setCurrentClientId(app.mAnClientId);
		room.setParties("client13800138001,client13900139001");
		app.mDhDB.save(room);

		SettingeActivity activity = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		activity.findViewById(R.id.rl_clear_msg_history).performClick();
		assertEquals("聊天信息已经清空", ShadowToast.getTextOfLatestToast());
		assertTrue(app.mDhDB.queryList(ChatEntity.class, ":currentClientId=?", app.mAnClientId).isEmpty());
		assertTrue(app.mDhDB.queryList(RoomEntity.class, ":currentClientId=?", app.mAnClientId).isEmpty());
		// Only the current client's rows go. The other client's single message must survive.
		assertEquals(1, app.mDhDB.queryList(ChatEntity.class, ":currentClientId=?", "client13800138002").size());
	}

	@Test
	public void logoutEndsTheSessionAndTheNextStartDoesNotLogIn() throws Exception {
		// The client id is captured before logout, because logout clears session fields, as the
		// null mUserId below shows.
		final String client = MyApplication.getInstance().mAnClientId;
		// The IM session must be online first, so that the later wait for it to end actually
		// observes a logout rather than a session that never started.
		waitFor("the IM session", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImServer.isOnline(client);
			}
		});
		SettingeActivity activity = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		activity.findViewById(R.id.btn_setting_logout).performClick();
		assertTrue(activity.isFinishing());
		assertNull(MyApplication.getInstance().mUserId);
		// Logout must have sent the UserState broadcast with user_state OFFLINE. Every recorded
		// broadcast is scanned, because others may have been sent as well.
		boolean offline = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			offline |= "android.intent.action.eputaijyp.UserState".equals(sent.getAction())
					&& "OFFLINE".equals(sent.getStringExtra("user_state"));
		}
		assertTrue(offline);
		waitFor("the IM session to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ImServer.isOnline(client);
			}
		});
		// A fresh AccountPerference reads the stored account from preferences, and after logout
		// that stored account must be back to DEF_ACCOUNT.
		AccountPerference prefs = new AccountPerference();
		prefs.load();
		assertEquals(AccountPerference.DEF_ACCOUNT, prefs.getAccount());

		// the next start in the same process goes to the main screen without logging in
		RuntimeEnvironment.getApplication().getSharedPreferences("app_launcher", android.content.Context.MODE_PRIVATE)
				.edit().putBoolean("firststart", false).commit();
		// The launcher starts only after the login count is recorded, so the last assertion proves
		// this start sent no login request at all.
		int logins = SchoolServer.get().received("appuser/login.do").size();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Six hundred milliseconds of main-looper time are idled, so the launcher's delayed step
		// runs and its next activity can be read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(logins, SchoolServer.get().received("appuser/login.do").size());
	}

	@Test
	public void theOwnServerUpdateShowsTheVersionAndDownloadsThePackage() throws Exception {
		// Own-server update screen: the version text appears once the check answers, and the size
		// line shows 100KB.
		SettingUpdateActivity activity = Robolectric.buildActivity(SettingUpdateActivity.class).setup().get();
		final TextView version = (TextView) activity.findViewById(R.id.dialog_update_version);
		waitFor("the version", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1.1".equals(version.getText().toString());
			}
		});
		assertEquals("100KB", ((TextView) activity.findViewById(R.id.tv_update_version_size)).getText().toString());
		activity.findViewById(R.id.update_download_btn).performClick();
		// The download button queues exactly one download, which deliver() then hands over.
		assertEquals(1, mDriver.deliver());
		// This is the file the 1.1 version is downloaded to, and the dialog's download is later
		// compared with its length.
		final File apk = DownloadDriver.downloaded("1.1.apk");
		waitFor("the package", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once DownloadDriver.rows(4) reports one row. The byte comparison
				// is made only after that, and checks the package's bytes against the server's
				// file.
				return DownloadDriver.rows(4) == 1;
			}
		});
		assertTrue(java.util.Arrays.equals(SchoolServer.get().file("/download/ptacjyp.apk"), Files.readAllBytes(apk.toPath())));

		// the dialog form of the same check, created with a context
		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		// Constructing the dialog with an activity context starts the check on its own, and the
		// dialog shows itself once the check answers, so no show() call is made here.
		final CheckUpdateDialog dialog = new CheckUpdateDialog(settings);
		waitFor("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.isShowing();
			}
		});
		dialog.findViewById(R.id.update_download_btn).performClick();
		// The download button closes the dialog before the queued download is delivered.
		assertFalse(dialog.isShowing());
		assertEquals(1, mDriver.deliver());
		// The dialog names its file differently from the screen, with a text prefix before the
		// version.
		final File named = DownloadDriver.downloaded("知了树家长端1.1.apk");
		waitFor("the dialog's package", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog's file counts as complete when it is as long as the first package and
				// the driver again reports one row.
				return named.length() == apk.length() && DownloadDriver.rows(4) == 1;
			}
		});
	}
}
