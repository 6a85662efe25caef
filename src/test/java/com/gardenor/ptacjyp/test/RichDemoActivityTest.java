/*
 * Checks the rich-text notice screen through its UI in three tests: a typed title and body reach
 * the school server's teacherSendNotice.do as HTML, an image picked from the gallery is uploaded
 * and placed into the body as a remote img, and the back key asks for confirmation before
 * finishing. Each test gets a freshly built activity from setUp and reads what the server
 * recorded, polling with TestSupport.waitFor because the sends finish asynchronously.
 */
package com.gardenor.ptacjyp.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.EditText;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SchoolServer;
import standin.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class RichDemoActivityTest {

	private RichDemoActivity mActivity;

	@Before
	public void setUp() {
		// Called before the activity is built, so whatever it prepares is ready when setup()
		// drives the activity through create, start and resume.
		TestSupport.servers();
		mActivity = Robolectric.buildActivity(RichDemoActivity.class).setup().get();
	}

	@Test
	public void theNoticeIsSentAsHtml() throws Exception {
		// Counts earlier notices first, so the wait below only passes once a new one arrives and
		// not on ones left by other tests.
		final int before = SchoolServer.get().received("appNotice/teacherSendNotice.do").size();
		((EditText) mActivity.findViewById(R.id.teacherId)).setText("1101");
		((EditText) mActivity.findViewById(R.id.editTitle)).setText("春游通知");
		((EditText) mActivity.findViewById(R.id.editContent)).setText("周五春游，请带午餐。");
		// The save button is what submits the notice; nothing is sent until this click.
		mActivity.findViewById(R.id.savedemand).performClick();
		TestSupport.waitFor("the notice at the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().received("appNotice/teacherSendNotice.do").size() > before;
			}
		});
		List<Map<String, String>> sent = SchoolServer.get().received("appNotice/teacherSendNotice.do");
		// The newest recorded request is the one this click produced, since the wait ensured the
		// count grew past before.
		Map<String, String> notice = sent.get(sent.size() - 1);
		assertEquals("春游通知", notice.get("title"));
		assertEquals("1101", notice.get("customerId"));
		// The body goes out as markup, so a paragraph tag is expected around the typed text.
		assertTrue(notice.get("content").contains("<p"));
		// Html.fromHtml drops the tags, which shows the typed sentence survives inside the markup
		// unchanged.
		assertTrue(Html.fromHtml(notice.get("content")).toString().contains("周五春游，请带午餐。"));
	}

	@Test
	public void aPickedImageIsUploadedAndShownInTheText() throws Exception {
		// The decoded bytes are written to a file in the cache so the picker can be answered with
		// a file URI.
		File png = new File(mActivity.getCacheDir(), "pick.png");
		byte[] bytes = android.util.Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGUlEQVR42mMwTjvznxLMMGrAqAGjBgwXAwAH1mQfRxfYEgAAAABJRU5ErkJggg==",
				android.util.Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(png);
		out.write(bytes);
		out.close();
		mActivity.findViewById(R.id.insertimg).performClick();
		// The insert-image click must start an activity for a result; taking it here also gives
		// the intent the result is matched against.
		Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers that request as if the user picked the file, which starts the upload.
		shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		final EditText content = (EditText) mActivity.findViewById(R.id.editContent);
		TestSupport.waitFor("the uploaded image in the text", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The image shows in the editor's text only after the upload, once its source is
				// an http address instead of the local file.
				return Html.toHtml(content.getText()).contains("<img src=\"http");
			}
		});
		// the picked file's bytes are what the file service holds at the image's address
		String html = Html.toHtml(content.getText());
		// The prefix <img src=" is 10 characters long, so adding 10 moves the index to the first
		// character of the address.
		int src = html.indexOf("<img src=\"") + 10;
		// The address runs to the next quote; the file service must hold exactly the bytes that
		// were written to the picked file.
		assertArrayEquals(bytes, SocialServer.fileAt(html.substring(src, html.indexOf('"', src))));
	}

	@Test
	public void backAsksAndOkLeavesTheScreen() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出", shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the positive button posted to the main looper, so finish has taken effect
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}
}
