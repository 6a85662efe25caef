/*
 * Shared chat constants: message type names, send and receive status strings, room type keys, list
 * origin codes and apply states.
 */
package jk.im.util;

public class ChatConfig {
	
	
	public static final int GETOFFLINEHISTORY_LIMIT=100;
	public static final int TALK_TIME = 180000;
	
	
	/**
	 * Distinct codes for which list a chat was opened from.
	 */
	public static final int FROMWHERE_CONTACT_LIST_FRAGMENT = 1;
	public static final int FROMWHERE_ROOM_LIST_FRAGMENT = 2;
	public static final int FROMWHERE_ROOM_LIST_HOMEWORK = 3;
	
	
	/**
	 * Message type names. CHAT_TYPE_WORK is "homework", so it equals ROOMTYPE_WORK, just as the
	 * info, notice and announce types equal their room types.
	 */
	public static final String CHAT_TYPE_TEXT = "text";
	public static final String CHAT_TYPE_IMAGE = "image";
	public static final String CHAT_TYPE_VOICE = "voice";
	public static final String CHAT_TYPE_INFO = "info";
	public static final String CHAT_TYPE_NOTICE = "notice";
	public static final String CHAT_TYPE_ANNOUNCE = "announce";
	public static final String CHAT_TYPE_FILE = "file";
	public static final String CHAT_TYPE_LINK = "link";
	public static final String CHAT_TYPE_LOCATION = "location";
	public static final String CHAT_TYPE_TIME = "time";
	public static final String CHAT_TYPE_VIDEO = "video";
	public static final String CHAT_TYPE_WORK = "homework";
	
	public static final String CHAT_TYPE_CHECK_ACCOUNT = "check_account";
	public static final String CHAT_TYPE_APPLY_ACCOUNT = "apply_account";
	
	public static final int CHATLIST_MY = 1;
	public static final int CHATLIST_OTHER = 2;
	
	
	/**
	 * Status strings come in a send set and a receive set, each with an in-progress, a done and an
	 * error value.
	 */
	public static final String CHAT_STATUS_SENDING = "sending";
	public static final String CHAT_STATUS_SENT = "sent";
	public static final String CHAT_STATUS_SEND_ERROR = "send_error";
	public static final String CHAT_STATUS_RECEIVING = "receiving";
	public static final String CHAT_STATUS_RECEIVED = "received";
	public static final String CHAT_STATUS_RECEIVE_ERROR = "receive_error";

	
	/**
	 * Compared with the roomType entry of incoming custom data in AnIMCallback to choose
	 * one-to-one or group handling.
	 */
	public static final String ROOMTYPE_CLIENT = "ROOMTYPE_CLIENT";
	public static final String ROOMTYPE_GROUP = "ROOMTYPE_GROUP";
	
	public static final String ROOMTYPE_INFO = "info";
	public static final String ROOMTYPE_WORK = "homework";
	public static final String ROOMTYPE_NOTICE = "notice";
	public static final String ROOMTYPE_ANNOUNCE = "announce";
	
	
	public static final String APPLY_STATE_OK = "OK";
	public static final String APPLY_STATE_ERROR = "ERROR";
	public static final String APPLY_STATE_WAIT = "WAIT";
}
