package jk.im.room.db;

import java.util.List;

import jk.im.room.entity.RoomEntity;
import net.duohuo.dhroid.db.DhDB;

import com.gardenor.ptacjyp.MyApplication;

/**
 * 会话房间的数据库操作
 */
public class RoomHelper {

	/**
	 * 保存或更新房间,不改变未读消息数
	 */
	public static void saveRoomNoCount(DhDB db, RoomEntity roomEntity) {
		saveRoom(db, roomEntity, false);
	}

	/**
	 * 收到聊天消息:保存或更新房间,未读消息数加一
	 */
	public static void upDateRoomByChat(DhDB db, RoomEntity roomEntity) {
		saveRoom(db, roomEntity, true);
	}

	/**
	 * 收到推送(通知、作业、消息、公告...):按类型保存或更新房间,未读消息数加一
	 */
	public static void upDateRoomByType(DhDB db, RoomEntity roomEntity) {
		saveRoom(db, roomEntity, true);
	}

	/**
	 * 清除单聊房间的未读消息数
	 */
	public static void clearRoomUnReadCount(DhDB db, String currentClientId,
			String parties, String contactClientId) {
		clear(db.queryList(RoomEntity.class,
				":currentClientId=? AND :roomType=? AND :parties=?",
				currentClientId, "ROOMTYPE_CLIENT", parties), db);
	}

	/**
	 * 清除群聊房间的未读消息数
	 */
	public static void clearGroupRoomUnReadCount(DhDB db, String groupId,
			String currentClientId) {
		clear(db.queryList(RoomEntity.class,
				":currentClientId=? AND :roomType=? AND :groupId=?",
				currentClientId, "ROOMTYPE_GROUP", groupId), db);
	}

	/**
	 * 清除通知、作业、消息、公告房间的未读消息数
	 */
	public static void clearRichRoomUnReadCount(DhDB db, String roomType,
			String currentClientId) {
		clear(db.queryList(RoomEntity.class,
				":currentClientId=? AND :roomType=?", currentClientId,
				roomType), db);
	}

	/**
	 * 删除当前账号的所有房间
	 */
	public static void deleteCurrentRoom(MyApplication mApplication) {
		mApplication.mDhDB.delete(RoomEntity.class, ":currentClientId=?",
				mApplication.mAnClientId);
	}

	private static void clear(List<RoomEntity> rooms, DhDB db) {
		if (rooms == null) {
			return;
		}
		for (RoomEntity room : rooms) {
			room.setUnReadCount(0);
			db.update(room);
		}
	}

	private static void saveRoom(DhDB db, RoomEntity roomEntity, boolean addCount) {
		RoomEntity old = findRoom(db, roomEntity);
		if (old == null) {
			roomEntity.setUnReadCount(addCount ? 1 : 0);
			db.save(roomEntity);
		} else {
			roomEntity.setId(old.getId());
			roomEntity.setUnReadCount(old.getUnReadCount() + (addCount ? 1 : 0));
			db.update(roomEntity);
		}
	}

	private static RoomEntity findRoom(DhDB db, RoomEntity roomEntity) {
		String currentClientId = nonNull(roomEntity.getCurrentClientId());
		String roomType = nonNull(roomEntity.getRoomType());
		if ("ROOMTYPE_GROUP".equals(roomType)) {
			return db.queryFrist(RoomEntity.class,
					":currentClientId=? AND :roomType=? AND :groupId=?",
					currentClientId, roomType, nonNull(roomEntity.getGroupId()));
		} else if ("ROOMTYPE_CLIENT".equals(roomType)) {
			return db.queryFrist(RoomEntity.class,
					":currentClientId=? AND :roomType=? AND :parties=?",
					currentClientId, roomType, nonNull(roomEntity.getParties()));
		}
		return db.queryFrist(RoomEntity.class,
				":currentClientId=? AND :roomType=?", currentClientId, roomType);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
