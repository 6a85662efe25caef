/*
 * Plain mutable holder for one contact's index, name, number and list flag.
 */
package com.gardenor.location.bean.param;

/**
 * 联系人信息
 */
public class ContactInfo {
	public int idx;
	public String phonename;
	public String phonenumber;
	//是否已经加入关爱或者白名单
	public boolean isInWhiteOrCare;
}
