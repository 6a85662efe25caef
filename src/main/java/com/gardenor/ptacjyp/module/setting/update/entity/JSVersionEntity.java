/*
 * Update-check reply holding a message code and the version details under edition.
 */
package com.gardenor.ptacjyp.module.setting.update.entity;

/**
 * 检查更新的返回
 */
public class JSVersionEntity {
	public String msgCode;
	public VersionEntity edition;

	public VersionEntity getEdition() {
		return edition;
	}
}
