package com.gardenor.ptacjyp.entity.sos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of querysos ({code, desc, result: {sos: [...]}}) and of querymonitornumber (result:
 * {monitor: [...]}), read the same way.
 */
public class SosNumberEntity {

	private int code;
	private String desc;
	private SosResult result;

	public String toString() {
		return "SosNumberEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public SosResult getResult() {
		return result;
	}

	public static class SosResult {

		@SerializedName(value = "sos", alternate = { "monitor" })
		private List<SosBean> sos;

		public String toString() {
			return "SosResult [sos=" + sos + "]";
		}

		public List<SosBean> getSos() {
			return sos;
		}
	}

}
