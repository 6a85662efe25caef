/*
 * Drives the class circle wall end to end in Robolectric as the parent, through one long test
 * whose steps share the activity, the fragment, the comment input and the server's data.
 * openCircle builds MainActivity, logs in from the menu, opens the circle tab and waits for the
 * first page. The helpers post, row and comments then read the fragment's postlists and render
 * rows through its adapter. The steps run in a fixed order: wall contents, image viewer,
 * attachment download, a comment with a face, a reply, the share dialog, pull-down refresh and
 * load-more at the bottom. The order matters because the refresh step replaces the posts that the
 * earlier steps look up.
 */
package jk.im.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.download.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.circle.entity.PostEntity;
import jk.im.circle.view.TouchImageView;
import jk.im.circle.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import standin.SocialServer;

/** J12: the class wall with comments, images and attachments; refresh and more; comments, replies, faces, share. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * Both fields are set by openCircle, so every helper below needs openCircle to have run first.
	 */
	private MainActivity mMain;
	private SpaceFragment mCircle;

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/** The parent logs in from the menu and opens the circle tab: its first posts arrive with no pull-down. */
	private MyApplication openCircle() throws Exception {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyApplication app = ImLogin.fromMenu(mMain, ImLogin.PARENT);
		mMain.findViewById(R.id.rb_bottom_tab_circle).performClick();
		mCircle = mMain.mCircleFragment;
		// Posts arrive asynchronously; waiting for two comments on post_101 makes sure the
		// comments are in as well as the posts, which the assertions on post_101 rely on.
		TestSupport.waitFor("posts with comments", new Callable<Boolean>() {
			public Boolean call() {
				PostEntity post = post("post_101");
				return post != null && post.commentList != null && post.commentList.size() >= 2;
			}
		});
		return app;
	}

	/**
	 * A linear search on postID that gives null while the post is not loaded, which the waits
	 * below treat as "not there yet".
	 */
	private PostEntity post(String postId) {
		for (PostEntity post : mCircle.postlists) {
			if (postId.equals(post.postID)) {
				return post;
			}
		}
		return null;
	}

	/** The row the list shows for a post. */
	private View row(String postId) {
		// convertView is null, so the adapter builds a fresh row from postlists as they are now
		// rather than returning the row on screen. The post must already be loaded, since
		// indexOf(null) gives -1.
		int position = mCircle.postlists.indexOf(post(postId));
		return mCircle.adapter.getView(position, null, mCircle.lvCircleInfo);
	}

	private static List<String> comments(View row) {
		List<String> lines = new ArrayList<String>();
		// Each child of the comment block is a group whose first child holds a line such as
		// "张丽:孩子们真精神！" or, for a reply, "王芳回复张丽:…".
		LinearLayout info = (LinearLayout) row.findViewById(R.id.ll_circle_comment_info);
		for (int i = 0; i < info.getChildCount(); i++) {
			lines.add(((TextView) ((ViewGroup) info.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return lines;
	}

	/**
	 * Synthesizes a vertical drag at x = 10: a down at from, five moves 20 ms apart that each
	 * cover a fifth of the way, and an up at 120 ms. From 10 to 800 the moves land at y 168, 326,
	 * 484, 642 and 800.
	 */
	private static void pull(XListView list, float from, float to) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 5; i++) {
			list.onTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 5, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void wallCommentsImagesAttachmentShareRefreshAndMore() throws Exception {
		MyApplication app = openCircle();

		// newest first; names, comments and replies as the service has them
		assertTrue(mCircle.postlists.indexOf(post("post_104")) < mCircle.postlists.indexOf(post("post_101")));
		// A newer post sits at a lower index, as the line above checks.
		View row = row("post_101");
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("今天的升旗仪式，孩子们站得整整齐齐！", ((TextView) row.findViewById(R.id.tv_user_info)).getText().toString());
		assertTrue(comments(row).contains("张丽:孩子们真精神！"));
		assertTrue(comments(row).contains("王芳回复张丽:谢谢家长的支持。"));

		// two images; one opens large
		GridLayout images = (GridLayout) row.findViewById(R.id.gl_images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).performClick();
		// Robolectric records the start without launching, so the viewer is built by hand from the
		// recorded intent.
		Intent picture = shadowOf(mMain).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		final PictureActivity viewer = Robolectric.buildActivity(PictureActivity.class, picture).setup().get();
		TestSupport.waitFor("picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((TouchImageView) viewer.findViewById(R.id.ivPicture)).getDrawable() != null;
			}
		});
		assertEquals(View.GONE, viewer.findViewById(R.id.pb_loadImage).getVisibility());
		// an image the server no longer has stops the spinner as well
		Intent gone = new Intent(picture).putExtra("url", picture.getStringExtra("url") + ".gone");
		final PictureActivity failed = Robolectric.buildActivity(PictureActivity.class, gone).setup().get();
		TestSupport.waitFor("spinner stopped", new Callable<Boolean>() {
			public Boolean call() {
				return failed.findViewById(R.id.pb_loadImage).getVisibility() == View.GONE;
			}
		});

		// the attachment goes to the download service
		View withFile = row("post_102");
		assertEquals(View.VISIBLE, withFile.findViewById(R.id.rl_resources).getVisibility());
		assertEquals("秋游行程安排.txt", ((TextView) withFile.findViewById(R.id.tv_circle_filename)).getText().toString());
		withFile.findViewById(R.id.rl_resources).performClick();
		// A one-element array lets the anonymous Callable hand the intent it finds back to the
		// test.
		final Intent[] download = new Intent[1];
		TestSupport.waitFor("download service started", new Callable<Boolean>() {
			public Boolean call() {
				download[0] = shadowOf(mMain).getNextStartedService();
				// getNextStartedService takes intents off the queue, so each poll drains the
				// services that are not DownloadService.
				while (download[0] != null && !DownloadService.class.getName().equals(download[0].getComponent().getClassName())) {
					download[0] = shadowOf(mMain).getNextStartedService(); // the card's service started at login
				}
				return download[0] != null;
			}
		});
		// The operation travels as the extra OPERATION_CODE, while the file's url is read from
		// app.operation_entity.
		assertEquals(3, download[0].getIntExtra("OPERATION_CODE", 0));
		assertEquals(post("post_102").url, app.operation_entity.getUrl());

		// a comment with a face on a post
		row("post_103").findViewById(R.id.rl_circle_comment).performClick();
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.rl_circle_comments).getVisibility());
		mMain.findViewById(R.id.ib_circle_add_face).performClick();
		View faces = mMain.findViewById(R.id.chat_face_container);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Idling the main looper lets the face pager create its pages before getChildAt(0) reads
		// the first grid.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) ((ViewPager) faces.findViewById(R.id.vp_face_viewpager)).getChildAt(0);
		// Position 1 is the second face of the first page, and its tag is what fills the input.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		EditText input = (EditText) mMain.findViewById(R.id.et_circle_comment);
		assertEquals("#[face/png/f_static_002.png]#", input.getText().toString());
		input.append("加油");
		mMain.findViewById(R.id.btn_circle_comment_send).performClick();
		TestSupport.waitFor("comment shown", new Callable<Boolean>() {
			public Boolean call() {
				// The line carries the signed-in parent's name followed by the raw face tag and
				// the text.
				return comments(row("post_103")).contains("张丽:#[face/png/f_static_002.png]#加油");
			}
		});
		// The last comment SocialServer recorded on post_103 is the one just sent.
		JsonObject sent = last(SocialServer.commentsOn("post_103"));
		assertEquals("user13800138001", sent.get("user").getAsString());

		// a reply to the teacher's comment
		row = row("post_101");
		LinearLayout info = (LinearLayout) row.findViewById(R.id.ll_circle_comment_info);
		// comments walks the children in order, so its index is also the child index in info.
		int teachers = comments(row).indexOf("王芳回复张丽:谢谢家长的支持。");
		info.getChildAt(teachers).performClick();
		// The hint names the author of the comment that was clicked, and the reply is sent to that
		// author.
		assertEquals("回复王芳:", input.getHint().toString());
		input.setText("不客气");
		mMain.findViewById(R.id.btn_circle_comment_send).performClick();
		TestSupport.waitFor("reply shown", new Callable<Boolean>() {
			public Boolean call() {
				return comments(row("post_101")).contains("张丽回复王芳:不客气");
			}
		});
		JsonObject reply = last(SocialServer.commentsOn("post_101"));
		assertEquals("user13900139001", reply.get("replyUser").getAsString());

		// the share sheet
		row.findViewById(R.id.rl_circle_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.ll_circle_share_weixin));
		share.findViewById(R.id.btn_circle_share_concle).performClick();
		assertTrue(!share.isShowing());

		// pulling down fetches newer posts
		final String fresh = "新帖" + System.nanoTime();
		for (int i = 0; i < 20; i++) {
			SocialServer.addPost("user13900139002", fresh + i);
		}
		// The pull has to start from the top of the list; idling applies the new selection first.
		mCircle.lvCircleInfo.setSelection(0); // back at the top
		shadowOf(Looper.getMainLooper()).idle();
		pull(mCircle.lvCircleInfo, 10, 800);
		TestSupport.waitFor("newer posts", new Callable<Boolean>() {
			public Boolean call() {
				int newer = 0;
				for (PostEntity post : mCircle.postlists) {
					newer += post.content.startsWith(fresh) ? 1 : 0;
				}
				return newer == 20;
			}
		});
		// Exactly 20 after the pull: the refresh replaced the older page with one page of the
		// newest posts.
		assertEquals(20, mCircle.postlists.size());

		// and more at the bottom brings the older ones
		((View) mCircle.lvCircleInfo.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		TestSupport.waitFor("older posts", new Callable<Boolean>() {
			public Boolean call() {
				return post("post_101") != null;
			}
		});
		// At least 24: the 20 new posts plus post_101 to post_104 from the older page.
		assertTrue(mCircle.postlists.size() >= 24);
	}

	/**
	 * Throws on an empty list, so it is only called after a comment was seen on screen.
	 */
	private static JsonObject last(List<JsonObject> list) {
		return list.get(list.size() - 1);
	}
}
