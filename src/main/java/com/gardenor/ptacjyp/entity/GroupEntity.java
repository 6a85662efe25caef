/*
 * Holds a group's id, name, sort letter and member list, and orders groups by sort letter with the
 * same rule as the contact entry: "群" first, "#" last, and any other letters by string comparison.
 * It has no table annotations. Java serialization also writes out the UserEntity elements of the
 * list, so those elements must be serializable too.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 群实体
 */

public class GroupEntity  implements Serializable,Comparable<GroupEntity>{
	
	private static final long serialVersionUID = 1L;
	private String groupID;
	private String groupName;
	/**
	 * This starts as null, not "", so compareTo throws NullPointerException until setSortLetters
	 * has been called on both groups being compared.
	 */
	private String sortLetters;
	private List<UserEntity> userList;
	
	
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public List<UserEntity> getUserList() {
		return userList;
	}
	/**
	 * The setter stores the given list reference itself, so later changes to that list are seen
	 * through getUserList.
	 */
	public void setUserList(List<UserEntity> userList) {
		this.userList = userList;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	
	
	@Override
	public String toString() {
		return "GroupEntity [groupID=" + groupID + ", groupName=" + groupName
				+ ", sortLetters=" + sortLetters + ", userList=" + userList
				+ "]";
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	@Override
	public int compareTo(GroupEntity another) {
		 //根据首字母排序，"群"在最前，"#"在最后
        if(this.getSortLetters().equals(another.getSortLetters())) {
            // Equal letters are checked first, so two "#" groups return 0 rather than 1.
            return 0;
        }else if(this.getSortLetters().equals("群") || another.getSortLetters().equals("#")) {   
            return -1;   
        }else if(this.getSortLetters().equals("#")|| another.getSortLetters().equals("群")){   
            return 1;   
        }else {   
            return this.getSortLetters().compareTo(another.getSortLetters());   
        }  
	}


}
