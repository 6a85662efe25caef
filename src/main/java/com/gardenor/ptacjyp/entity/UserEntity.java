/*
 * Carries one user's profile in public String fields that the server JSON fills by key, and the
 * class is Serializable so a whole instance can be written out and read back. Every field can be
 * read directly or through its getter. Only the ad* fields, sortLetters, mLoginAccount and
 * mLoginPwd also have setters, so the rest are changed by assigning the public field.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;

/**
 * 用户信息：登录接口的 customer，通讯录群组的成员。字段名即服务器 JSON 的键。
 */
public class UserEntity implements Serializable {

	/**
	 * Fixed at 1, so data serialized earlier still reads back after fields are added; changing
	 * this value makes that earlier data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, even sex, type and isToUpdate, so flags and codes are compared as
	 * text, not as numbers or booleans.
	 */
	public String id;
	public String name;
	public String nick;
	public String mobile;
	public String phone;
	public String sex;
	public String image;
	public String simage;
	public String type;
	public String anclientid;
	public String anuserid;
	public String anwallid;
	public String anchannelid;
	public String parentId;
	public String studentid;
	public String studentName;
	public String classGradeId;
	public String classGradeName;
	public String managerAnClientId;
	public String isToUpdate;
	/**
	 * The five ad* fields have setters as well as getters, so they can be replaced after the
	 * object has been parsed.
	 */
	public String adType;
	public String adTerminalid;
	public String adUserid;
	public String adUserkey;
	public String adUserterminalid;
	public String iMEInumber;
	public String province;
	public String city;
	public String county;
	public String schoolName;
	public String stuNumber;
	public String stuGrade;
	public String stuClass;
	/**
	 * Written through setSortLetters and read from the public field, since there is no getter for
	 * it.
	 */
	public String sortLetters;
	/**
	 * The login account and password sit on the same object and have setters, so they can be set
	 * apart from what the login reply filled in.
	 */
	public String mLoginAccount;
	public String mLoginPwd;

	/** 老师的 id（通知、作业里的 appTeacher） */
	public String teacherId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getSex() {
		return sex;
	}

	public String getImage() {
		return image;
	}

	public String getSimage() {
		return simage;
	}

	public String getType() {
		return type;
	}

	public String getAnclientid() {
		return anclientid;
	}

	public String getAnuserid() {
		return anuserid;
	}

	public String getAnwallid() {
		return anwallid;
	}

	public String getAnchannelid() {
		return anchannelid;
	}

	public String getParentId() {
		return parentId;
	}

	public String getStudentid() {
		return studentid;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassGradeId() {
		return classGradeId;
	}

	public String getClassGradeName() {
		return classGradeName;
	}

	public String getManagerAnClientId() {
		return managerAnClientId;
	}

	public String getIsToUpdate() {
		return isToUpdate;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdTerminalid() {
		return adTerminalid;
	}

	public void setAdTerminalid(String adTerminalid) {
		this.adTerminalid = adTerminalid;
	}

	public String getAdUserid() {
		return adUserid;
	}

	public void setAdUserid(String adUserid) {
		this.adUserid = adUserid;
	}

	public String getAdUserkey() {
		return adUserkey;
	}

	public void setAdUserkey(String adUserkey) {
		this.adUserkey = adUserkey;
	}

	public String getAdUserterminalid() {
		return adUserterminalid;
	}

	public void setAdUserterminalid(String adUserterminalid) {
		this.adUserterminalid = adUserterminalid;
	}

	public String getiMEInumber() {
		return iMEInumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getStuNumber() {
		return stuNumber;
	}

	public String getStuGrade() {
		return stuGrade;
	}

	public String getStuClass() {
		return stuClass;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getmLoginAccount() {
		return mLoginAccount;
	}

	public void setmLoginAccount(String mLoginAccount) {
		this.mLoginAccount = mLoginAccount;
	}

	public String getmLoginPwd() {
		return mLoginPwd;
	}

	public void setmLoginPwd(String mLoginPwd) {
		this.mLoginPwd = mLoginPwd;
	}

	public String getTeacherId() {
		return teacherId;
	}
}
