/*
 * Checks image, voice and file messages in a one-to-one chat between a logged-in parent and a
 * teacher connected directly to the IM server. The first test sends each kind from ChatActivity
 * through the more sheet or the hold-to-record button and checks what the teacher's client
 * received. The second has the teacher send binary voice and image messages, then plays the voice
 * and opens the image in ShowBigImageActivity. Both rely on ChatTest's helpers to open the chat
 * and read the newest shown message, and on the local helpers to write the picked files, advance
 * the clock and find the latest message of a given chatType.
 */
package jk.im.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.chat.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ImServer;
import standin.SocialServer;

/** J5, J8, J9, J10: image, voice and file messages sent and received; a voice played; an image opened. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	@Before
	public void setUp() {
		TestSupport.servers();
		// Robolectric's environment is told external storage is mounted for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's player knows every clip as two seconds long
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Gives every clip a 2000 ms duration with no preparation delay, which is why a
				// received voice later shows as 2''.
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
	}

	/**
	 * Writes the given bytes to a named file in the app's cache directory and returns that file.
	 */
	private static File file(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	private static File picture() throws Exception {
		// Builds a 40 by 30 solid blue bitmap and stores it as a PNG, so the picked image starts
		// out in a format other than JPEG.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Picks from the "more" sheet and answers the picker with the file. */
	private static void pick(ChatActivity chat, int button, File picked) {
		// The more button opens a sheet as a dialog, and the requested button is found inside that
		// latest dialog.
		chat.findViewById(R.id.ib_chat_more_type).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(button).performClick();
		// Each sheet button starts a picker for a result, and that request is answered with the
		// file's URI.
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** Lets the clock run (the recording timer ticks on its own looper). */
	private static void speak(long millis) throws Exception {
		// Advances main-looper time in 100 ms steps and gives other threads 20 ms of real time
		// after each step; speak(1300) runs 13 steps, 1300 ms of looper time.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Scans every message the client received and keeps the last one whose customData chatType
	 * matches, or returns null if none does.
	 */
	private static ImServer.Msg lastTo(ImServer.Client client, String chatType) {
		ImServer.Msg found = null;
		for (ImServer.Msg m : client.received()) {
			if (chatType.equals(m.customData.get("chatType"))) {
				found = m;
			}
		}
		return found;
	}

	@Test
	public void imageVoiceAndFileSent() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		final ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		final ChatActivity chat = ChatTest.openChat(app, ImLogin.TEACHER_CLIENT, false);

		// an image from the gallery goes as JPEG bytes
		pick(chat, R.id.btn_choose_album, picture());
		// Waits for both the delivery to the teacher and the shown bubble reaching sent, since the
		// two happen separately.
		ChatTest.waitFor("image", new Callable<Boolean>() {
			public Boolean call() {
				return lastTo(teacher, "image") != null && "sent".equals(ChatTest.last(chat).getStatus());
			}
		});
		ImServer.Msg image = lastTo(teacher, "image");
		assertEquals("image", image.fileType);
		// FF D8 is the JPEG start-of-image marker, so the PNG picture was re-encoded before
		// sending.
		assertEquals((byte) 0xFF, image.content[0]);
		assertEquals((byte) 0xD8, image.content[1]);
		assertEquals("[图片]", ChatTest.last(chat).getMessage());

		// a file goes up to the file service and its address goes in the message
		final byte[] doc = "作业要求:第三单元练习".getBytes("UTF-8");
		// The button id is used as it is declared in R.
		pick(chat, R.id.btn_choose_fille, file("作业要求.txt", doc));
		ChatTest.waitFor("file", new Callable<Boolean>() {
			public Boolean call() {
				return lastTo(teacher, "file") != null;
			}
		});
		ImServer.Msg sentFile = lastTo(teacher, "file");
		assertEquals("作业要求.txt", sentFile.customData.get("fileName"));
		// The message carries the file's address rather than its bytes, and the file service holds
		// the same bytes there.
		assertArrayEquals(doc, SocialServer.fileAt(sentFile.customData.get("fileUrl")));
		// The UTF-8 text has 10 CJK characters of 3 bytes each plus a 1-byte colon, 31 bytes, so
		// the shown size is 31B.
		assertEquals(doc.length + "B", ChatTest.last(chat).fileSize);

		// hold to record, speak for more than a second, let go to send
		chat.findViewById(R.id.ib_chat_voice_msg).performClick();
		final TextView hold = (TextView) chat.findViewById(R.id.btn_chat_transcribe_voice);
		assertEquals(View.VISIBLE, hold.getVisibility());
		// Lets the layout switch to voice mode settle before the hold button is touched.
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// Pressing the button starts recording, which changes the button's text and shows the
		// recording panel.
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("放开即可发送", hold.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_recording_container).getVisibility());
		// the microphone's recording (the recorder here writes nothing itself)
		Field recordFile = ChatActivity.class.getDeclaredField("mFileRecord");
		recordFile.setAccessible(true);
		final byte[] voice = "m4a-voice-clip".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream((File) recordFile.get(chat));
		out.write(voice);
		out.close();
		// The press lasts 1300 ms, past a full second, and the release time matches that span.
		speak(1300);
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("按住即可录音", hold.getText().toString());
		// Runs the clock a while longer after release so the send that follows can proceed.
		speak(600);
		ChatTest.waitFor("voice", new Callable<Boolean>() {
			public Boolean call() {
				return lastTo(teacher, "voice") != null;
			}
		});
		// The voice message carries the recorded file's bytes as its content, with voice as the
		// file type.
		assertArrayEquals(voice, lastTo(teacher, "voice").content);
		assertEquals("voice", lastTo(teacher, "voice").fileType);
		teacher.disconnect();
	}

	@Test
	public void receivedVoicePlaysAndImageOpensLarge() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		final ChatActivity chat = ChatTest.openChat(app, ImLogin.TEACHER_CLIENT, false);
		final ListView list = ChatTest.history(chat);

		// Sent as binary with a voice chatType, as the app itself sends voice.
		teacher.sendBinary(ImLogin.PARENT_CLIENT, "voice-bytes".getBytes("UTF-8"), "voice",
				ImLogin.custom("ROOMTYPE_CLIENT", "voice"));
		ChatTest.waitFor("voice shown", new Callable<Boolean>() {
			public Boolean call() {
				return "voice".equals(ChatTest.last(chat).getType());
			}
		});
		// The received clip is saved locally, and the entity's voice path points at that file.
		assertTrue(new File(ChatTest.last(chat).getVoicePath()).exists());
		// Runs pending layout so the list has a view for the newest message.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(list.getChildCount() - 1);
		// 2000 ms from the media info provider shows as 2''.
		assertEquals("2''", ((TextView) row.findViewById(R.id.iv_chat_other_msg_voice_length)).getText().toString());
		row.findViewById(R.id.ll_chat_other_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView bubble = (ImageView) row.findViewById(R.id.iv_chat_other_msg_voice);
		// Clicking the bubble plays the clip, and playback runs the bubble's frame animation.
		assertTrue(((AnimationDrawable) bubble.getBackground()).isRunning());

		// A 20 by 20 PNG, so the viewer's drawable can be checked by its width.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		teacher.sendBinary(ImLogin.PARENT_CLIENT, png.toByteArray(), "image",
				ImLogin.custom("ROOMTYPE_CLIENT", "image"));
		ChatTest.waitFor("image shown", new Callable<Boolean>() {
			public Boolean call() {
				return "image".equals(ChatTest.last(chat).getType());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		row = list.getChildAt(list.getChildCount() - 1);
		row.findViewById(R.id.iv_chat_other_msg_image).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		// The image's local path is kept in the same voice path field and is passed on as imgUrl.
		assertEquals(ChatTest.last(chat).getVoicePath(), big.getStringExtra("imgUrl"));
		ShowBigImageActivity viewer = Robolectric.buildActivity(ShowBigImageActivity.class, big).setup().get();
		PhotoView photo = (PhotoView) viewer.findViewById(R.id.image);
		assertNotNull(photo.getDrawable());
		// The viewer shows the received picture at its own 20 pixel width.
		assertEquals(20, photo.getDrawable().getIntrinsicWidth());
		teacher.disconnect();
	}
}
