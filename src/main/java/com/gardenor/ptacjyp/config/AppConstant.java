/*
 * Holds shared constants: the database name, broadcast action strings and the extra values sent
 * with them, login, online and ban state codes, notification-click jump flags and notification
 * IDs. Nothing is computed, since every member is a public static final literal. Some values
 * repeat across groups. USER_LOGIN_STATE_ERROR and USER_USER_BANGED_STATE_ERROR are both "ERROR",
 * and both success constants are "SUCCESS". FLAG_BOUNDARY_JUMP_TO_NOTICE and NOTIFICATION_ID_CHAT
 * are both 1001, so a value alone does not tell which constant was meant. Notification IDs are
 * spaced by thousands, from 1001 to 8001, one per kind of notification.
 */
package com.gardenor.ptacjyp.config;

/**
 * 项目常量
 */
public class AppConstant {

    /** 数据库名称 */
    public static final String dbName = "eputaijyp";

    /** 主动推送广播 */
    public static final String ACTION_CHAT_STATE_RECEIVER = "android.intent.action.eputaijyp.ChatReveiver";

    /** 登录跳转到主页 区分消息 广播 */
    public static final String FALG_ACTION_CHAT_STATE_RECEIVER = "chat_action";

    /**
     * Its value of 100 lies outside the 1000 to 1005 range of the jump flags below and below every
     * notification ID, so it matches none of them.
     */
    public static final int RESULT_SUBMIT_HOMEWORK = 100;

    /** 是否有新消息 */
    public static final String CHAT_STATE_RECEIVE_NEW_MSG = "RECEIVE_NEW_MSG";
    /** 接收到新的后台推送消息 */
    public static final String CHAT_STATE_RECEIVE_NEW_PUSH_MSG = "RECEIVE_NEW_PUSH_MSG";
    /** 信息已发出 */
    public static final String CHAT_STATE_DELIVERY_MSG = "DELIVERY_MSG";

    /** 登录成功 */
    public static final String USER_LOGIN_STATE_SUCCESS = "SUCCESS";
    /** 登录失败或未登录 */
    public static final String USER_LOGIN_STATE_ERROR = "ERROR";

    /** 用户状态广播 */
    public static final String ACTION_USER_STATE_RECEIVER = "android.intent.action.eputaijyp.UserState";
    /** 只有本应用(同签名)能发出的用户状态广播的权限 */
    public static final String PERMISSION_USER_STATE = "com.gardenor.ptacjyp.permission.USER_STATE";
    /** 用户状态-在线 */
    public static final String USER_STATE_ONLINE = "ONLINE";
    /** 用户状态-离线 */
    public static final String USER_STATE_OFFLINE = "OFFLINE";
    /** 用户状态-被踢下线 */
    public static final String USER_STATE_KICKLINE = "KICKLINE";
    /** 是否用户被禁  广播 */
    public static final String ACTION_USER_BANGED_STATE_RECEIVER = "android.intent.action.eputaijyp.UserBangedState";
    /** 禁*/
    public static final String USER_USER_BANGED_STATE_BANDED = "BANDED";
    /** 非禁*/
    public static final String USER_USER_BANGED_STATE_NO_BAND = "NO_BANG";
    /** 错误*/
    public static final String USER_USER_BANGED_STATE_ERROR = "ERROR";
    /** 成功*/
    public static final String USER_USER_BANGED_STATE_SUCCESS = "SUCCESS";

    /** 聊天接收信息 从广播中传递  来源 */
    public static final String CHAT_RECEIVE_NEW_MSG_RESOURCE_ON_LINE = "ON_LINE";
    /** 聊天接收信息 从广播中传递  来源 */
    public static final String CHAT_RECEIVE_NEW_MSG_RESOURCE_OFF_LINE = "OFF_LINE";

    /** 点击通知栏信息标识*/
    public static final String FLAG_BOUNDARY_JUMP_INTENT_STRING = "JumpFlag";
    /** 点击通知栏信息标识-------默认跳转  */
    public static final int FLAG_BOUNDARY_JUMP_TO_DEFAULT = 1000;
    /** 点击通知栏信息标识---通知*/
    public static final int FLAG_BOUNDARY_JUMP_TO_NOTICE = 1001;
    /** 点击通知栏作业标识*/
    public static final int FLAG_BOUNDARY_JUMP_TO_WORK = 1002;
    /** 点击通知栏消息标识*/
    public static final int FLAG_BOUNDARY_JUMP_TO_INFO = 1003;
    /** 点击通知栏聊天标识*/
    public static final int FLAG_BOUNDARY_JUMP_TO_CHAT = 1004;
    /** 点击通知栏公告标识*/
    public static final int FLAG_BOUNDARY_JUMP_TO_ANNOUNCE = 1005;

    /** 通知栏ID-聊天*/
    public static final int NOTIFICATION_ID_CHAT = 1001;
    /** 通知栏ID-老师通知*/
    public static final int NOTIFICATION_ID_NOTICE = 4001;
    /** 通知栏ID-公告通知*/
    public static final int NOTIFICATION_ID_ANNOUNCE = 5001;
    /** 通知栏ID-作业通知*/
    public static final int NOTIFICATION_ID_HOMEWORK = 3001;
    /** 通知栏ID-老师消息*/
    public static final int NOTIFICATION_ID_INFO = 2001;
    /** 通知栏ID-申请账户*/
    public static final int NOTIFICATION_ID_APPLY_ACCOUNT = 6001;
    /** 通知栏ID-申请验证信息*/
    public static final int NOTIFICATION_ID_APPLY_CHECK = 7001;
    /** 通知栏ID-易普泰*/
    public static final int NOTIFICATION_ID_GARDENOR = 8001;




}
