/*
 * User record whose identity is its phone number alone: equals and hashCode both read only phone,
 * so name, relation and the flag fields never affect equality.
 */
package com.gardenor.location.bean.result;

/**
 * 用户实体
 * 
 */
public class User {
	/** 手机绑定的useID */
	public String phoneid;
	/** 手机号 */
	public String phone = "";
	/** 姓名/昵称 */
	public String name;
	/** 是否亲情号 0：否，1：是：-1：未知 */
	public int isFamily = -1;
	/** 是否紧急号 0：否，1：是：-1：未知 */
	public int isSos = -1;
	/** 是否SOS监护人 0：否，1：是：-1：未知 */
	public int isMonitor = -1;
	
	/**
	 * 根据手机号计算哈希值
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Must stay in step with equals, so two users with the same phone but different names
		// compare equal and hash alike.
		result = prime * result + ((phone == null) ? 0 : phone.hashCode());
		return result;
	}

	/**
	 * 根据手机号判断两个用户是否相等
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (phone == null) {
			if (other.phone != null)
				return false;
		} else if (!phone.equals(other.phone))
			return false;
		return true;
	}
	
	/**与之对应的关系*/
	public String relation;
}
