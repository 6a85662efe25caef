package com.gardenor.ptacjyp.config;

/**
 * HTTP请求URL地址  常量
 */
public class HttpConfig {


    /** 服务器地址与端口（本机），可由系统属性 ptacjyp.host / ptacjyp.port / ptacjyp.location.port / ptacjyp.location.imagePort 改 */
    public static final String HOST = System.getProperty("ptacjyp.host", "127.0.0.1");
    /**
     * Integer.getInteger reads the property ptacjyp.port and parses it with Integer.decode, so hex
     * forms such as 0x1F90 are also accepted. If the property is missing or not a valid integer,
     * it returns the default 8080 instead of throwing.
     */
    public static final int PORT = Integer.getInteger("ptacjyp.port", 8080);
    /** 学生卡定位服务器（TCP） */
    public static final int LOCATION_PORT = Integer.getInteger("ptacjyp.location.port", 11645);
    /**
     * Read like LOCATION_PORT, with default 11646; neither location port appears in any URL built
     * here.
     */
    public static final int LOCATION_IMAGE_PORT = Integer.getInteger("ptacjyp.location.imagePort", 11646);
    public static final String HOST_URL = "http://" + HOST + ":" + PORT;
    public static final String HOST_API_URL = HOST_URL + "/jymis";

    /** 返回码-成功 */
    public static final int REQUEST_CODE_SUCCESS = 1;

    /** 返回码 -失败 */
    public static final int REQUEST_CODE_ERROR = 0;


    /**首页资源*/
    public static final String API_MAINPAGE_RESOURCE = HOST_API_URL+"/appres/getRecommendRes.do?";

    /**登录*/
    public static final String API_ALL_LOGIN_URL = HOST_API_URL + "/appuser/login.do";
    /**验证码*/
    public static final String API_ALL_GET_VERIFICATION_CODE_URL = HOST_API_URL + "/appuser/passVCode.do";
    /**申请账号*/
    public static final String API_PTCH_ACCOUNT_APPLICATION_URL = HOST_API_URL + "/appuser/accountPass.do";

    /** 发送消息给用户接口   系统广告信息    */
    public static final String API_SEND_SYSTEM_PARMES = HOST_API_URL + "/apphomework/getInfoKeep.do";

    //  ----------------------------------------------密码------------------------------//
    /**修改密码接口*/
    public static final String API_ALL_EDIT_PWD_URL =  HOST_API_URL + "/appuser/updatePwd.do";

    /**找回密码-验证手机号*/
    public static final String API_ALL_FIND_PWD_URL =  HOST_API_URL + "/appsendsms/checkMobile.do";
    /**找回密码-获取新密码*/
    public static final String API_ALL_EDIT_NEW_PWD =  HOST_API_URL + "/appsendsms/getUserNewPwd.do";

    //  ----------------------------------------------通知公告------------------------------//
    /** 家长-获取教师最新公告 */
    public static final String API_PTCH_GET_NEW_NOTICES =  HOST_API_URL + "/appuser/partentGetAdviceMs.do";
    /** 家长-获取公告历史消息-根据教师获取老师给某一家长的消息 */
    public static final String API_PTCH_GET_THE_TEACHER_HISTORY_NOTICE =  HOST_API_URL + "/appuser/getAdviceMs.do";
    /** 教师-发送公告消息给家长  */
    public static final String API_TCH_SEND_NOTICE =  HOST_API_URL + "/appNotice/teacherSendNotice.do";
    /** 家长-设置公告已读  */
    public static final String API_PTCH_SET_THE_NOTICE_IS_READ =  HOST_API_URL + "/appNotice/parentReadNotice.do";

    //  ----------------------------------------------联系人------------------------------//
    /** 教师-获取联系人列表（班级家长、教师等）  */
    public static final String API_ALL_GET_CONTACTER_URL =  HOST_API_URL + "/appuser/getContacts.do";

    //  ----------------------------------------------系统通知---------------------------//
    /** 消息列表获取  */
    public static final String API_ALL_GET_INFO_LIST =  HOST_API_URL + "/appInfo/queryInfoList.do";
    /** 消息列表查看详情  */
    public static final String API_ALL_GET_INFO_DETAILS =  HOST_API_URL + "/appInfo/queryInfoDetail.do";
    /** 班级公告列表获取  */
    public static final String API_ALL_GET_ANNOUNCE_LIST =  HOST_API_URL + "/appInfo/queryAnnouncementList.do";
    /** 班级公告查看详情  */
    public static final String API_ALL_GET_ANNOUNCE_DETAILS =  HOST_API_URL + "/appInfo/queryInfoAnnouncement.do";

    //  ----------------------------------------------作业------------------------------//
    /** 家长-查看最新的作业（学生）  */
    public static final String API_PTCH_GET_NEW_HOMEWORK =  HOST_API_URL + "/apphomework/queryHomeworkByParent.do";
    /** 老师-查看历史作业（当前老师与当前家长）  */
    public static final String API_PTCH_GET_THE_TEACHER_HISTORY_HOMEWORK =  HOST_API_URL + "/apphomework/parentQueryHomeworkForTeacherHistory.do";
    /** 家长-提交作业   */
    public static final String API_PTCH_SUBMIT_HOMEWORK =  HOST_API_URL + "/apphomework/parentSubmitHomework.do";
    /** 家长-查看作业详情  */
    public static final String API_PTCH_GET_THE_HOMEWORK_DETAILS =  HOST_API_URL + "/apphomework/parentQueryHomeworkDetail.do";
    /** 家长-确认阅阅读家长作业  */
    public static final String API_PTCH_SET_THE_HOMEWORK_IS_READ =  HOST_API_URL + "/apphomework/parentLookOverHomework.do";

    //  ----------------------------------------------考勤------------------------------//
    /** 教师-获取班级学生考勤信息  */
    public static final String API_ALL_GET_STUDENT_ATTENDANCE_URL =  HOST_API_URL + "/appuser/getGradeAttendINFO.do";
    /** 查询 家长 所 关联的 学生 考勤列表  */
    public static final String API_PTCH_GET_CHILD_ATTENDANCE =  HOST_API_URL + "/appattendance/appGetAttendance.do";

    //  ----------------------------------------------课程表------------------------------//
    /** 教师 - 获取当前 课程表 */
    public static final String API_ALL_GET_SCHEDULE =  HOST_API_URL + "/appschedule/findLastByloginId.do";
    /** 家长 - 获取当前 课程表*/
    public static final String API_ALL_GET_SCHEDULE_WEEK =  HOST_API_URL + "/appschedule/findScheduleByloginId.do";

    //  ----------------------------------------------上传头像------------------------------//
    /** 教师 - 上传照片*/
    public static final String API_ALL_POST_UPDATE_IMG =  HOST_API_URL + "/appuser/upImg.do";
    /** 教师 - 保存头像路径*/
    public static final String API_ALL_UPDATE_USER_HEAD =  HOST_API_URL + "/appuser/updateUserImg.do";

    //  ----------------------------------------------检查更新------------------------------//
    /** 检查更新*/
    public static final String API_ALL_CHECK_UPDATE_URL =  HOST_API_URL + "/appuser/checkSoftUpdate.do";


    //  ----------------------------------------------开启访问------------------------------//
    /** 获取系统通知*/
    public static final String API_CHAT_NEWS_INFO =  HOST_API_URL + "/appInfo/getChatNewsInfoParent.do";

    //资源中心
    /**获取资源列表*/
    public static final String	API_GET_RESLIST	=	HOST_API_URL + "/appAdv/getResList.do";
    /**资源详情*/
    public static final String	API_RESCENTERDETAILSA	=	HOST_API_URL + "/appres/getResDetails.do";
    /**获取我的收藏列表*/
    public static final String GET_ALL_COLLECTS  = HOST_API_URL+"/appcollect/getAllCollects.do";
    /**获取教材版本列表*/
    public static final String GET_SUBJECTS_RES  = HOST_API_URL+"/appres/getSubjectsRes.do";
    /**根据章节编号获取资源列表*/
    public static final String GET_RES_BY_SUBJECT  = HOST_API_URL+"/appres/getResBySubject.do";
    /**获取广告列表*/
    public static final String GET_ADV_LIST  = HOST_API_URL+"/appAdv/getAdvList.do";
    /**根据章节获取资源*/
    public static final String Get_RES_DETAIL  = HOST_API_URL+"/appres/getResBySubjectCh.do";


    //备课
    /**存储资源*/
    public static final String API_SAVERESCOLLECTION  = HOST_API_URL+"/appres/saveResCollection.do";
    /**保存点赞*/
    public static final String API_SAVERESPRAISE  = HOST_API_URL+"/appres/saveResPraise.do";
    /**查询资源是否被点赞或收藏*/
    public static final String API_GETRESISLRESCR  = HOST_API_URL+"/appres/isLresCollect.do";
    public static final String API_GETRESUPLODELRE  = HOST_API_URL+"/appres/uplodeLre.do";
    /**查询点赞信息*/
    public static final String API_GETRESPRAISEINFO  = HOST_API_URL+"/appres/getResPraiseInfo.do";
    /**
     * Counterpart of API_SAVERESCOLLECTION, with the same /appres prefix and the
     * deleteResCollection.do path.
     */
    public static final String API_DELETERESCOLLECTION  = HOST_API_URL+"/appres/deleteResCollection.do";
    /**
     * Counterpart of API_SAVERESPRAISE, with the same /appres prefix and the deleteResPraise.do
     * path.
     */
    public static final String API_DELETERESPRAISE  = HOST_API_URL+"/appres/deleteResPraise.do";
    public static final String API_PERSON_RES = HOST_API_URL + "/appres/findResByCustomerId.do";
    /**保存意见反馈*/
    public static final String	API_ALL_SUBMIT_FEEDBACK	=	HOST_API_URL + "/appuser/saveFeedback.do";
    /**获取意见反馈类型列表*/
    public static final String	API_ALL_GET_FEEDBACK_LIST	=	HOST_API_URL + "/appuser/getFeedbackType.do";


}
