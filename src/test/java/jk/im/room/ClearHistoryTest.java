package jk.im.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.setting.SettingeActivity;

import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.room.entity.RoomEntity;
import jk.im.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;

/** J15: clearing the chat history in the settings removes the messages and the rooms. */
@RunWith(RobolectricTestRunner.class)
public class ClearHistoryTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void clearChatHistory() throws Exception {
		ImLogin.offline(ImLogin.PARENT_CLIENT);
		ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		teacher.send(ImLogin.PARENT_CLIENT, "请查收作业", ImLogin.custom("ROOMTYPE_CLIENT", "text"));
		teacher.disconnect();
		final MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		final String parties = CommonUtils.sortParties(new String[] { ImLogin.TEACHER_CLIENT, ImLogin.PARENT_CLIENT });
		TestSupport.waitFor("stored with its room", new Callable<Boolean>() {
			public Boolean call() {
				return !ChatMsgHelper.getCurrentSingleChatMsgs(app, parties, 0, 5).isEmpty()
						&& app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=?", ImLogin.PARENT_CLIENT) != null;
			}
		});

		SettingeActivity settings = Robolectric.buildActivity(SettingeActivity.class).setup().get();
		settings.findViewById(R.id.rl_clear_msg_history).performClick();
		assertEquals("聊天信息已经清空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ChatMsgHelper.getCurrentSingleChatMsgs(app, parties, 0, 5).size());
		assertNull(app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=?", ImLogin.PARENT_CLIENT));
	}
}
