package com.gardenor.ptacjyp.entity.historylocation;

import java.util.List;

/**
 * Reply of the locus command: the code and the track's points, oldest first.
 */
public class HistoryLocationEntity {

	private int code;
	private String desc;
	private List<ResultEntity> result;

	public String toString() {
		return "HistoryLocationEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public List<ResultEntity> getResult() {
		return result;
	}

}
