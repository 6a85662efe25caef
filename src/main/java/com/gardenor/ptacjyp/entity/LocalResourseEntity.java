/*
 * Describes one file in the local resource list. Type, name and size text are fixed at
 * construction. The removable flag starts false and is the only field with a setter.
 */
package com.gardenor.ptacjyp.entity;

/**
 * 本地资源（下载目录中的文件）
 */
public class LocalResourseEntity {
	/** 文件类型（后缀） */
	private String incon;
	/** 文件名 */
	private String fileName;
	/** 文件大小 */
	private String fileSize;
	/** 是否可删除 */
	private boolean canRemove;

	public LocalResourseEntity(String incon, String fileName, String fileSize) {
		this.incon = incon;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getIncon() {
		return incon;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}
}
