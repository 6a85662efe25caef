/*
 * Holds one contact-list entry, stored through dhroid's annotations in the table "im_contacter",
 * with public fields that also have getters and setters. compareTo orders entries by sortLetters:
 * "群" comes first, "#" comes last, and any other letters are compared as plain strings. equals and
 * hashCode read only userid, so two entries for the same user count as equal even if their names,
 * groups or types differ. toString prints every instance field.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * 通讯录实体类
 */

@SuppressWarnings("serial")
@Entity(table = "im_contacter")
public class ContacterEntity implements Serializable,
		Comparable<ContacterEntity> {

	@NoColumn
	public static final long serialVersionUID = 1L;
	
	/**
	 * The primary key is a boxed Long, so it reads null until it is set, unlike the String columns
	 * below that start as "".
	 */
	@Column(pk = true)
	public Long id;
	

	/**
	 * 用户id
	 */
	@Column(name = "userid")
	public String userid;
	
	/**
	 * 当前登录账户
	 */
	@Column(name = "currentAnClienId")
	public String currentAnClienId;
	
	/**
	 * 用户名
	 */
	@Column(name = "contacterName")
	public String contacterName = "";
	
	/**
	 * 手机号码
	 */
	@Column(name = "mobile")
	public String mobile = "";
	/**
	 * 用户头像
	 */
	@Column(name = "image")
	public String image = "";
	
	/**
	 * 会话
	 */
	@Column(name = "anclientid")
	public String anclientid = "";
	
	
	/**
	 * 自己
	 */
	@Column(name = "anuserid")
	public String anuserid = "";
	/**
	 * 群id
	 */
	@Column(name = "groupid")
	public String groupid = "";
	/**
	 * 是否为群聊
	 */
	@Column(name = "isGroup")
	public boolean isGroup;
	
	/**
	 * 是否为作业成绩反馈
	 */
	@Column(name = "isHomeWork")
	public boolean isHomeWork;
	
	/**
	 * 显示数据拼音的首字母
	 */
	@Column(name = "sortLetters")
	public String sortLetters = "";
	
	/**
	 * 群成员数量
	 */
	@Column(name = "countUserNumber")
	public String countUserNumber = "";
	
	/**
	 * 家长id
	 */
	@Column(name = "parentId")
	public String parentId = "";
	
	/**
	 * 老师id
	 */
	@Column(name = "teacherId")
	public String teacherId = "";
	
	/**
	 * 通讯录类型
	 */
	@Column(name = "type")
	public String type = "";
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public String getCurrentAnClienId() {
		return currentAnClienId;
	}

	public void setCurrentAnClienId(String currentAnClienId) {
		this.currentAnClienId = currentAnClienId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContacterName() {
		return contacterName;
	}

	public void setContacterName(String contacterName) {
		this.contacterName = contacterName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAnclientid() {
		return anclientid;
	}

	public void setAnclientid(String anclientid) {
		this.anclientid = anclientid;
	}

	public String getAnuserid() {
		return anuserid;
	}

	public void setAnuserid(String anuserid) {
		this.anuserid = anuserid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * The boolean accessors drop the "is" from the field name, so the pairs are isGroup/setGroup
	 * and isHomeWork/setHomeWork.
	 */
	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	
	public boolean isHomeWork() {
		return isHomeWork;
	}

	public void setHomeWork(boolean isHomeWork) {
		this.isHomeWork = isHomeWork;
	}
	

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	

	public String getCountUserNumber() {
		return countUserNumber;
	}

	public void setCountUserNumber(String countUserNumber) {
		this.countUserNumber = countUserNumber;
	}

	/**
	 * 根据首字母排序
	 */
	@Override
	public int compareTo(ContacterEntity another) {
		// Both sortLetters must be non-null. The "" default covers new objects, but
		// setSortLetters(null) makes this line throw NullPointerException. Equal letters return 0
		// before the special cases, so two "群" entries tie.
		if (this.getSortLetters().equals(another.getSortLetters())) {
			return 0;
		} else if (this.getSortLetters().equals("群")
				|| another.getSortLetters().equals("#")) {
			// Returns -1 when this entry is "群" or the other is "#". For example, "群" against "A"
			// gives -1, and "A" against "#" gives -1.
			return -1;
		} else if (this.getSortLetters().equals("#")
				|| another.getSortLetters().equals("群")) {
			// This is the mirror case, so "#" against "B" gives 1 and "B" against "群" gives 1.
			return 1;
		}

		// Other letters are ordered by String.compareTo on UTF-16 code units, so "A" against "C"
		// gives -2.
		return this.getSortLetters().compareTo(another.getSortLetters());
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a cast.
		if (!(o instanceof ContacterEntity))
			return false;

		ContacterEntity info = (ContacterEntity) o;
		// Only userid decides equality, and two entries whose userid is null are equal.
		return info.userid == null ? this.userid == null
				: info.userid.equals(this.userid);
	}

	@Override
	public int hashCode() {
		// With a null userid the result is 17 * 0 + 37 = 37. Every such entry lands in the same
		// hash bucket.
		int hash = 37;
		// A null userid hashes as 0. Equal userids give equal hashes, which matches equals.
		hash = 17 * (userid == null ? 0 : userid.hashCode()) + hash;
		return hash;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as "null" and booleans as true or false.
		return "ContacterEntity [id=" + id + ", userid=" + userid
				+ ", currentAnClienId=" + currentAnClienId + ", contacterName="
				+ contacterName + ", mobile=" + mobile + ", image=" + image
				+ ", anclientid=" + anclientid + ", anuserid=" + anuserid
				+ ", groupid=" + groupid + ", isGroup=" + isGroup
				+ ", isHomeWork=" + isHomeWork + ", sortLetters=" + sortLetters
				+ ", countUserNumber=" + countUserNumber + ", parentId="
				+ parentId + ", teacherId=" + teacherId + ", type=" + type
				+ "]";
	}
	
}
