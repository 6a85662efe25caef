/*
 * Pulls offline messages for the logged-in client from the Arrownock IM service, keeps those whose
 * sender or group passes the local contact checks, stores each through ChatMsgHelper and announces
 * it with an ordered broadcast. getOfflineHistory must run first because it sets mApplication,
 * which the callback and the filter read for the IM client, client id and database. msgCount
 * counts accepted messages across every fetch made by the same instance and is used only in logs.
 */
package jk.im.util;

import android.content.Intent;
import android.util.Log;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMMessage;
import com.arrownock.im.callback.IAnIMHistoryCallback;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.ContacterEntity;

import java.util.List;
import java.util.Map;

import jk.im.chat.entity.ChatEntity;
import jk.im.chat.helper.ChatMsgHelper;
import jk.im.contacts.db.ContactsHelper;

/**
 * 接收离线消息
 *
 */
public class GetOfflineHistoryHelper {
	private  final String TAG = "GetOfflineHistoryHelper";
	private MyApplication mApplication;
	private  int msgCount=1;
	
	/**
	 * 接收离线消息
	 * 所有业务验证要保留
	 */
	public void getOfflineHistory(MyApplication myApplication){
		// A null application makes the call a no-op, so no request is sent.
		if(myApplication != null){
			mApplication = myApplication;
			getOfflineHistoryFromIM();
		}
	}
	
	
	
	/**
	 * 接收离线消息
	 */
	private void getOfflineHistoryFromIM(){
		// At most ChatConfig.GETOFFLINEHISTORY_LIMIT messages are requested; the skip value passed
		// to onSuccess is not used, so no further page is fetched.
		mApplication.mAnIm.getOfflineHistory(mApplication.mAnClientId, ChatConfig.GETOFFLINEHISTORY_LIMIT, new IAnIMHistoryCallback() {
			public void onSuccess(List<AnIMMessage> data, int skip) {
				if(!data.isEmpty()){
					Log.e(TAG, "接收到离线的消息个数---------->"+data.size());
					// Walks from the last element to the first, so messages are saved and
					// broadcast in reverse list order.
					for(int i=data.size()-1;i>=0;i--){
						Log.e(TAG, "便利到了第------>"+i+"<---个消息");
						final AnIMMessage imMessage =data.get(i);
						//1. 过滤IM里面离线消息    注意：过滤方法中有保存离线消息的功能
						ChatEntity chatEntity = chackImDateAndSave(imMessage);
						// A null result means the message was rejected by the contact checks or
						// not saved, and no broadcast is sent.
						if(chatEntity != null){
							Log.e(TAG, "实际接收到第------>"+msgCount+++"<---个消息");
							
							String chatMsgId =imMessage.getMsgId();		
							String roomType = (String) imMessage.getCustomData().get("roomType");
							
							//2.发送广播通知收到新消息
							Intent reciveNewMsgIntent = new Intent("android.intent.action.eputaijyp.ChatReveiver");
							reciveNewMsgIntent.putExtra("chat_action", "RECEIVE_NEW_MSG");
							reciveNewMsgIntent.putExtra("roomType", roomType);
							reciveNewMsgIntent.putExtra("chatMsgId", chatMsgId);
							reciveNewMsgIntent.putExtra("newMsgSource", "OFF_LINE");
							reciveNewMsgIntent.putExtra("chatEntity", chatEntity);
							mApplication.sendOrderedBroadcast(reciveNewMsgIntent, null);
						}
					}
				}
			}
			
			// Failures are only printed; nothing is retried or shown to the user.
			public void onError(ArrownockException e) {
				if(e != null){
					e.printStackTrace();
				}
			}
		});
	}
	

	
	
	/**
	 * 对IM离线接收到的消息进行检查保存<br/>
	 * 
	 * 根据友邻关系，确定是否要进行接收操作
	 * @param imMessage
	 * @return 数据库中新增加的消息记录
	 */
	private ChatEntity chackImDateAndSave(AnIMMessage imMessage){
		ChatEntity result = null;
		String chatFromClientId=imMessage.getFrom() ;
		Map<String,String> chatCustomData = imMessage.getCustomData();
		String chatGroupId =chatCustomData.get("groupId");
		String roomType =chatCustomData.get("roomType");
		
		ContacterEntity curContacter = null;
		
		//判断是单聊还是群聊，并判断是否是好友
		if("ROOMTYPE_CLIENT".equals(roomType)){//单聊处理
			curContacter = ContactsHelper.getTargetContacter(mApplication.mDhDB, mApplication.mAnClientId, chatFromClientId);
			if(curContacter == null){//消息来源跟当前用户非好友关系
				Log.e(TAG, "receiveOnLinedMsg>>>>单聊消息>>消息来源跟当前用户非好友关系,不进行接收操作");
				return result;
			}
		}else if("ROOMTYPE_GROUP".equals(roomType)){//群组处理
			curContacter = ContactsHelper.getTargetGroup(mApplication.mDhDB, mApplication.mAnClientId, chatGroupId);
			if(curContacter != null){//当前用户中有该群组
				ContacterEntity curContacter2 = ContactsHelper.getTargetContacter(mApplication.mDhDB, mApplication.mAnClientId, chatFromClientId);
				if(curContacter2 == null){//发送者为陌生人
					Log.e(TAG, "receiveOnLinedMsg>>>>>>群组消息>>消息来源跟当前用户非好友关系,不进行接收操作");
					return result;
				}
			}else{//当前用户中无此群
				Log.e(TAG, "receiveOnLinedMsg>>>>群消息>>接收到的群不在当前用户列表内,不进行接收操作");
				return result;
			}
			
		} 
		
		// Any other room type skips both checks and is saved with a null contact.
		result = ChatMsgHelper.receiveOffLinedMsg(mApplication, imMessage, curContacter);
		
		return result;
		
	}
	

}
