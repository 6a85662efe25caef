package jk.im.room.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 会话房间实体类
 */
@SuppressWarnings("serial")
@Entity(table = "im_room")
public class RoomEntity implements Serializable {

	@NoColumn
	public static final long serialVersionUID = 1L;

	@Column(pk = true)
	public Long id;

	/**
	 * 当前登录账户的anclientid
	 */
	@Column(name = "currentClientId")
	public String currentClientId;

	/**
	 * 群id
	 */
	@Column(name = "groupId")
	public String groupId;

	/**
	 * 最后一条消息的对方anclientid
	 */
	@Column(name = "lastAnId")
	public String lastAnId;

	/**
	 * 最后一条消息
	 */
	@Column(name = "lastMessage")
	public String lastMessage;

	/**
	 * 单聊双方
	 */
	@Column(name = "parties")
	public String parties;

	/**
	 * 房间类型 ROOMTYPE_CLIENT/ROOMTYPE_GROUP/notice/homework/info/announce...
	 */
	@Column(name = "roomType")
	public String roomType;

	/**
	 * 房间名称
	 */
	@Column(name = "realnames")
	public String realnames;

	/**
	 * 更新时间(毫秒)
	 */
	@Column(name = "updateTime")
	public String updateTime;

	/**
	 * 最后一条消息id
	 */
	@Column(name = "lastMessageId")
	public String lastMessageId;

	/**
	 * 未读消息数
	 */
	@Column(name = "unReadCount")
	public int unReadCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLastAnId(String lastAnId) {
		this.lastAnId = lastAnId;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getParties() {
		return parties;
	}

	public void setParties(String parties) {
		this.parties = parties;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public void setRealnames(String realnames) {
		this.realnames = realnames;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
