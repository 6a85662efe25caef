package com.gardenor.ptacjyp.entity.position;

import java.util.List;

/**
 * Reply of the location command: the code and the card's current positions.
 */
public class PositionEntity {

	private int code;
	private String desc;
	private List<ResultEntity> result;

	public String toString() {
		return "PositionEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public List<ResultEntity> getResult() {
		return result;
	}

}
