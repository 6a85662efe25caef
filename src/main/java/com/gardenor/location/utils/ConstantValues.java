/*
 * Shared constants: storage folders under the external storage root and, in ParamsType, the
 * integer codes that name each request type exchanged with the server. Interface fields are
 * implicitly public, static and final, so any class can read them as
 * ConstantValues.ParamsType.LoginParams or by implementing the interface. Every integer from 1000
 * to 1065 is used exactly once, so no two request types share a code, though declaration order
 * does not follow code order.
 */
package com.gardenor.location.utils;

import android.os.Environment;

public interface ConstantValues {
    /**
     * Fixed once, when the interface is initialized: the external storage directory path with
     * "/gardenor" appended, so a later change of storage root is not seen here.
     */
    String BASE_PATH = Environment.getExternalStorageDirectory() + "/gardenor";
    /**
     * Both subfolders build on BASE_PATH and are fixed at the same moment; nothing here creates
     * the directories.
     */
    String ICON_PATH = BASE_PATH + "/icon";
    String TEMP_PATH = BASE_PATH + "/temp";

    // 接口
    interface ParamsType {
        //实时定位列表
        int QueryWatcherListParams = 1058;
        //实时定位中
        int LocationActiveParams = 1057;
        //返回APPK的下载地址URL
        int GetDownloadUrlParams = 1064;
        //获取服务IP与端口
        int GetServiceIPParams = 1065;

        // 心跳
        int HeartParams = 1060;
        //同步时间
        int SyncTimeParams = 1062;
        //设置监听
        int SetMonitorParams = 1061;

        /**
         * A second terminal-info update code, separate from UpdateUserTerminalInfoParams (1037).
         */
        int UpdateUserTerminalInfo2Params = 1063;
        // 更新是否确认添加亲人的状态
        int UpdateConfirmStateParams = 1059;
        // 安全区域
        int FencingListParams = 1010;
        /**
         * Fencing codes run from 1010 to 1014, except UpdateFencingParams, which is 1052.
         */
        int DeleteFencingRelationParams = 1014;
        int SaveFencingParams = 1011;
        int DeleteFencingParams = 1012;
        int UpdateFencingParams = 1052;
        int QueryFencingRelationParams = 1013;
        // 关系
        int QueryFamilyParams = 1015;
        /**
         * Saving takes the code right after QueryFamilyParams.
         */
        int SaveFamilyParams = 1016;
        // 监护号码
        int QueryMonitorNumberParams = 1019;
        int SaveMonitorNumberParams = 1020;
        // 用户获取验证码
        int GetValidCodeParams = 1000;
        // 注册
        int RegistParams = 1001;
        // 登录
        int LoginParams = 1002;
        // 用户更新
        int UpdateUserParams = 1003;
        // 获取终端列表信息
        int TerminalListParams = 1004;
        int TerminalConfigParams = 1005;
        // 添加
        int AddTerminalParams = 1006;
        // 删除
        int DeleteTerminalParams = 1007;
        // 获取位置
        int LocationParams = 1008;
        // 轨迹
        int LocusParams = 1009;
        // 闹铃
        // 获取
        int QueryAlarmParams = 1029;
        // 添加
        int SaveAlarmParams = 1030;
        // 更新
        int UpdateAlarmParams = 1031;
        // 删除闹铃
        int DeleteAlarmParams = 1032;
        // 设置间隔
        int SetIntervalParams = 1033;
        // 忘记密码
        int ForgetPassParams = 1034;
        // 登录验证手机
        int AuthPhoneParams = 1035;
        int QueryUserTerminalInfoParams = 1036; //终端信息
        int UpdateUserTerminalInfoParams = 1037; // 修改终端信息
        int ChangeTerminalOwnerParams = 1038; // 更换管理员
        int LocationParamsPlus = 1039; //位置
        int UpdatePushNotificationParams = 1040; // 更改推送类型
        int UserReadParams = 1041; // 回执发送
        int TerminalReadParams = 1042; // 终端回执
        /**
         * GetPushNotificationParams, declared after these two, holds 1044, so the log codes skip
         * from 1043 to 1045.
         */
        int GetOwnerLogParams = 1043;
        int DeleteOwnerLogParams = 1045;
        int GetPushNotificationParams = 1044; //管理后台消息

        // 获取GetUserTerminalList
        int GetUserTerminalListParams = 1046;

        // 获取版本信息协议
        // 从服务器获取下载的apk信息
        int GetNewAppParams = 1047;
        // 退出接口
        int ShutDownParams = 1048;
        // 查找
        public static final int SearchParams = 1049;
        // 获取该用户下所有的终端列表
        public static final int GetAllUserTerminalParams = 1050;
        // 提出该用户在其他终端的登录信息
        public static final int KickTermimalUserParams = 1051;

        // 获取当前步数
        int QueryStepCountParams = 1054;
        // 设置是否短信上报
        int SetSMSOpenParams = 1053;
        // 计步按小时
        int QueryStepHourListParams = 1055;
        // 计步按天
        int QueryStepDayListParams = 1056;


        // 白名单
        int QueryWhiteListParams = 1021;
        /**
         * Whitelist codes 1021 to 1024 stand for query, save, update and delete, in that order.
         */
        int SaveWhiteListParams = 1022;
        int UpdateWhiteListParams = 1023;

        // 删除白名单
        int DeleteWhiteListParams = 1024;
        // 获取免打扰
        int QuerySilenceParams = 1025;
        // 删除免打扰
        int DeleteSilenceParams = 1028;
        // 添加免打扰
        int SaveSilenceParams = 1026;
        // 修改免打扰
        int UpdateSilenceParams = 1027;

        // sos号码提醒
        int QuerySosParams = 1017;
        // 添加
        int SaveSosParams = 1018;
    }

}
