package com.gardenor.ptacjyp.entity.fencing;

import java.util.List;

/**
 * Reply of getfencinglist, savefencing, updatefencing and deletefencing: the code and the list
 * of fences (absent or null when the command returns no list).
 */
public class FencingEntity {

	private int code;
	private String desc;
	private List<FencingResultEntity> result;

	public String toString() {
		return "FencingEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public List<FencingResultEntity> getResult() {
		return result;
	}

}
