package jk.im.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jk.im.ImLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SchoolServer;
import standin.SocialServer;

/** J14: a file goes to the school server's upImg.do, bytes to files/create.json; the listener gets the address. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileToJkUtilTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void uploadsAFileAndBytes() throws Exception {
		MyApplication app = ImLogin.login(ImLogin.PARENT);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UploadFileToJkUtil upload = new UploadFileToJkUtil(screen, app, screen);
		final Map<String, String> result = new HashMap<String, String>();
		upload.setListener(new UploadFileToJkUtil.UploadFileToJkListener() {
			public void transferred(Map<String, String> upLoadRespose) {
				result.clear();
				result.putAll(upLoadRespose);
			}
		});

		// a file to the school server
		byte[] photo = "jpeg-bytes-of-homework".getBytes("UTF-8");
		File file = new File(app.getCacheDir(), "homework.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(photo);
		out.close();
		upload.upLoadFile(file, "1");
		TestSupport.waitFor("upImg.do", new Callable<Boolean>() {
			public Boolean call() {
				return result.containsKey("url");
			}
		});
		assertEquals("true", result.get("success"));
		Map<String, String> received = SchoolServer.get().last("appuser/upImg.do");
		assertEquals("1", received.get("type"));
		assertEquals(received.get("imgName"), result.get("fileName"));
		assertArrayEquals(photo, SchoolServer.get().file(result.get("url")));

		// bytes to the file service
		result.clear();
		byte[] doc = "rich text attachment".getBytes("UTF-8");
		upload.upLoadFile(doc, "note.txt");
		TestSupport.waitFor("files/create.json", new Callable<Boolean>() {
			public Boolean call() {
				return result.containsKey("url");
			}
		});
		assertEquals("true", result.get("success"));
		assertEquals("note.txt", result.get("fileName"));
		assertArrayEquals(doc, SocialServer.fileAt(result.get("url")));
	}
}
