/*
 * Holds what the server reports about its newest release as eight public string fields, each also
 * reachable through a matching getter and setter. Every value is kept as plain text, with no
 * parsing or validation.
 */
package com.gardenor.ptacjyp.module.setting.update.entity;

/**
 * 服务器最新版本实体类
 *
 */
public class VersionEntity {

	public String app_size;
	public String descn;
	public String downpath;
	public String editno;
	public String id;
	public String name;
	public String status;
	public String upday;

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public String getDescn() {
		return descn;
	}

	public void setDescn(String descn) {
		this.descn = descn;
	}

	public String getDownpath() {
		return downpath;
	}

	public void setDownpath(String downpath) {
		this.downpath = downpath;
	}

	public String getEditno() {
		return editno;
	}

	public void setEditno(String editno) {
		this.editno = editno;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpday() {
		return upday;
	}

	public void setUpday(String upday) {
		this.upday = upday;
	}

	/**
	 * Prints all eight fields in declaration order on one bracketed line. A field that was never
	 * set prints as null, for example "VersionEntity [app_size=null, descn=null, ...]".
	 */
	@Override
    public String toString() {
        return "VersionEntity ["
        		+ "app_size=" + app_size + ", "
        		+ "descn=" + descn + ", "
        		+ "downpath=" + downpath + ", "
        		+ "editno=" + editno + ", "
        		+ "id=" + id + ", "
        		+ "name=" + name + ", "
        		+ "status=" + status + ", "
        		+ "upday=" + upday + "]";
    }
}
