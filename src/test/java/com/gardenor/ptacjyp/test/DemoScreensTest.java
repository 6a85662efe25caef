/*
 * Robolectric smoke tests for the demo screens: the dialog demo's progress dialog, the face
 * picker's insert, submit and delete, the WebView demo's log line, and the sliding demo opening.
 * setUp starts the servers before every test.
 */
package com.gardenor.ptacjyp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void theDialogDemoOpensItsProgressDialog() {
		DuoHuoDialogUseDemoActivity activity = Robolectric.buildActivity(DuoHuoDialogUseDemoActivity.class).setup().get();
		activity.findViewById(R.id.btn_open_Dialog).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aFaceGoesIntoTheTextAndTheTextIsCopiedOnSubmit() throws Exception {
		TestFaceActivity activity = Robolectric.buildActivity(TestFaceActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_face_viewpager);
		// The face pages are created after setup, so the test waits for the pager's first child
		// before reading its cells.
		TestSupport.waitFor("the first page of faces", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getChildCount() > 0;
			}
		});
		GridView page = (GridView) pager.getChildAt(0);
		View cell = page.getChildAt(0);
		// The first cell must have been laid out with a nonzero size, which means the face is
		// actually drawn.
		assertTrue("a face on screen", cell != null && cell.getWidth() > 0 && cell.getHeight() > 0);
		page.performItemClick(cell, 0, 0);
		EditText input = (EditText) activity.findViewById(R.id.et_input);
		// A face is stored in the text as this token, and a single ImageSpan draws it.
		String face = "#[face/png/f_static_001.png]#";
		assertEquals(face, input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

		input.append("好");
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals(face + "好", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());

		// the last cell of a page deletes: a character, then a whole face
		int del = page.getAdapter().getCount() - 1;
		// The last cell of a page deletes. The first tap removes the appended character, and the
		// second removes the whole face token at once.
		page.performItemClick(page.getChildAt(del), del, del);
		assertEquals(face, input.getText().toString());
		page.performItemClick(page.getChildAt(del), del, del);
		assertEquals("", input.getText().toString());
	}

	@Test
	public void theWebViewDemoReadsTheTeacherFromItsAssets() {
		WebViewTest activity = Robolectric.buildActivity(WebViewTest.class).setup().get();
		assertNotNull(activity.findViewById(R.id.text_vb));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WebViewTest.class.getName())) {
			// The demo reads teacher data from its assets and logs it under its class name. Only
			// an exact log message counts.
			logged |= item.msg.equals("教师获取的数据王芳 13900139001 语文");
		}
		assertTrue(logged);
	}

	@Test
	public void theSlidingDemoOpens() {
		TestSlidingActivity activity = Robolectric.buildActivity(TestSlidingActivity.class).setup().get();
		assertTrue(!activity.isFinishing());
	}
}
