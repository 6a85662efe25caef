/*
 * Getter only; teamList stays null when the reply has no teamList key.
 */
package com.gardenor.ptacjyp.entity.jsonentity;

import com.gardenor.ptacjyp.entity.GroupEntity;

import java.util.List;

/**
 * 通讯录接口 getContacts.do 的返回：{"teamList":[群组]}
 */
public class JSContactsEntity {

	private List<GroupEntity> teamList;

	public List<GroupEntity> getTeamList() {
		return teamList;
	}
}
