package com.gardenor.ptacjyp.module.person;

import static com.gardenor.ptacjyp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.module.person.editinfo.EditPersonActivity;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.module.person.info.PhotoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import jk.im.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SchoolServer;

/** The parent's own profile and a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/**
	 * Each test begins with the server setup and the parent 13800138001 logged in, so the screens
	 * below load that parent's data.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		TestSupport.login("13800138001", "abc123");
	}

	@Test
	public void ownProfileShowsTheParentAndUploadsANewAvatarFromTheGallery() throws Exception {
		final EditPersonActivity activity = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
		assertEquals("张丽", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("六年级一班", ((TextView) activity.findViewById(R.id.tv_class)).getText().toString());
		assertEquals("13800138001", ((TextView) activity.findViewById(R.id.tv_user_phone)).getText().toString());

		// the avatar: a picture from the gallery, cropped, then uploaded
		activity.findViewById(R.id.edit_UserPortraits).performClick();
		// Item 1 of the avatar dialog leads to the gallery pick, which the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Sending a content URI back as the pick result makes the activity start the crop step
		// next.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its expected output file in EXTRA_OUTPUT. The test fills that path
		// with a 600x600 solid-colour JPEG at quality 90, so the activity has a real image when
		// the crop result arrives with no data.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		FileOutputStream stream = new FileOutputStream(new File(out.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		stream.close();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

		// The upload is not finished when receiveResult returns. The test therefore polls until
		// the server has seen updateUserImg.do and the user's stored image equals the one
		// TestSupport reports as saved.
		waitFor("the avatar saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SchoolServer.get().last("appuser/updateUserImg.do") != null
						&& TestSupport.saved().image.equals(SchoolServer.get().user("13800138001").get("image").getAsString());
			}
		});
		Map<String, String> sent = SchoolServer.get().last("appuser/updateUserImg.do");
		// The request carries the parent's id 1001, and its file:img entry parses to a positive
		// number. The saved image path must also resolve to a file held by the server.
		assertEquals("1001", sent.get("id"));
		assertTrue(Integer.parseInt(sent.get("file:img")) > 0);
		assertNotNull(SchoolServer.get().file(TestSupport.saved().image));
	}

	/**
	 * Builds the contact the detail screen receives as the contacters extra. Its mobile, anuserid
	 * and anclientid values drive the call and SMS, the local photo lookup and the chat target
	 * checked below.
	 */
	private static ContacterEntity teacher() {
		ContacterEntity teacher = new ContacterEntity();
		teacher.setUserid("1101");
		teacher.setContacterName("王芳");
		teacher.setMobile("13900139001");
		teacher.setImage("/upload/head/13900139001.png");
		teacher.setAnclientid("client13900139001");
		teacher.setAnuserid("user13900139001");
		teacher.setType("3");
		return teacher;
	}

	@Test
	public void aTeachersDetailsShowPhotosAndDownloadsAndOfferChatCallAndSms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersionInfoActivity.class);
		intent.putExtra("contacters", teacher());
		OtherPersionInfoActivity activity = Robolectric.buildActivity(OtherPersionInfoActivity.class, intent).setup().get();
		assertEquals("王芳", ((TextView) activity.findViewById(R.id.tv_person_name)).getText().toString());
		final GridLayout photos = (GridLayout) activity.findViewById(R.id.gl_images);
		final GridLayout resources = (GridLayout) activity.findViewById(R.id.gl_res);
		final TextView resLabel = (TextView) activity.findViewById(R.id.tv_label_person_downloaded);
		// Photos and resources load asynchronously, so the test waits for 4 photo cells and 2
		// resource cells before reading the label, which shows the resource count in brackets.
		waitFor("the teacher's photos and resources", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photos.getChildCount() == 4 && resources.getChildCount() == 2;
			}
		});
		assertEquals("下载过的资源(2)", resLabel.getText().toString());
		// the teacher's photos, newest first
		assertEquals(View.GONE, activity.findViewById(R.id.pb_loadImage).getVisibility());
		// Photos are also readable from the app's local database, keyed by the teacher's anuserid.
		// The first entry returned is photo_204.
		assertEquals("photo_204", PhotoHelper.getAllPhoto(MyApplication.getInstance().mDhDB, "user13900139001").get(0).photoId);
		// The resource request is keyed by the teacher's userid 1101, not by the phone number.
		assertEquals("1101", SchoolServer.get().last("appres/findResByCustomerId.do").get("customerId"));

		activity.findViewById(R.id.tv_to_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900139001", call.getDataString());
		activity.findViewById(R.id.tv_to_sms).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900139001", sms.getDataString());
		activity.findViewById(R.id.tv_to_chat).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ROOMTYPE_CLIENT", chat.getStringExtra("roomType"));
		assertEquals("client13900139001", ((ContacterEntity) chat.getSerializableExtra("toChatContacters")).getAnclientid());
		// The screen is finishing only after the chat click. The call and SMS clicks come first,
		// while the activity is still open.
		assertTrue(activity.isFinishing());
	}
}
