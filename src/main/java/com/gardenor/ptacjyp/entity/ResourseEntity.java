/*
 * One resource record used by the cloud, favourite and recommended lists. Every value is a string,
 * and related resources nest as a list of the same type. Being Serializable, the object is written
 * whole together with that nested list.
 */
package com.gardenor.ptacjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 资源实体类（云端资源、收藏、推荐资源）
 */
public class ResourseEntity implements Serializable {
	/**
	 * A fixed serialization version keeps earlier serialized forms readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	/** 资源id */
	public String id;
	/** 资源名称 */
	public String name;
	/** 作者 */
	public String author;
	/** 简介 */
	public String introduction;
	/** 文件大小（字节） */
	public String size;
	/** 点赞数 */
	public String rightCount;
	/** 封面（相对路径） */
	public String icon;
	/** 下载地址（相对路径） */
	public String downUrl;
	/** 相关资源 */
	public List<ResourseEntity> list;

	public ResourseEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSize() {
		return size;
	}

	/**
	 * size, rightCount and list have no setters; being public fields, they are assigned directly.
	 */
	public String getRightCount() {
		return rightCount;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public List<ResourseEntity> getList() {
		return list;
	}

	@Override
	public String toString() {
		// Introduction and the related list are left out, so printing never walks into nested
		// resources.
		return "ResourseEntity [id=" + id + ", name=" + name + ", author=" + author + ", size=" + size
				+ ", rightCount=" + rightCount + ", icon=" + icon + ", downUrl=" + downUrl + "]";
	}
}
