/*
 * Has a getter only, so teamList is whatever the parser set, and null if the key is absent.
 */
package com.gardenor.ptacjyp.entity.home;

import com.gardenor.ptacjyp.entity.ResourseEntity;

import java.util.List;

/**
 * 首页热门资源接口 getRecommendRes.do 的返回：{"teamList":[资源]}
 */
public class HomeResourceBean {

	private List<ResourseEntity> teamList;

	public List<ResourseEntity> getTeamList() {
		return teamList;
	}
}
