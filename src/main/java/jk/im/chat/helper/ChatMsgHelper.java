/*
 * Sends chat messages through the application's instant-messaging client, stores sent and received
 * messages in the local database, and keeps a per-conversation room record of the latest message.
 * The send methods all call the client first and copy the message id it returns onto the
 * ChatEntity; only then, and only when isSave is true, do they save the entity. When a send-status
 * callback arrives, changeMsgState finds the saved row by that message id. The receive methods
 * build a ChatEntity from the message and its customData map, save it, and the offline variant
 * also refreshes the room record. The query methods read these rows back, filtered by the
 * signed-in client id.
 */
package jk.im.chat.helper;

import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMMessage;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMMessageSentCallbackData;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.entity.ContacterEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jk.im.chat.entity.ChatEntity;
import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;
import jk.im.util.CommonUtils;

/**
 * Every method is static and takes the application object, whose mAnIm, mDhDB and mAnClientId
 * fields supply the messaging client, the database and the id of the signed-in client.
 */
public class ChatMsgHelper {

	private static final String TAG = ChatMsgHelper.class.getName();

	/******************************* Public *******************************/
	/**
	 * 发送并保存单聊消息
	 */
	public static ChatEntity sendMsgToOne(MyApplication mApplication,ChatEntity chatEntity,String singlClintId,Map<String, String> customData,boolean isSave) throws ArrownockException {
		// The id returned by the send call becomes the messageId before any save, because
		// changeMsgState later locates the row by it. If sending throws, the method exits before
		// anything is stored.
		String id = mApplication.mAnIm.sendMessage(singlClintId,chatEntity.getMessage(), customData);
		chatEntity.setMessageId(id);
		// With isSave false the message is still sent and the entity still gets its id, but
		// nothing is written to the database.
		if(isSave){
			mApplication.mDhDB.save(chatEntity);
			Log.e(TAG,"sendMsgToOne>>>>>>"+chatEntity);
		}
		return chatEntity;
	}
	
	/**
	 * 发送并保存单聊消息
	 * @param singlClintId 接收ID
	 * @param isSave 是否要把消息保存到消息表
	 * @throws ArrownockException
	 */
	public static ChatEntity sendMsgToOne(MyApplication mApplication,ChatEntity chatEntity,String singlClintId,Map<String, String> customData,ContacterEntity contacterEntity,boolean isSave) throws ArrownockException {
		// This overload also writes a room summary built from the chat entity and the contact, so
		// the conversation list can show the latest message.
		String id = mApplication.mAnIm.sendMessage(singlClintId,chatEntity.getMessage(), customData);
		chatEntity.setMessageId(id);
		if(isSave){
			mApplication.mDhDB.save(chatEntity);
			// roomType is read from the same customData that was sent, so customData must not be
			// null here. A missing entry leaves the room type null.
			String roomType = customData.get("roomType");
			RoomEntity roomEntity = new RoomEntity();
			roomEntity.setCurrentClientId(mApplication.mAnClientId);
			roomEntity.setGroupId(chatEntity.getGroupId());
			// lastAnId and realnames come from contacterEntity, so the caller must pass the
			// contact this conversation belongs to.
			roomEntity.setLastAnId(contacterEntity.getAnclientid());
			roomEntity.setLastMessage(chatEntity.getMessage());
			roomEntity.setParties(chatEntity.getParties());
			roomEntity.setRoomType(roomType);
			roomEntity.setRealnames(contacterEntity.getContacterName());
			// Here the update time comes from the device clock in milliseconds, while the group
			// and binary sends take it from EaDateUtil.getBeijingTime(). Both are stored as
			// millisecond strings.
			roomEntity.setUpdateTime(""+System.currentTimeMillis());
			roomEntity.setLastMessageId(chatEntity.getMessageId());
			RoomHelper.saveRoomNoCount(mApplication.mDhDB, roomEntity);
			Log.e(TAG,"sendMsgToOne>>>>>>"+chatEntity);
				
		}
		return chatEntity;
	}

	/**
	 * 发送并保存群聊消息
	 * @param isSave 是否要把消息保存到消息表
	 * @throws ArrownockException
	 */
	public static ChatEntity sendMsgToGroup(MyApplication mApplication,ChatEntity chatEntity, Set<String> targetIds,Map<String, String> customData,ContacterEntity contacterEntity,boolean isSave)
			throws ArrownockException {
		// The flow matches the single-chat overload, but the message goes to a set of target ids.
		// The room is identified by the entity's groupId.
		String id = mApplication.mAnIm.sendMessage(targetIds,chatEntity.getMessage(),customData);
		chatEntity.setMessageId(id);
		if(isSave){
			mApplication.mDhDB.save(chatEntity);
			String roomType = customData.get("roomType");
			RoomEntity roomEntity = new RoomEntity();
			roomEntity.setCurrentClientId(mApplication.mAnClientId);
			roomEntity.setGroupId(chatEntity.getGroupId());
			roomEntity.setLastAnId(contacterEntity.getAnclientid());
			roomEntity.setLastMessage(chatEntity.getMessage());
			roomEntity.setParties(chatEntity.getParties());
			roomEntity.setRoomType(roomType);
			roomEntity.setRealnames(contacterEntity.getContacterName());
			roomEntity.setUpdateTime(""+EaDateUtil.getBeijingTime().getTime());
			roomEntity.setLastMessageId(chatEntity.getMessageId());
			RoomHelper.saveRoomNoCount(mApplication.mDhDB, roomEntity);
			Log.e(TAG,"sendMsgToGroup>>>>>>"+chatEntity);
		}
		return chatEntity;
	}
	/**
	 * 发送并保存单聊二进制消息
	 * @param singlClintId 接收ID
	 * @param isSave 是否要把消息保存到消息表
	 * @throws ArrownockException
	 */
	public static ChatEntity sendBinaryMsgToOne(MyApplication mApplication,ChatEntity chatEntity,String singlClintId,Map<String, String> customData,ContacterEntity contacterEntity,boolean isSave) throws ArrownockException {
		// The binary type argument is the chatType entry of customData, so that entry has to be
		// present. The payload is chatEntity.getBinary().
		String id = mApplication.mAnIm.sendBinary(singlClintId,chatEntity.getBinary(), customData.get("chatType"),customData);
		chatEntity.setMessageId(id);
		if(isSave){
			mApplication.mDhDB.save(chatEntity);
			String roomType = customData.get("roomType");
			RoomEntity roomEntity = new RoomEntity();
			roomEntity.setCurrentClientId(mApplication.mAnClientId);
			roomEntity.setGroupId(chatEntity.getGroupId());
			roomEntity.setLastAnId(contacterEntity.getAnclientid());
			// The room preview stores getMessage(), the entity's text field, not the binary
			// payload.
			roomEntity.setLastMessage(chatEntity.getMessage());
			roomEntity.setParties(chatEntity.getParties());
			roomEntity.setRoomType(roomType);
			roomEntity.setRealnames(contacterEntity.getContacterName());
			roomEntity.setUpdateTime(""+EaDateUtil.getBeijingTime().getTime());
			roomEntity.setLastMessageId(chatEntity.getMessageId());
			RoomHelper.saveRoomNoCount(mApplication.mDhDB, roomEntity);
			Log.e(TAG,"sendMsgToGroup>>>>>>"+chatEntity);
		}
		return chatEntity;
	}
	/**
	 * 发送并保存群聊二进制消息
	 * @param isSave 是否要把消息保存到消息表
	 * @throws ArrownockException
	 */
	public static ChatEntity sendBinaryMsgToGroup(MyApplication mApplication,ChatEntity chatEntity, Set<String> targetIds,Map<String, String> customData,ContacterEntity contacterEntity,boolean isSave)
			throws ArrownockException {
		// Group version of the binary send. It takes its type from customData the same way and
		// records the room the same way.
		String id = mApplication.mAnIm.sendBinary(targetIds,chatEntity.getBinary(), customData.get("chatType"),customData);
		chatEntity.setMessageId(id);
		if(isSave){
			mApplication.mDhDB.save(chatEntity);
			String roomType = customData.get("roomType");
			RoomEntity roomEntity = new RoomEntity();
			roomEntity.setCurrentClientId(mApplication.mAnClientId);
			roomEntity.setGroupId(chatEntity.getGroupId());
			roomEntity.setLastAnId(contacterEntity.getAnclientid());
			roomEntity.setLastMessage(chatEntity.getMessage());
			roomEntity.setParties(chatEntity.getParties());
			roomEntity.setRoomType(roomType);
			roomEntity.setRealnames(contacterEntity.getContacterName());
			roomEntity.setUpdateTime(""+EaDateUtil.getBeijingTime().getTime());
			roomEntity.setLastMessageId(chatEntity.getMessageId());
			RoomHelper.saveRoomNoCount(mApplication.mDhDB, roomEntity);
			Log.e(TAG,"sendMsgToGroup>>>>>>"+chatEntity);
		}
		return chatEntity;
	}

	/**
	 * 在线收到一条消息并保存
	 */
	public static ChatEntity receiveOnLinedMsg(final MyApplication mApplication,
			final AnIMMessageCallbackData data, ContacterEntity contacterEntity) {
		// 取出数据
		String chatFromClientId = data.getFrom();// 消息来源
		String chatMsgId = data.getMsgId(); // 消息id
		String chatMessage = data.getMessage(); // 内容
		long chatTimer = data.getTimestamp();// 时间戳
		// Online text messages take their parties from the message itself. The binary and offline
		// receivers instead build parties from the sender and the current client id.
		String chatParties = CommonUtils.sortParties(data.getParties()); // 单聊特性parties

		Map<String, String> chatCustomData = data.getCustomData(); // 自定义参数列表
		String chatGroupId = chatCustomData.get("groupId"); // 群组id
		String roomType = chatCustomData.get("roomType"); // 房间类型
		String chatType = chatCustomData.get("chatType"); // 消息类型
		String chatFileName = chatCustomData.get("fileName");
		String chatFileUrl = chatCustomData.get("fileUrl");
		String chatFileSize = chatCustomData.get("fileSize");
		String chatSmallFileUrl = chatCustomData.get("smallFileUrl");

		// 聊天对象
		ChatEntity mChatEntity = new ChatEntity();
		mChatEntity.setMessage(chatMessage);
		mChatEntity.setType(chatType);
		mChatEntity.setTime("" + chatTimer);
		mChatEntity.setFromClientId(chatFromClientId);
		// roomType must be in customData, because equals is called on it; if it is missing, a
		// NullPointerException is thrown before anything is saved. Only one of parties or groupId
		// is set, and any other room type leaves both unset.
		if (roomType.equals("ROOMTYPE_CLIENT")) { // 单聊
			mChatEntity.setParties(chatParties);
		} else if (roomType.equals("ROOMTYPE_GROUP")) { // 群聊
			mChatEntity.setGroupId(chatGroupId);
		}
		// For image and file messages the stored text is replaced with a placeholder label, which
		// list previews then show. The file details stay in the fileName, fileUrl, fileSize and
		// smallFileUrl fields set below.
		if("image".equals(chatType)){
			mChatEntity.message="[图片]";
		}else if("file".equals(mChatEntity.type)){
			mChatEntity.message="[文件]";
		}
		mChatEntity.setFileName(chatFileName);
		mChatEntity.setSmallFileUrl(chatSmallFileUrl);
		mChatEntity.setFileUrl(chatFileUrl);
		mChatEntity.setFileSize(chatFileSize);
		// Text messages received online carry no local media file, so voicePath is cleared.
		mChatEntity.setVoicePath(null);
		mChatEntity.setIncome(true); // 是否收到
		// Incoming rows are marked "received". Outgoing rows get "sent" or "send_error" from
		// changeMsgState.
		mChatEntity.setStatus("received"); // 是否成功
		mChatEntity.setMessageId(chatMsgId); // 消息id
		// AnClientId AN 唯一ID
		mChatEntity.setCurrentClientId(mApplication.mAnClientId);
		// The contact's name fills both realName and nickName.
		mChatEntity.setRealName(contacterEntity.getContacterName());
		mChatEntity.setNickName(contacterEntity.getContacterName());
		// 保存数据库
		mApplication.mDhDB.save(mChatEntity);
	
		Log.e(TAG,"receiveOnLinedMsg>>>>>>"+mChatEntity);
		return mChatEntity;
	}
	
	/**
	 * 单聊在线收到一条二进制消息并保存
	 */
	public static ChatEntity receiveOnLinedBinaryMsg(final MyApplication mApplication,
			final AnIMBinaryCallbackData data, ContacterEntity contacterEntity){
		// 取出数据
		String chatFromClientId = data.getFrom();// 消息来源
		String chatMsgId = data.getMsgId(); // 消息id
		long chatTimer = data.getTimestamp();// 时间戳
		// The parties key comes from the sender and the signed-in client id. Queries by parties
		// therefore match only if the sending side used the same ordering from
		// CommonUtils.sortParties.
		String[] str = {data.getFrom(), mApplication.mAnClientId};
		String chatParties = CommonUtils.sortParties(str); // 单聊特性parties
		
		Map<String, String> chatCustomData = data.getCustomData(); // 自定义参数列表
		String chatGroupId = chatCustomData.get("groupId"); // 群组id
		String roomType = chatCustomData.get("roomType"); // 房间类型
		String chatType = chatCustomData.get("chatType"); // 消息类型
		// The raw bytes are only written to disk for the voice and image types below.
		byte[] chatByteContent = data.getContent();
		
		// 聊天对象
		ChatEntity mChatEntity = new ChatEntity();
		mChatEntity.setType(chatType);
		mChatEntity.setTime("" + chatTimer);
		mChatEntity.setFromClientId(chatFromClientId);
		if (roomType.equals("ROOMTYPE_CLIENT")) { // 单聊
			mChatEntity.setParties(chatParties);
		} else if (roomType.equals("ROOMTYPE_GROUP")) { // 群聊
			mChatEntity.setGroupId(chatGroupId);
		}
		// Voice and image bytes are written to a file named from the client id plus the timestamp;
		// for example, client "u1" and timestamp 1234 give "u11234". Both kinds store the returned
		// path in voicePath. Any other type is saved without a message text or file path.
		if("voice".equals(mChatEntity.type)){
			mChatEntity.message="[语音]";
			mChatEntity.voicePath =  CommonUtils.saveByteIntoVoiceFile(mApplication.getBaseContext(), chatByteContent, ""+mApplication.mAnClientId+chatTimer);
		}else if("image".equals(mChatEntity.type)){
			mChatEntity.setMessage("[图片]");
			mChatEntity.voicePath =  CommonUtils.saveByteIntoImgFile(mApplication.getBaseContext(), chatByteContent, ""+mApplication.mAnClientId+chatTimer);
		}
		mChatEntity.setIncome(true); // 是否收到
		mChatEntity.setStatus("received"); // 是否成功
		mChatEntity.setMessageId(chatMsgId); // 消息id
		// AnClientId AN 唯一ID
		mChatEntity.setCurrentClientId(mApplication.mAnClientId);
		mChatEntity.setRealName(contacterEntity.getContacterName());
		mChatEntity.setNickName(contacterEntity.getContacterName());
		// 保存数据库
		mApplication.mDhDB.save(mChatEntity);
		
		Log.e(TAG,"receiveOffLinedMsg>>>>>>"+mChatEntity);
		return mChatEntity;
	}
	
	/**
	 * 单聊不在线收到一条消息并保存，并更新房间
	 */
	public static ChatEntity receiveOffLinedMsg(final MyApplication mApplication,
			final AnIMMessage data, ContacterEntity contacterEntity){
		// 取出数据
		String chatFromClientId = data.getFrom();// 消息来源
		String chatMsgId = data.getMsgId(); // 消息id
		String chatMessage = data.getMessage(); // 内容
		long chatTimer = data.getTimestamp();// 时间戳
		Map<String, String> chatCustomData = data.getCustomData(); // 自定义参数列表
		// Parties are built the same way as in the binary receiver. The room record below always
		// gets both chatParties and chatGroupId, whatever the room type.
		String[] str = new String[2];
		str[0] = data.getFrom();
		str[1] = mApplication.mAnClientId;
		String chatParties = CommonUtils.sortParties(str);
		String chatGroupId = chatCustomData.get("groupId"); // 群组id
		String roomType = chatCustomData.get("roomType"); // 房间类型
		String chatType = chatCustomData.get("chatType"); // 消息类型
		String chatFileName = chatCustomData.get("fileName");
		String chatFileUrl = chatCustomData.get("fileUrl");
		String chatFileSize = chatCustomData.get("fileSize");
		String chatSmallFileUrl = chatCustomData.get("smallFileUrl");
		// The content bytes are only used when the message is an image or a voice message.
		byte[] chatByteContent = data.getContent();
		
		// 聊天对象
		ChatEntity mChatEntity = new ChatEntity();
		mChatEntity.setMessage(chatMessage);
		mChatEntity.setType(chatType);
		mChatEntity.setTime("" + chatTimer);
		mChatEntity.setFromClientId(chatFromClientId);
		if (roomType.equals("ROOMTYPE_CLIENT")) { // 单聊
			mChatEntity.setParties(chatParties);
		} else if (roomType.equals("ROOMTYPE_GROUP")) { // 群聊
			mChatEntity.setGroupId(chatGroupId);
		}
		// An image gets both a local file, with its path in voicePath, and the URL fields from
		// customData. A file message gets only the placeholder and its URL fields.
		if("image".equals(chatType)){
			mChatEntity.setMessage("[图片]");
			mChatEntity.voicePath =  CommonUtils.saveByteIntoImgFile(mApplication.getBaseContext(), chatByteContent, ""+mApplication.mAnClientId+chatTimer);
		}else if("file".equals(mChatEntity.type)){
			mChatEntity.setMessage("[文件]");
		}else if("voice".equals(mChatEntity.type)){
			mChatEntity.setMessage("[语音]");
			mChatEntity.voicePath =  CommonUtils.saveByteIntoVoiceFile(mApplication.getBaseContext(), chatByteContent, ""+mApplication.mAnClientId+chatTimer);
		}
		mChatEntity.setFileName(chatFileName);
		mChatEntity.setSmallFileUrl(chatSmallFileUrl);
		mChatEntity.setFileUrl(chatFileUrl);
		mChatEntity.setFileSize(chatFileSize);
		mChatEntity.setIncome(true); // 是否收到
		mChatEntity.setStatus("received"); // 是否成功
		mChatEntity.setMessageId(chatMsgId); // 消息id
		// AnClientId AN 唯一ID
		mChatEntity.setCurrentClientId(mApplication.mAnClientId);
		mChatEntity.setRealName(contacterEntity.getContacterName());
		mChatEntity.setNickName(contacterEntity.getContacterName());
		// 保存数据库
		mApplication.mDhDB.save(mChatEntity);
		
		//保存房间
		RoomEntity roomEntity = new RoomEntity();
		// The room is written after the message. Its updateTime is the message's own timestamp
		// rather than the current time, and lastMessage is the placeholder label when one was
		// applied. It is saved through upDateRoomByChat, unlike the send paths, which use
		// saveRoomNoCount.
		roomEntity.setCurrentClientId(mApplication.mAnClientId);
		roomEntity.setGroupId(chatGroupId);
		roomEntity.setLastAnId(contacterEntity.getAnclientid());
		roomEntity.setLastMessage(mChatEntity.getMessage());
		roomEntity.setParties(chatParties);
		roomEntity.setRoomType(roomType);
		roomEntity.setRealnames(contacterEntity.getContacterName());
		roomEntity.setUpdateTime(""+chatTimer);
		roomEntity.setLastMessageId(chatMsgId);
		RoomHelper.upDateRoomByChat(mApplication.mDhDB, roomEntity);

		Log.e(TAG,"receiveOffLinedMsg>>>>>>"+mChatEntity);
		return mChatEntity;
	}

	/**
	 * Looks up one message by signed-in client, parties key and message id. queryFrist returns the
	 * first matching row.
	 */
	public static ChatEntity getCurrentSingleChatMsg(final MyApplication mApplication, String chatParties, String chatMsgId) {
		return mApplication.mDhDB.queryFrist(ChatEntity.class,
				":currentClientId=? AND :parties=? AND :messageId=?",
				mApplication.mAnClientId, chatParties, chatMsgId);
	}

	/**
	 * Pages are numbered from zero and sorted newest first by time. For example, pageNum 2 with
	 * pageCount 20 gives limit 20 offset 40, which is rows 41 to 60. Because time is stored as a
	 * string, the order depends on how the strings compare.
	 */
	public static List<ChatEntity> getCurrentSingleChatMsgs(final MyApplication mApplication, String chatParties, int pageNum, int pageCount) {
		return mApplication.mDhDB.queryList(ChatEntity.class,
				":currentClientId=? AND :parties=? ORDER BY :time DESC limit ? offset ?",mApplication.mAnClientId, chatParties, pageCount, pageCount * pageNum);
	}

	/**
	 * Group counterpart of the single lookup, keyed by groupId instead of parties.
	 */
	public static ChatEntity getCurrentGroupChatMsg(final MyApplication mApplication, String groupId, String chatMsgId) {
		return mApplication.mDhDB.queryFrist(ChatEntity.class,
				":currentClientId=? AND :groupId=? AND :messageId=?",
				mApplication.mAnClientId, groupId, chatMsgId);
	}

	public static List<ChatEntity> getCurrentGroupChatMsgs(final MyApplication mApplication,
			String groupId, int pageNum, int pageCount) {
		// Same paging as the single-chat list: offset is pageCount times the zero-based pageNum.
		return mApplication.mDhDB.queryList(ChatEntity.class,
				":currentClientId=? AND :groupId=? ORDER BY :time DESC limit ? offset ?", 
				mApplication.mAnClientId, groupId, pageCount, pageCount * pageNum);
	}
	
	public static void deleteCurrentChatDate(final MyApplication mApplication){
		// Removes every stored message of the signed-in client across all conversations. Rows
		// belonging to other client ids are kept.
		mApplication.mDhDB.delete(ChatEntity.class,
				":currentClientId=?", 
				mApplication.mAnClientId);
	}

	
	public static void updateOleMsgState(){
		
	}
	
	public static void changeMsgState(MyApplication mApplication,AnIMMessageSentCallbackData data){
		// Handles the send-status callback for a message sent earlier, matching it only by client
		// id and message id, so it covers both single and group messages.
		boolean isError = data.isError();
		String chatMsgId = data.getMsgId();
		long chatTimer = data.getTimestamp();
		ChatEntity chatEntity = mApplication.mDhDB.queryFrist(ChatEntity.class,
				":currentClientId=? AND :messageId=?",
				mApplication.mAnClientId, chatMsgId);
		// If no row matches, for instance because the message was sent with isSave false, nothing
		// is updated.
		if(chatEntity!=null){
			if(!isError){ //发送成功
				chatEntity.setStatus("sent");
			}else{
				chatEntity.setStatus("send_error");
			}
			// The stored time is overwritten with the callback's timestamp, which moves the
			// message's position in time-ordered queries.
			chatEntity.setTime(""+chatTimer);
			mApplication.mDhDB.update(chatEntity);
		}
		// The log runs even when no row was found, and then prints null.
		Log.e(TAG,"chatEntity>>>>>>得到消息的传送回调>>>"+chatEntity);
		
	}
}
