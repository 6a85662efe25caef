/*
 * Robolectric tests for the homework list, the homework detail and the homework submission
 * screens. setUp starts the servers, logs in, marks external storage as mounted and registers
 * MediaScanner under the MediaStore authority, so that the camera's output file can be scanned.
 * The list and detail tests reach their screens through NoticeTest's openHistory and tapBubble
 * helpers. The submission tests drive WorkSubmitActivity, opened either from the detail or through
 * openSubmit, and feed it camera and file-chooser results through receiveResult. The helpers
 * pickFile, fileRows and waitForToast hide the waiting and the counting of attachment rows. One
 * test removes the server's homework data and restores it in a finally block.
 */
package com.gardenor.ptacjyp.module.work;

import static com.gardenor.ptacjyp.module.notice.NoticeTest.openHistory;
import static com.gardenor.ptacjyp.module.notice.NoticeTest.tapBubble;
import static com.gardenor.ptacjyp.module.notice.NoticeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.module.notice.NoticeTest;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import jk.im.chat.ChatActivity;
import jk.im.chat.entity.ChatEntity;
import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
		// the phone has an SD card and a media scanner (the camera's output file goes through it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without a provider registered under MediaStore.AUTHORITY, the media scan of the camera's
		// file would have no provider to answer it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The media provider's scan of a file (arg: its path): the file's uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Queries and the other provider operations return nothing, because the tests only use
			// call.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** One row per teacher with the last homework; the unread count is cleared; a tap opens the homework history. */
	@Test
	public void listShowsARowPerTeacherAndOpensTheHomeworkHistory() throws Exception {
		// A homework room is seeded with one unread message for the current client. The assertion
		// that follows can then show that opening the list resets that count.
		MyApplication app = MyApplication.getInstance();
		RoomEntity room = new RoomEntity();
		room.setCurrentClientId(app.mAnClientId);
		room.setRoomType("homework");
		room.setUnReadCount(1);
		RoomHelper.upDateRoomByType(app.mDhDB, room);
		WorkListActivity activity = Robolectric.buildActivity(WorkListActivity.class).setup().get();
		// The count is already 0 right after setup(), so the reset happens during activity
		// creation, not later.
		assertEquals(0, app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=?",
				app.mAnClientId, "homework").getUnReadCount());
		final ListView list = (ListView) activity.findViewById(R.id.lv_homework_history);
		// The list rows are filled from the server's answer, so the test waits for both teachers'
		// rows before reading them.
		TestSupport.waitFor("two teachers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("2001", SchoolServer.get().last("apphomework/queryHomeworkByParent.do").get("parentId"));
		// getView with a null convertView builds a fresh row for position 0, which is the view the
		// click below is made with.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("赵强", text(first, R.id.tv_room_title));
		assertEquals("数学：练习册", text(first, R.id.tv_room_msg));

		// A tap opens ChatActivity in the homework room type, with the row's contacter whose
		// teacher id is 4002.
		list.performItemClick(first, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("homework", chat.getStringExtra("roomType"));
		assertEquals("4002", ((ContacterEntity) chat.getSerializableExtra("toChatContacters")).getTeacherId());
	}

	/** The bubble of graded homework reports it read and opens the detail: body, attachment, the submitted work and the grade. */
	@Test
	public void gradedHomeworkShowsTheSubmissionAndTheGrade() throws Exception {
		// The chat activity and the detail intent come from NoticeTest's openHistory and
		// tapBubble. The tap is also what sends the read report awaited below.
		Activity chat = openHistory(WorkListActivity.class, R.id.lv_homework_history, "王芳");
		Intent detail = tapBubble(chat, "语文：抄写生字");
		assertEquals(WorkDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The report arrives asynchronously and carries the homework id and the parent id.
		TestSupport.waitFor("the read report", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().last("apphomework/parentLookOverHomework.do") != null;
			}
		});
		Map<String, String> read = SchoolServer.get().last("apphomework/parentLookOverHomework.do");
		assertEquals("801", read.get("homeworkId"));
		assertEquals("2001", read.get("parentId"));

		final WorkDetialActivity activity = Robolectric.buildActivity(WorkDetialActivity.class, detail).setup().get();
		// The title shows a suffix after two spaces, which marks homework that expects a
		// submission.
		assertEquals("语文：抄写生字  (需交作业)", shown(activity, R.id.tv_homework_title));
		// The grade block becomes visible only after the detail has loaded from the server.
		TestSupport.waitFor("the grade", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.ll_work_grade).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("优", shown(activity, R.id.tv_work_grade_score));
		assertEquals("王芳", shown(activity, R.id.tv_work_grade_title));
		assertEquals("字迹工整，很好！", shown(activity, R.id.tv_work_grade_abstract).trim());
		// For homework already submitted, the already-submitted button shows and the upload button
		// is gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_already_submit).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_to_uplode_homework).getVisibility());
		// Both the homework body and the submitted work are loaded into WebViews as HTML, and
		// html() reads the data last passed to loadDataWithBaseURL.
		assertTrue(html(activity, R.id.wv_homework_abstract).contains("抄写第一单元生字"));
		assertTrue(html(activity, R.id.wv_submit_work_abstract).contains("已完成抄写"));
		final View box = activity.findViewById(R.id.ll_homework_message);
		// The attachment row is added asynchronously inside ll_homework_message, so the test waits
		// for its name view before clicking its download link.
		TestSupport.waitFor("the attachment row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return box.findViewById(R.id.tv_homework_accessory_doc_name) != null;
			}
		});
		assertEquals("words.doc", text(box, R.id.tv_homework_accessory_doc_name));
		box.findViewById(R.id.tv_to_download_doc).performClick();
		NoticeTest.download("words.doc", SchoolServer.get().file("/upload/homework/words.doc").length);
	}

	/**
	 * Homework to submit: the parent writes, adds a photo from the camera and a file, sends; the
	 * server gets the text with the picture and the file, and the detail shows it submitted.
	 */
	@Test
	public void submitTextWithAPhotoAndAFile() throws Exception {
		Activity chat = openHistory(WorkListActivity.class, R.id.lv_homework_history, "王芳");
		Intent detailIntent = tapBubble(chat, "语文：背诵课文");
		final WorkDetialActivity detail = Robolectric.buildActivity(WorkDetialActivity.class, detailIntent).setup().get();
		TestSupport.waitFor("the submit button", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.btn_to_uplode_homework).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.btn_to_uplode_homework).performClick();
		Intent submitIntent = shadowOf(detail).getNextStartedActivity();
		final WorkSubmitActivity submit = Robolectric.buildActivity(WorkSubmitActivity.class, submitIntent).setup().get();
		((EditText) submit.findViewById(R.id.et_SubmitContent)).setText("已背诵");

		// The camera is never really launched. The test writes a 40 by 30 JPEG to the EXTRA_OUTPUT
		// uri the screen asked for, then returns RESULT_OK with no data, so the screen must take
		// the picture from that file.
		submit.findViewById(R.id.add_work_camera).performClick();
		Intent camera = shadowOf(submit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo counts as added once an upload request has reached the server and the edit
		// text, turned back into HTML, contains an img tag.
		TestSupport.waitFor("the photo in the text", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().received("appuser/upImg.do").size() > 0
						&& android.text.Html.toHtml(((EditText) submit.findViewById(R.id.et_SubmitContent)).getText()).contains("<img");
			}
		});

		// The chosen file is a small UTF-8 text file. The chooser's result carries its file uri as
		// the data, and its row then shows the file name.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "背诵.txt");
		out = new FileOutputStream(file);
		out.write("草原".getBytes("UTF-8"));
		out.close();
		submit.findViewById(R.id.add_work_file).performClick();
		Intent chooser = shadowOf(submit).getNextStartedActivityForResult().intent;
		shadowOf(submit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		final ViewGroup content = (ViewGroup) submit.findViewById(R.id.ll_submit_content);
		TestSupport.waitFor("the file row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.findViewById(R.id.tv_accessory_name) != null;
			}
		});
		assertEquals("背诵.txt", text(content, R.id.tv_accessory_name));

		// The title bar's right text is the send action, and the screen finishes once the
		// submission succeeds.
		submit.findViewById(R.id.tv_towtext_title_right).performClick();
		TestSupport.waitFor("the submission", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return submit.isFinishing();
			}
		});
		Map<String, String> sent = SchoolServer.get().last("apphomework/parentSubmitHomework.do");
		assertEquals("802", sent.get("homeworkId"));
		assertEquals("2001", sent.get("parentId"));
		// The content is HTML: it keeps the typed text, and its image src is the server-relative
		// /upload/img/ path, with no absolute http URL.
		assertTrue(android.text.Html.fromHtml(sent.get("content")).toString().contains("已背诵"));
		assertTrue(sent.get("content").contains("src=\"/upload/img/"));
		assertFalse(sent.get("content").contains("http://"));
		// fileUrl is the server path of the uploaded file, and the stored bytes must equal the
		// file that was picked.
		assertTrue(sent.get("fileUrl").startsWith("/upload/img/") && sent.get("fileUrl").endsWith(".txt"));
		assertArrayEquals("草原".getBytes("UTF-8"), SchoolServer.get().file(sent.get("fileUrl")));
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());

		// The submit screen's RESULT_OK is handed to the detail by hand, which makes the detail
		// show the submitted work and switch its buttons.
		shadowOf(detail).receiveResult(submitIntent, Activity.RESULT_OK, null);
		TestSupport.waitFor("the submitted work", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.ll_submit_work).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_already_submit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_to_uplode_homework).getVisibility());
	}

	/**
	 * After an accepted file, a file the server refuses adds no row (nor the last one again); a
	 * refused or failed submission says so or frees the send button.
	 */
	@Test
	public void failedUploadAndFailedSubmission() throws Exception {
		// With homework id 999 the submission below is refused, while the file uploads still work.
		final WorkSubmitActivity submit = openSubmit("999");
		pickFile(submit, file("一.txt", 10));
		assertEquals(1, fileRows(submit));
		// A zero-byte file is refused by the upload. It must neither add a row nor repeat the
		// previous row, so the count stays 1.
		pickFile(submit, file("空.txt", 0));
		waitForToast("上传失败,请稍候再试");
		assertEquals(1, fileRows(submit));

		((EditText) submit.findViewById(R.id.et_SubmitContent)).setText("作业");
		final View send = submit.findViewById(R.id.tv_towtext_title_right);
		send.performClick();
		// After a refused submission the send view is clickable again.
		waitForToast("提交作业失败,请稍候再试");
		assertTrue(send.isClickable());

		SchoolServer server = SchoolServer.get();
		JsonElement all;
		// The server's homework data is removed under its lock, so the next submission fails in a
		// different way. The finally block puts the data back.
		synchronized (server) {
			all = server.data().remove("homework");
		}
		try {
			final int before = server.received("apphomework/parentSubmitHomework.do").size();
			send.performClick();
			// While the request is in flight the send view is not clickable. It becomes clickable
			// again after the failure, and the screen stays open.
			assertFalse(send.isClickable());
			TestSupport.waitFor("the failure", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return send.isClickable();
				}
			});
			assertEquals(before + 1, server.received("apphomework/parentSubmitHomework.do").size());
			assertFalse(submit.isFinishing());
		} finally {
			synchronized (server) {
				server.data().add("homework", all);
			}
		}
	}

	/** At most four files, none over 3 MB; a removed file is not submitted. */
	@Test
	public void fileRules() throws Exception {
		WorkSubmitActivity submit = openSubmit("999");
		// Four small files fill the four allowed rows. A fifth file gets the limit toast and adds
		// nothing.
		for (int i = 1; i <= 4; i++) {
			pickFile(submit, file(i + ".txt", 10));
		}
		assertEquals(4, fileRows(submit));
		pickFile(submit, file("5.txt", 10));
		waitForToast("您已超出可传输附件数量");
		assertEquals(4, fileRows(submit));
		// A file one byte over 3 MB is refused before any upload, so the upload count stays the
		// same.
		int uploads = SchoolServer.get().received("appuser/upImg.do").size();
		pickFile(submit, file("大.txt", 3 * 1024 * 1024 + 1));
		assertEquals("文件不能大于3M", ShadowToast.getTextOfLatestToast());
		assertEquals(uploads, SchoolServer.get().received("appuser/upImg.do").size());

		ViewGroup content = (ViewGroup) submit.findViewById(R.id.ll_submit_content);
		// findViewById returns the first delete icon inside the content, and one click on it
		// leaves three rows.
		content.findViewById(R.id.iv_delete_accessory).performClick();
		assertEquals(3, fileRows(submit));
		((EditText) submit.findViewById(R.id.et_SubmitContent)).setText("作业");
		submit.findViewById(R.id.tv_towtext_title_right).performClick();
		waitForToast("提交作业失败,请稍候再试");
		// The refused submission still records its parameters, and fileUrl joins the remaining
		// three paths with ", ".
		assertEquals(3, SchoolServer.get().last("apphomework/parentSubmitHomework.do").get("fileUrl").split(", ").length);
	}

	/** The submit screen as the detail opens it, for the homework with this id. */
	private static WorkSubmitActivity openSubmit(String homeworkId) {
		// Only richId and title are set. The entity travels under the extra key mRichMsgEntity,
		// the key WorkSubmitActivity reads it from.
		ChatEntity homework = new ChatEntity();
		homework.richId = homeworkId;
		homework.title = "作业" + homeworkId;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkSubmitActivity.class);
		intent.putExtra("mRichMsgEntity", homework);
		return Robolectric.buildActivity(WorkSubmitActivity.class, intent).setup().get();
	}

	private static File file(String name, int size) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The file is filled with size zero bytes, so size 0 gives an empty file.
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** The parent picks the file in the file manager; waits for its row or for what the screen says. */
	private static void pickFile(final WorkSubmitActivity submit, File file) throws Exception {
		// The row count is taken before picking, so the wait ends on a new row. Toasts are reset
		// first, so an old toast cannot end the wait early.
		final int rows = fileRows(submit);
		submit.findViewById(R.id.add_work_file).performClick();
		Intent chooser = shadowOf(submit).getNextStartedActivityForResult().intent;
		ShadowToast.reset();
		shadowOf(submit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestSupport.waitFor("the file's row or a toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fileRows(submit) > rows || ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/** The visible file rows of the submit screen. */
	private static int fileRows(WorkSubmitActivity submit) {
		ViewGroup content = (ViewGroup) submit.findViewById(R.id.ll_submit_content);
		int rows = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// Only children that contain a name view and are visible count, so hidden rows are
			// left out.
			if (child.findViewById(R.id.tv_accessory_name) != null && child.getVisibility() == View.VISIBLE) {
				rows++;
			}
		}
		return rows;
	}

	private static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String html(Activity activity, int id) {
		// Returns the HTML last given to the WebView's loadDataWithBaseURL, which is not
		// necessarily what is rendered.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
