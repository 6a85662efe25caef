/*
 * Receives instant-messaging SDK events and turns them into application state changes and ordered
 * broadcasts limited to this app's package. Connection status updates set the application's online
 * flag and then either broadcast a user_state extra or try to reconnect. Send results and incoming
 * text or binary messages go through ChatMsgHelper and are announced on one chat action with a
 * chat_action extra. Before an incoming message is stored, its sender and group are checked
 * against the application's database. The callback keeps no state of its own beyond the context
 * and the application object it reads and writes.
 */
package jk.im.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMStatus;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMCallbackAdapter;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMMessageSentCallbackData;
import com.arrownock.im.callback.AnIMNoticeCallbackData;
import com.arrownock.im.callback.AnIMReceiveACKCallbackData;
import com.arrownock.im.callback.AnIMStatusUpdateCallbackData;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.ContacterEntity;

import java.util.Map;

import jk.im.chat.entity.ChatEntity;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.contacts.db.ContactsHelper;

public class AnIMCallback extends AnIMCallbackAdapter {

	private final String TAG = getClass().getName();
	private MyApplication mApplication;
	private Context mContext;

	public AnIMCallback(Context context) {
		this.mContext = context;
		// The cast requires the app's Application class to be MyApplication, otherwise
		// construction throws ClassCastException.
		mApplication = (MyApplication) context.getApplicationContext();
	}

	@Override
	public void statusUpdate(AnIMStatusUpdateCallbackData callbackData) {
		ArrownockException ex = callbackData.getException();
		// Only a clean ONLINE status counts as online. Any other status, or any status that
		// carries an exception, falls into the offline branch.
		if (ex == null && callbackData.getStatus() == AnIMStatus.ONLINE) {

			Log.e(TAG, "当前设备IM上线了......");
			mApplication.isOnline = true;

			Intent intent = new Intent(
					"android.intent.action.eputaijyp.UserState");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("user_state", "ONLINE");
			mContext.sendOrderedBroadcast(intent, null);
		} else {
			mApplication.isOnline = false;
			Log.e(TAG, "当前设备IM掉线了......" + ex);
			// Without an exception the device is only marked offline, and nothing is broadcast or
			// retried.
			if (ex != null) {
				Log.e(TAG, "异常代码-->" + ex.getErrorCode());
				final Intent intent = new Intent(
						"android.intent.action.eputaijyp.UserState");
				intent.setPackage(mContext.getPackageName());
				// Codes 3101 and 3102 broadcast ERROR and 3105 broadcasts KICKLINE. Every other
				// code triggers a reconnect attempt instead of a broadcast.
				switch (ex.getErrorCode()) {
				case 3101:
				case 3102:
					Log.e(TAG, "尝试连接箭扣服务器失败.......发出登录箭扣异常广播");
					
					intent.putExtra("user_state", "ERROR");
					mApplication.sendOrderedBroadcast(intent, null);
					break;
				case 3105:
					Log.e(TAG, "当前设备被踢掉线了.....");
					intent.putExtra("user_state", "KICKLINE");
					mContext.sendOrderedBroadcast(intent, null);
					break;
				default:
					// any other error: try to reconnect, disconnect if that fails
					try {
						if (mApplication != null) {

							// Reconnects with the same client id. If connect throws, disconnect is
							// called, and a failure there is only printed.
							mApplication.mAnIm.connect(mApplication.mAnClientId);
						}
					} catch (ArrownockException e) {
						e.printStackTrace();
						try {
							mApplication.mAnIm.disconnect();
						} catch (ArrownockException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void messageSent(AnIMMessageSentCallbackData callbackData) {
		ArrownockException ex = callbackData.getException();
		// On success the broadcast carries the SDK's own isError flag, the message id and the
		// timestamp as a decimal string, e.g. 1500000000000 becomes "1500000000000".
		if (ex == null) {

			boolean isError = callbackData.isError();

			String chatMsgId = callbackData.getMsgId();
			long timer = callbackData.getTimestamp();
			final Intent intent = new Intent(
					"android.intent.action.eputaijyp.ChatReveiver");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("chat_action", "DELIVERY_MSG");
			intent.putExtra("chatTimer", timer + "");
			intent.putExtra("chatMsgId", chatMsgId);
			intent.putExtra("isError", isError);
			mContext.sendOrderedBroadcast(intent, null);
		} else {
			// On an exception the chat connection is reinitialised first. The broadcast then has
			// isError true but no chatMsgId or chatTimer extras, so receivers must cope without
			// them.
			mApplication.initChatConnect();
			ex.printStackTrace();
			Log.e(TAG, ex.getErrorCode() + "<<<这是异常的代码");
			callbackData.getException().printStackTrace();
			final Intent intent = new Intent(
					"android.intent.action.eputaijyp.ChatReveiver");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("chat_action", "DELIVERY_MSG");
			intent.putExtra("isError", true);

			mContext.sendOrderedBroadcast(intent, null);

		}
		// Runs after either broadcast, so the stored message state is updated on success and on
		// failure alike.
		ChatMsgHelper.changeMsgState(mApplication, callbackData);
	}

	@Override
	public void receivedBinary(AnIMBinaryCallbackData callbackData) {

		Log.i(TAG, ">>>二进制消息接收<<<" + callbackData.getFileType());

		String chatMsgId = callbackData.getMsgId();
		String from = callbackData.getFrom();
		Map<String, String> customData = callbackData.getCustomData();
		String groupId = customData.get("groupId");
		String roomType = customData.get("roomType");
		ContacterEntity targetTalkEntity = null;
		// A one-to-one message is dropped unless the sender is a stored contact of the current
		// client, and that contact becomes the conversation target.
		if (ChatConfig.ROOMTYPE_CLIENT.equals(roomType)) {
			targetTalkEntity = ContactsHelper.getTargetContacter(
					mApplication.mDhDB, mApplication.mAnClientId, from);
			if (targetTalkEntity == null) {
				Log.e(TAG, "receiveOnLinedMsg>>>>单聊消息>>消息来源跟当前用户非好友关系,不进行接收操作");
				return;
			}
		} else if (ChatConfig.ROOMTYPE_GROUP.equals(roomType)) {
			ContacterEntity group = ContactsHelper.getTargetGroup(
					mApplication.mDhDB, mApplication.mAnClientId, groupId);
			if (group != null) {
				ContacterEntity contacterEntity = ContactsHelper
						.getTargetContacter(mApplication.mDhDB,
								mApplication.mAnClientId, from);
				if (contacterEntity == null) {
					Log.e(TAG,
							"receiveOnLinedMsg>>>>>>群组消息>>消息来源跟当前用户非好友关系,不进行接收操作");
					return;
				}
			}
			targetTalkEntity = group;
			if (targetTalkEntity == null) {
				Log.e(TAG,
						"receiveOnLinedMsg>>>>群消息>>接收到的群不在当前用户列表内,不进行接收操作");
				return;
			}
		}

		// Any other or missing roomType skips both checks and reaches storage with a null target.
		ChatEntity chatEntity = ChatMsgHelper.receiveOnLinedBinaryMsg(
				mApplication, callbackData, targetTalkEntity);

		final Intent intent = new Intent(
				"android.intent.action.eputaijyp.ChatReveiver");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("chat_action", "RECEIVE_NEW_MSG");
		intent.putExtra("newMsgSource", "ON_LINE");
		intent.putExtra("roomType", roomType);
		intent.putExtra("chatMsgId", chatMsgId);
		// putExtra with a ChatEntity compiles only because ChatEntity matches one of Intent's
		// extra types, such as Parcelable or Serializable.
		intent.putExtra("chatEntity", chatEntity);
		mContext.sendOrderedBroadcast(intent, null);
	}

	/**
	 * Uses the same roomType filtering as receivedBinary but stores through receiveOnLinedMsg.
	 * Both broadcast RECEIVE_NEW_MSG with newMsgSource set to ON_LINE.
	 */
	@Override
	public void receivedMessage(AnIMMessageCallbackData callbackData) {
		Log.e(TAG, "receivedMessage>>>>>>" + callbackData.getCustomData().toString());
		
		String chatMsgId = callbackData.getMsgId();
		String from = callbackData.getFrom();
		Map<String, String> customData = callbackData.getCustomData();
		String groupId = customData.get("groupId");
		String roomType = customData.get("roomType");

		ContacterEntity targetTalkEntity = null;
		if (ChatConfig.ROOMTYPE_CLIENT.equals(roomType)) {
			targetTalkEntity = ContactsHelper.getTargetContacter(mApplication.mDhDB, mApplication.mAnClientId, from);
			if (targetTalkEntity == null) {
				Log.e(TAG, "receiveOnLinedMsg>>>>单聊消息>>消息来源跟当前用户非好友关系,不进行接收操作");
				return;
			}
		} else if (ChatConfig.ROOMTYPE_GROUP.equals(roomType)) {
			ContacterEntity group = ContactsHelper.getTargetGroup(mApplication.mDhDB, mApplication.mAnClientId, groupId);
			if (group != null) {
				ContacterEntity contacterEntity = ContactsHelper.getTargetContacter(mApplication.mDhDB, mApplication.mAnClientId, from);
				if (contacterEntity == null) {
					Log.e(TAG, "receiveOnLinedMsg>>>>>>群组消息>>消息来源跟当前用户非好友关系,不进行接收操作");
					return;
				}
			}
			targetTalkEntity = group;
			if (targetTalkEntity == null) {
				Log.e(TAG, "receiveOnLinedMsg>>>>群消息>>接收到的群不在当前用户列表内,不进行接收操作");
				return;
			}
		}
		
		ChatEntity chatEntity = ChatMsgHelper.receiveOnLinedMsg(mApplication, callbackData, targetTalkEntity);

		final Intent intent = new Intent("android.intent.action.eputaijyp.ChatReveiver");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("chat_action", "RECEIVE_NEW_MSG");
		intent.putExtra("newMsgSource", "ON_LINE");
		intent.putExtra("roomType", roomType);
		intent.putExtra("chatMsgId", chatMsgId);
		intent.putExtra("chatEntity", chatEntity);
		mContext.sendOrderedBroadcast(intent, null);
	}

	@Override
	public void receivedNotice(AnIMNoticeCallbackData callbackData) {
		// Notices are only logged, and nothing is stored or broadcast.
		Log.e(TAG, "receivedNotice>>>>>>" + callbackData.getCustomData().toString());
	}

	@Override
	public void receivedReceiveACK(AnIMReceiveACKCallbackData callbackData) {
		// Receive acknowledgements are only logged by message id, and no message state is changed
		// here.
		String chatMsgId = callbackData.getMsgId();
		Log.e(TAG, "receivedReceiveACK消息是否送达,消息的ID>>" + chatMsgId);

	}

}
