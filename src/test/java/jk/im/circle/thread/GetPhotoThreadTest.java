package jk.im.circle.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.module.person.info.PhotoEntity;
import com.gardenor.ptacjyp.module.person.info.PhotoHelper;

import java.util.List;
import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: a teacher's recent photos on their detail screen, from photos/query.json. */
@RunWith(RobolectricTestRunner.class)
public class GetPhotoThreadTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void teachersRecentPhotos() throws Exception {
		final MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		com.gardenor.ptacjyp.entity.ContacterEntity teacher = null;
		for (com.gardenor.ptacjyp.entity.ContacterEntity c : app.mContacters) {
			if (ImLogin.TEACHER_CLIENT.equals(c.getAnclientid())) {
				teacher = c;
			}
		}
		Intent toChat = new Intent(app, ChatActivity.class);
		toChat.putExtra("roomType", "ROOMTYPE_CLIENT");
		toChat.putExtra("toChatContacters", teacher);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		chat.findViewById(R.id.iv_SimpleSearch).performClick();
		Intent toInfo = shadowOf(chat).getNextStartedActivity();
		assertEquals(OtherPersionInfoActivity.class.getName(), toInfo.getComponent().getClassName());

		final OtherPersionInfoActivity info = Robolectric.buildActivity(OtherPersionInfoActivity.class, toInfo).setup().get();
		final GridLayout photos = (GridLayout) info.findViewById(R.id.gl_images);
		TestSupport.waitFor("photos", new Callable<Boolean>() {
			public Boolean call() {
				return photos.getChildCount() > 0;
			}
		});
		// the teacher's photos, newest first, four at most
		assertEquals(4, photos.getChildCount());
		assertEquals(View.GONE, info.findViewById(R.id.pb_loadImage).getVisibility());
		List<PhotoEntity> stored = PhotoHelper.getAllPhoto(app.mDhDB, "user13900139001");
		assertEquals(4, stored.size());
		assertEquals("photo_204", stored.get(0).photoId);
	}
}
