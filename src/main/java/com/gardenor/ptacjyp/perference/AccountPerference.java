/*
 * Holds the signed-in user's account and profile details, IM-related identifiers, badge counts for
 * menus and bottom tabs, and several settings flags as public mutable fields on a Perference
 * subclass that is also Serializable. String fields start as empty strings, and numeric and
 * boolean fields start at 0 and false, so a fresh instance has isLoginSuccess false and no stored
 * data. toString renders every instance field as name=value pairs.
 */
package com.gardenor.ptacjyp.perference;

import java.io.Serializable;

import net.duohuo.dhroid.util.Perference;

public class AccountPerference extends Perference implements Serializable {

	/**
	 * Fixed so that serialized instances still deserialize after compatible field changes;
	 * changing the number makes previously serialized data unreadable.
	 */
	private static final long serialVersionUID = -3325900144707903766L;

	public boolean isLoginSuccess;// 是否登录成功

	/**
	 * Like every other String field here, starts as the empty string rather than null, so callers
	 * can call equals or length on it before any value is assigned.
	 */
	public String id="";

	public String username="";

	public String userNick="";

	// 学生ID
	public String studentId="";

	// 家长ID
	public String parentid="";

	/**
	 * Kept as a plain String field, and it appears in the toString output like the rest.
	 */
	public String password="";

	public String anclientid="";

	public String anuserid="";

	public String channelid="";

	public String anwallid="";
	// 头像
	public String image="";
	// 头像小图
	public String simage="";
	// 性别
	public String sex="";
	// 手机
	public String phone="";
	// 电话
	public String moblie="";
	// 绑定班级年级ID
	public String classGradeId="";
	// 绑定班级年级名称
	public String classGradeName="";

	/**
	 * 消息数和公告数标签
	 */
	public int markMenuCount;
	/**
	 * 消息中心消息数
	 */
	public int markMenuMyMsg;
	/**
	 * 个人设置消息数
	 */
	public int markMenuMySetting;
	/**
	 * 首页
	 */
	public int markBottomTabHome;
	/**
	 * 互动
	 */
	public int markBottomTabIm;
	/**
	 * 社区
	 */
	public int markBottomTabCircle;

	public long loginDate;

	public boolean isJustUseWifiDownload;
		
	/**
	 * 判断是否为更新数据
	 */
	public String isToUpdate="";
	/**
	 * 班主任入住im的账号
	 */
	public String managerAnClientId="";
	/**
	 * 是否为第一次登陆
	 */
	public boolean isFirstLogin;
	/**
	 * 是否为班级上课提醒
	 */
	public boolean isClassTimeMessage;
	/**
	 * 是否绑定
	 */
	public String isBinding="";
	/**
	 * 注册学生手机
	 */
	public String stuPhone = "";
	/**
	 * 注册学生手机IMEI
	 */
	public String stuIMEI = "";
	
	//微校所需参数
	/**
	 * userkey 用于调用接口获取用户信息参数
	 */
	public String userkey = "";
	/**
	 * userid 用户Id
	 */
	public String userid = "";
	/**
	 * terminalid 终端号关联的id
	 */
	public String terminalid = "";
	/**
	 * userterminalid 用户终端关联id
	 */
	public String userterminalid = "";
	/**
	 * 省级信息
	 */
	public String province = "";
	/**
	 * 市级信息
	 */
	public String city = "";
	/**
	 * 县级信息
	 */
	public String county = "";
	/**
	 * 用户所在学校信息
	 */
	public String schoolName = "";
	/**
	 * 用户姓名
	 */
	public String stuName = "";
	/**
	 * 用户绑定的年级
	 */
	public String stuGrade = "";
	/**
	 * 用户绑定的班级
	 */
	public String stuClass = "";
	
	/**
	 * GPS上次上传的时间
	 */
	public String uploadTime = "";
	


	/**
	 * Order differs slightly from declaration order, with isFirstLogin before managerAnClientId; a
	 * field added to the class shows up here only if it is also added to this concatenation.
	 */
	@Override
	public String toString() {
		return "AccountPerference [isLoginSuccess=" + isLoginSuccess
				+ ", id=" + id + ", username=" + username
				+ ", userNick=" + userNick + ", studentId=" + studentId
				+ ", parentid=" + parentid + ", password=" + password
				+ ", anclientid=" + anclientid + ", anuserid=" + anuserid
				+ ", channelid=" + channelid + ", anwallid=" + anwallid
				+ ", image=" + image + ", simage=" + simage + ", sex=" + sex
				+ ", phone=" + phone + ", moblie=" + moblie
				+ ", classGradeId=" + classGradeId + ", classGradeName="
				+ classGradeName + ", markMenuCount=" + markMenuCount
				+ ", markMenuMyMsg=" + markMenuMyMsg + ", markMenuMySetting="
				+ markMenuMySetting + ", markBottomTabHome=" + markBottomTabHome
				+ ", markBottomTabIm=" + markBottomTabIm
				+ ", markBottomTabCircle=" + markBottomTabCircle
				+ ", loginDate=" + loginDate + ", isJustUseWifiDownload="
				+ isJustUseWifiDownload + ", isToUpdate=" + isToUpdate
				+ ", isFirstLogin=" + isFirstLogin + ", managerAnClientId="
				+ managerAnClientId + ", isClassTimeMessage="
				+ isClassTimeMessage + ", isBinding=" + isBinding
				+ ", stuPhone=" + stuPhone + ", stuIMEI=" + stuIMEI
				+ ", userkey=" + userkey + ", userid=" + userid
				+ ", terminalid=" + terminalid + ", userterminalid="
				+ userterminalid + ", province=" + province + ", city=" + city
				+ ", county=" + county + ", schoolName=" + schoolName
				+ ", stuName=" + stuName + ", stuGrade=" + stuGrade
				+ ", stuClass=" + stuClass + ", uploadTime=" + uploadTime
				+ "]";
	}
	
}
