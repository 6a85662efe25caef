/*
 * Checks the contact list of the chat tab and the path from a group to its members. Each test logs
 * in with contacts, builds MainActivity, opens the chat tab and idles the main looper so the list
 * is filled. The first test has the teacher send while the parent is offline before she logs in.
 * It then checks the list order, the side bar letter, pinyin search and that the message was
 * stored. The second walks from the group row to the group chat, then to the member list and on to
 * a one-to-one chat.
 */
package jk.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.common.view.side.SideBar;
import com.gardenor.ptacjyp.entity.ContacterEntity;

import java.util.ArrayList;
import java.util.List;

import jk.im.ImLogin;
import jk.im.chat.ChatActivity;
import jk.im.chat.entity.ChatEntity;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ImServer;

/** J2, J3, J4: contacts from getContacts.do in the chat tab, its index and search; a group's members. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/**
	 * Reads the adapter's items rather than the rows, so after a search it gives the filtered
	 * names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ContacterEntity) list.getAdapter().getItem(i)).getContacterName());
		}
		return names;
	}

	@Test
	public void contactsTabWithIndexSearchAndOfflineMessages() throws Exception {
		// the teacher writes while the parent is offline
		ImLogin.offline(ImLogin.PARENT_CLIENT);
		ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		String text = "离线消息" + System.nanoTime();
		teacher.send(ImLogin.PARENT_CLIENT, text, ImLogin.custom("ROOMTYPE_CLIENT", "text"));
		teacher.disconnect();

		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_bottom_tab_chat).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// the group first, then the others by pinyin initial; not the parent herself
		ListView list = (ListView) main.findViewById(R.id.lv_contact_listview);
		// The parent's own name, 张丽, is absent; the teacher 王芳 is the second of the three others.
		assertEquals("[六年级一班, 陈军, 王芳, 赵强]", names(list).toString());

		// the side bar shows the letter touched and moves the list there
		SideBar sideBar = (SideBar) main.findViewById(R.id.sidrbar);
		// y is the middle of slot 26 out of SideBar.b.length equal slots. With a height of 540 and
		// 27 slots, y = 540 × 26.5 / 27 = 530.
		float y = sideBar.getHeight() * (26 + 0.5f) / SideBar.b.length; // "Z"
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent; the letter dialog already shows on it.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		android.widget.TextView letter = (android.widget.TextView) main.findViewById(R.id.tv_mSortLettersDialog);
		assertEquals("Z", letter.getText().toString());
		assertEquals(android.view.View.VISIBLE, letter.getVisibility());

		// search by pinyin
		((EditText) main.findViewById(R.id.et_search_user)).setText("wang");
		assertEquals("[王芳]", names(list).toString());
		((EditText) main.findViewById(R.id.et_search_user)).setText("");
		// An empty search restores all four entries: the group and the three contacts.
		assertEquals(4, list.getAdapter().getCount());

		// the offline message was pulled after login and stored in the teacher's room
		String parties = CommonUtils.sortParties(new String[] { ImLogin.TEACHER_CLIENT, ImLogin.PARENT_CLIENT });
		List<ChatEntity> stored = ChatMsgHelper.getCurrentSingleChatMsgs(app, parties, 0, 5);
		boolean found = false;
		for (ChatEntity chat : stored) {
			// The |= keeps found true once any stored message matches both the text and the
			// sender.
			found |= text.equals(chat.getMessage()) && ImLogin.TEACHER_CLIENT.equals(chat.getFromClientId());
		}
		assertTrue(found);
	}

	@Test
	public void groupMembersFromTheGroupChat() throws Exception {
		ImLogin.loginWithContacts(ImLogin.PARENT);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_bottom_tab_chat).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.lv_contact_listview);
		// Position 0 is the group, as the order asserted in the first test shows.
		shadowOf(list).performItemClick(0);

		// the group row opens a group chat
		Intent toChat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
		assertEquals("ROOMTYPE_GROUP", toChat.getStringExtra("roomType"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		chat.findViewById(R.id.iv_SimpleSearch).performClick();

		// the title button opens the members
		Intent toMembers = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupContactsActivity.class.getName(), toMembers.getComponent().getClassName());
		GroupContactsActivity members = Robolectric.buildActivity(GroupContactsActivity.class, toMembers).setup().get();
		// The title counts the parent as one of the 4, while the list below shows only the other
		// three.
		assertEquals("六年级一班(4人)",
				((android.widget.TextView) members.findViewById(R.id.tv_module_title)).getText().toString());
		ListView memberList = (ListView) members.findViewById(R.id.lv_group_contact_listview);
		assertEquals("[陈军, 王芳, 赵强]", names(memberList).toString());

		// a member opens a one-to-one chat
		shadowOf(memberList).performItemClick(1);
		Intent toOne = shadowOf(members).getNextStartedActivity();
		assertNotNull(toOne);
		assertEquals("ROOMTYPE_CLIENT", toOne.getStringExtra("roomType"));
		assertEquals(ImLogin.TEACHER_CLIENT,
				((ContacterEntity) toOne.getSerializableExtra("toChatContacters")).getAnclientid());
		// The member list closes itself once it has opened the chat.
		assertTrue(members.isFinishing());
	}
}
