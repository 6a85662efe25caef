/*
 * Public-field holder for one fence entry, with the fields UpdateFencingParams sends plus
 * relationid.
 */
package com.gardenor.location.bean.result;

public class FencingListResult
{
	public String fencingid; // 电子围栏ID
	public String fencingname; // 电子围栏名称
	public String relationid; // 电子围栏关联ID
	public int fencingtype; // 围栏报警类型
	public String fencingdesc; // 围栏描述
	public int notice;
}
