/*
 * One downloaded resource with its id, name and icon, all as strings.
 */
package com.gardenor.ptacjyp.module.person.info.entity;

/**
 * 联系人下载过的资源
 */
public class ResEntity {
	public String id;
	public String name;
	public String icon;
}
