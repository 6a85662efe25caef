/*
 * Exercises RoomHelper directly against the application's DhDB, with no login. The test builds
 * rooms for one account, feeds them through the counting, non-counting and clearing calls, and
 * reads them back with find. find keys a room by groupId for groups, by parties for one-to-one
 * chats and by type alone for push kinds. It ends by deleting the current account's rooms and
 * checking that another account's room survives.
 */
package jk.im.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.TestSupport;

import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;

import net.duohuo.dhroid.db.DhDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rooms' unread counts: one room per contact, group or kind of push, for the account signed in. */
@RunWith(RobolectricTestRunner.class)
public class RoomHelperTest {

	/**
	 * Every room built by room() belongs to ME, and find only looks among ME's rooms.
	 */
	private static final String ME = "client13800138001";

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	private static RoomEntity room(String roomType, String parties, String groupId, String message) {
		RoomEntity room = new RoomEntity();
		room.setCurrentClientId(ME);
		room.setRoomType(roomType);
		room.setParties(parties);
		room.setGroupId(groupId);
		room.setLastMessage(message);
		return room;
	}

	private static RoomEntity find(DhDB db, String roomType, String key) {
		if ("ROOMTYPE_GROUP".equals(roomType)) {
			return db.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=? AND :groupId=?", ME, roomType, key);
		}
		if ("ROOMTYPE_CLIENT".equals(roomType)) {
			return db.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=? AND :parties=?", ME, roomType, key);
		}
		// Push kinds have one room per account and kind, so the type alone identifies the room.
		return db.queryFrist(RoomEntity.class, ":currentClientId=? AND :roomType=?", ME, roomType);
	}

	@Test
	public void unreadCountsPerRoom() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DhDB db = app.mDhDB;
		String withTeacher = "client13800138001,client13900139001";
		String withOther = "client13800138001,client13900139002";
		// Two messages with the same parties land in one room, so its count reaches 2, while
		// withOther counts 1.
		RoomHelper.upDateRoomByChat(db, room("ROOMTYPE_CLIENT", withTeacher, null, "一"));
		RoomHelper.upDateRoomByChat(db, room("ROOMTYPE_CLIENT", withTeacher, null, "二"));
		RoomHelper.upDateRoomByChat(db, room("ROOMTYPE_CLIENT", withOther, null, "三"));
		RoomHelper.upDateRoomByChat(db, room("ROOMTYPE_GROUP", null, "group_class601", "四"));
		RoomHelper.upDateRoomByType(db, room("notice", null, null, "通知"));
		RoomHelper.upDateRoomByType(db, room("homework", null, null, "作业"));
		// a message of one's own moves the room on without counting
		RoomHelper.saveRoomNoCount(db, room("ROOMTYPE_CLIENT", withTeacher, null, "我发的"));

		assertEquals(2, find(db, "ROOMTYPE_CLIENT", withTeacher).getUnReadCount());
		assertEquals("我发的", find(db, "ROOMTYPE_CLIENT", withTeacher).lastMessage);
		assertEquals(1, find(db, "ROOMTYPE_CLIENT", withOther).getUnReadCount());
		assertEquals(1, find(db, "ROOMTYPE_GROUP", "group_class601").getUnReadCount());

		// This clears only the withTeacher room; the withOther room, cleared by nobody, keeps its
		// 1.
		RoomHelper.clearRoomUnReadCount(db, ME, withTeacher, "client13900139001");
		RoomHelper.clearGroupRoomUnReadCount(db, "group_class601", ME);
		RoomHelper.clearRichRoomUnReadCount(db, "notice", ME);
		assertEquals(0, find(db, "ROOMTYPE_CLIENT", withTeacher).getUnReadCount());
		assertEquals(1, find(db, "ROOMTYPE_CLIENT", withOther).getUnReadCount());
		assertEquals(0, find(db, "ROOMTYPE_GROUP", "group_class601").getUnReadCount());
		assertEquals(0, find(db, "notice", null).getUnReadCount());
		assertEquals(1, find(db, "homework", null).getUnReadCount());

		// clearing the history removes the signed-in account's rooms only
		RoomEntity someoneElses = room("notice", null, null, "别人的");
		// A room of another account, so the test can show the deletion is limited to ME.
		someoneElses.setCurrentClientId("client13800138002");
		RoomHelper.upDateRoomByType(db, someoneElses);
		// deleteCurrentRoom takes the account from app.mAnClientId, so it is set before the call.
		app.mAnClientId = ME;
		RoomHelper.deleteCurrentRoom(app);
		// The homework room of ME is gone, while the other account's notice room below remains.
		assertNull(find(db, "homework", null));
		assertEquals(1, db.queryList(RoomEntity.class, ":currentClientId=?", "client13800138002").size());
	}
}
