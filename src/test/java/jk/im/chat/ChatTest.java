/*
 * Checks text chat in ChatActivity against the IM server: a face and words sent and answered,
 * history shown five at a time with unread cleared, group messages to and from members, the
 * teacher's notice and homework cards, and an account application with its answer. Each test logs
 * the parent in through ImLogin with contacts loaded, connects the teacher's own client and then
 * compares what that client received with what the chat list shows. The static helpers openChat,
 * history, messages, last and waitFor are shared with ChatMediaTest.
 */
package jk.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.module.setting.apply.SettingApplyAccountAct;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import jk.im.ImLogin;
import jk.im.chat.entity.ChatEntity;
import jk.im.room.entity.RoomEntity;
import jk.im.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ImServer;

/** J5, J6, J7, J8: one-to-one and group chat, sent and received, delivery state, history by five, unread cleared. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/** Opens the chat as the contacts list does: roomType and the contact. */
	static ChatActivity openChat(MyApplication app, String anclientid, boolean group) {
		// Keeps the last matching contact; in group mode it takes the last group contact and
		// ignores anclientid, so null can be passed there.
		ContacterEntity contact = null;
		for (ContacterEntity c : app.mContacters) {
			if (group ? c.isGroup() : anclientid.equals(c.getAnclientid())) {
				contact = c;
			}
		}
		Intent intent = new Intent(app, ChatActivity.class);
		// The chat reads its room type and contact from these extras, as the contacts list
		// supplies them.
		intent.putExtra("roomType", group ? "ROOMTYPE_GROUP" : "ROOMTYPE_CLIENT");
		intent.putExtra("toChatContacters", contact);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	static ListView history(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.lv_chat_history);
	}

	/** The messages shown (the list's own adapter, without the pull-down header). */
	static ListAdapter messages(ChatActivity chat) {
		// The list has a pull-down header, so its adapter is a HeaderViewListAdapter and the
		// messages sit in the wrapped adapter.
		return ((HeaderViewListAdapter) history(chat).getAdapter()).getWrappedAdapter();
	}

	static ChatEntity last(ChatActivity chat) {
		ListAdapter shown = messages(chat);
		// Returns a blank ChatEntity when nothing is shown, so polling conditions can read its
		// fields before the first message arrives.
		return shown.getCount() == 0 ? new ChatEntity() : (ChatEntity) shown.getItem(shown.getCount() - 1);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(what, condition);
	}

	@Test
	public void textWithFaceSentDeliveredAndAnswered() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		final ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		final ChatActivity chat = openChat(app, ImLogin.TEACHER_CLIENT, false);

		// a face from the face panel, then words, then send
		chat.findViewById(R.id.ib_chat_add_face).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_face_container).getVisibility());
		// Runs pending layout so the face pager has built its first page of faces.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.chat_face_container).findViewById(R.id.vp_face_viewpager);
		GridView faces = (GridView) pager.getChildAt(0);
		// Clicks the first face on the first page, which puts its token into the input before the
		// typed words.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.et_chat_message);
		input.append("你好王老师");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_chat_send).getVisibility());
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The face is sent as a bracketed token naming its image, followed by the words.
		final String sent = "#[face/png/f_static_001.png]#你好王老师";

		// the teacher gets it, and the bubble turns from sending to sent
		waitFor("delivered", new Callable<Boolean>() {
			public Boolean call() {
				// The status is read only after the teacher has the exact text, so a sent bubble
				// from an earlier message cannot satisfy the wait.
				for (ImServer.Msg m : teacher.received()) {
					if (sent.equals(m.message)) {
						return "sent".equals(last(chat).getStatus());
					}
				}
				return false;
			}
		});
		// Sending empties the input.
		assertEquals("", input.getText().toString());
		View row = history(chat).getChildAt(history(chat).getChildCount() - 1);
		// With the message delivered, the row's error indicator stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.pb_my_msg_sent_error).getVisibility());

		// the teacher answers and it shows in the open chat
		teacher.send(ImLogin.PARENT_CLIENT, "收到,谢谢", ImLogin.custom("ROOMTYPE_CLIENT", "text"));
		waitFor("answer shown", new Callable<Boolean>() {
			public Boolean call() {
				return "收到,谢谢".equals(last(chat).getMessage());
			}
		});
		assertEquals(ImLogin.TEACHER_CLIENT, last(chat).getFromClientId());
		teacher.disconnect();
	}

	@Test
	public void historyFiveAPageAndUnreadCleared() throws Exception {
		// seven messages arrive while the parent is offline
		ImLogin.offline(ImLogin.PARENT_CLIENT);
		ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER2_CLIENT);
		// The nanosecond time makes the texts unique, so messages from earlier runs can't match.
		String tag = "第" + System.nanoTime() + "条";
		for (int i = 1; i <= 7; i++) {
			teacher.send(ImLogin.PARENT_CLIENT, tag + i, ImLogin.custom("ROOMTYPE_CLIENT", "text"));
		}
		teacher.disconnect();
		final MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		// The room key is built from both ids through sortParties, so it matches however the two
		// ids are ordered.
		final String parties = CommonUtils.sortParties(new String[] { ImLogin.TEACHER2_CLIENT, ImLogin.PARENT_CLIENT });
		final String lastText = tag + 7;
		waitFor("stored", new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the parent's stored row returned by this query holds the
				// seventh message, meaning all seven offline messages have reached the local
				// database.
				List<ChatEntity> rows = jk.im.chat.helper.ChatMsgHelper.getCurrentSingleChatMsgs(app, parties, 0, 1);
				return !rows.isEmpty() && lastText.equals(rows.get(0).getMessage());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// they count as unread in the teacher's room
		RoomEntity room = app.mDhDB.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=? AND :parties=?",
				ImLogin.PARENT_CLIENT, "ROOMTYPE_CLIENT", parties);
		assertNotNull(room);
		// At least seven, since unread messages left by other tests may also be counted in the
		// same room.
		assertTrue(room.getUnReadCount() >= 7);

		ChatActivity chat = openChat(app, ImLogin.TEACHER2_CLIENT, false);
		final ListView list = history(chat);
		final ListAdapter shown = messages(chat);
		// Only the newest five of the seven are shown, so the first one shown is message 3.
		assertEquals(5, shown.getCount());
		assertEquals(tag + 3, ((ChatEntity) shown.getItem(0)).getMessage());
		assertEquals(lastText, last(chat).getMessage());
		// The room is read again because opening the chat resets its unread count to 0.
		room = app.mDhDB.queryFrist(RoomEntity.class, ":id=?", room.getId());
		assertEquals(0, room.getUnReadCount());

		// pulling the list down loads the next five
		long now = SystemClock.uptimeMillis();
		// A press at y 10 released at y 600 is a pull-down, which asks for the older page.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		final String first = tag + 1;
		waitFor("older page", new Callable<Boolean>() {
			public Boolean call() {
				// Only messages 1 and 2 remain, so the list grows to 7, not 10, and starts at
				// message 1.
				return shown.getCount() == 7 && first.equals(((ChatEntity) shown.getItem(0)).getMessage());
			}
		});
	}

	@Test
	public void groupChatToEveryMemberAndFromOne() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		final ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		// Group mode, so the contact is found by isGroup and no client id is needed.
		final ChatActivity chat = openChat(app, null, true);

		((EditText) chat.findViewById(R.id.et_chat_message)).setText("各位好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		waitFor("group message sent", new Callable<Boolean>() {
			public Boolean call() {
				return "sent".equals(last(chat).getStatus());
			}
		});
		// The last message the parent's client sent is the group message just sent.
		List<ImServer.Msg> sent = ImServer.sentBy(ImLogin.PARENT_CLIENT);
		ImServer.Msg msg = sent.get(sent.size() - 1);
		assertEquals("各位好", msg.message);
		Set<String> members = new HashSet<String>();
		members.add(ImLogin.TEACHER_CLIENT);
		members.add(ImLogin.TEACHER2_CLIENT);
		members.add("client13800138002");
		// One message goes to all the group's other members together; the sender isn't among the
		// recipients.
		assertEquals(members, msg.to);
		assertEquals("ROOMTYPE_GROUP", msg.customData.get("roomType"));
		assertEquals(ImLogin.GROUP, msg.customData.get("groupId"));

		// a member writes to the group
		java.util.Map<String, String> custom = ImLogin.custom("ROOMTYPE_GROUP", "text");
		custom.put("groupId", ImLogin.GROUP);
		Set<String> others = new HashSet<String>(members);
		others.remove(ImLogin.TEACHER_CLIENT);
		others.add(ImLogin.PARENT_CLIENT);
		// Sent to the group with the teacher left out and the parent added, as the app addresses a
		// group message.
		teacher.send(others, "请大家注意安全", custom);
		waitFor("group answer shown", new Callable<Boolean>() {
			public Boolean call() {
				return "请大家注意安全".equals(last(chat).getMessage());
			}
		});
		teacher.disconnect();
	}

	@Test
	public void teachersNoticesAndHomeworkInTheChat() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		for (String roomType : new String[] { "notice", "homework" }) {
			ContacterEntity teacher = null;
			for (ContacterEntity c : app.mContacters) {
				if (ImLogin.TEACHER_CLIENT.equals(c.getAnclientid())) {
					teacher = c;
				}
			}
			// The chat loads cards for this teacher id.
			teacher.setTeacherId("4001");
			Intent intent = new Intent(app, ChatActivity.class);
			intent.putExtra("roomType", roomType);
			intent.putExtra("toChatContacters", teacher);
			final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
			final String type = roomType;
			// Waits until the newest shown item is a card of this room type.
			waitFor(roomType + " cards", new Callable<Boolean>() {
				public Boolean call() {
					return type.equals(last(chat).getType());
				}
			});
			ChatEntity card = last(chat);
			if ("notice".equals(roomType)) {
				assertEquals("秋游安排", card.getTitle());
			} else {
				assertEquals("语文：背诵课文", card.getTitle());
				// 1 is the homework card's isSubmit value.
				assertEquals("1", card.getIsSubmit());
			}
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = history(chat);
			View row = list.getChildAt(list.getChildCount() - 1);
			String title = ((android.widget.TextView) row.findViewById(R.id.tv_rich_title)).getText().toString();
			// The row's title starts with the card's title and may carry more text after it.
			assertTrue(title, title.startsWith(card.getTitle()));
			// only the teacher's own items, three a page
			assertEquals(2, messages(chat).getCount());
			row.findViewById(R.id.ll_rich_message).performClick();
			Intent detail = shadowOf(chat).getNextStartedActivity();
			// The detail screen gets the clicked card's entity.
			assertEquals(card, detail.getSerializableExtra("mRichMsgEntity"));
		}
	}

	@Test
	public void accountApplicationToTheClassTeacherAndItsAnswer() throws Exception {
		MyApplication app = ImLogin.loginWithContacts(ImLogin.PARENT);
		final ImServer.Client teacher = ImServer.connect(ImLogin.TEACHER_CLIENT);
		SettingApplyAccountAct apply = Robolectric.buildActivity(SettingApplyAccountAct.class).setup().get();
		((EditText) apply.findViewById(R.id.ed_apply_phone_number)).setText("13800138009");
		apply.findViewById(R.id.tv_spinner).performClick();
		ListView relations = (ListView) apply.findViewById(R.id.lv_dropdown);
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the first relation in the dropdown, which is laid out only after the looper runs.
		shadowOf(relations).performItemClick(0);
		((EditText) apply.findViewById(R.id.ed_apply_reason)).setText("请给孩子爷爷开通账号");
		apply.findViewById(R.id.btn_edit_submit).performClick();

		// the class teacher gets the application as a message
		waitFor("application sent", new Callable<Boolean>() {
			public Boolean call() {
				for (ImServer.Msg m : teacher.received()) {
					if ("apply_account".equals(m.customData.get("chatType"))) {
						return true;
					}
				}
				return false;
			}
		});
		String sent = null;
		for (ImServer.Msg m : teacher.received()) {
			if ("apply_account".equals(m.customData.get("chatType"))) {
				sent = m.message;
			}
		}
		// The application goes out as the reason, the phone number in brackets, {WAIT} in braces
		// and the parent id in parentheses.
		assertEquals("请给孩子爷爷开通账号[13800138009]{WAIT}(" + app.mParentId + ")", sent);

		// the chat shows it as an application card, and the teacher's answer with its state
		final ChatActivity chat = openChat(app, ImLogin.TEACHER_CLIENT, false);
		assertEquals("apply_account", last(chat).getType());
		// The answer repeats the application with {OK} in place of {WAIT}.
		teacher.send(ImLogin.PARENT_CLIENT, "请给孩子爷爷开通账号[13800138009]{OK}(" + app.mParentId + ")",
				ImLogin.custom("ROOMTYPE_CLIENT", "apply_account"));
		waitFor("answer", new Callable<Boolean>() {
			public Boolean call() {
				return ImLogin.TEACHER_CLIENT.equals(last(chat).getFromClientId());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = history(chat);
		View card = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_apply_account_content).getVisibility());
		// The card shows only the reason part, without the number, state or id.
		assertEquals("请给孩子爷爷开通账号",
				((android.widget.TextView) card.findViewById(R.id.tv_apply_check_account_abstract)).getText().toString());
		// {OK} is shown as 已通过.
		assertEquals("已通过", ((android.widget.TextView) card.findViewById(R.id.tv_apply_account_state)).getText().toString());
		teacher.disconnect();
	}
}
