/*
 * Holds one app-list entry whose fields are all strings with getters but no setters, so size and
 * the like count arrive as text and must be parsed before any arithmetic.
 */
package com.gardenor.ptacjyp.entity;

/**
 * 应用列表的一项：名称、公司、简介、大小（M）、点赞人数
 */
public class SoftwareEntity {

	private String name;

	private String companyName;

	private String introduction;

	private String size;

	private String rightCount;

	public String getName() {
		return name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getSize() {
		return size;
	}

	public String getRightCount() {
		return rightCount;
	}
}
