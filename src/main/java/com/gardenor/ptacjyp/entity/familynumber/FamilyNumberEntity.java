/*
 * Parsed from the reply as nested objects. A key missing from the JSON leaves its field at the
 * default: null for desc and result, 0 for code.
 */
package com.gardenor.ptacjyp.entity.familynumber;

import java.util.List;

/**
 * Reply of queryfamily: {code, desc, result: {family: [...]}}.
 */
public class FamilyNumberEntity {

	private int code;
	private String desc;
	private FamilyResult result;

	public String toString() {
		return "FamilyNumberEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public FamilyResult getResult() {
		return result;
	}

	/**
	 * Inner level of the reply; callers need getResult() non-null before asking it for
	 * getFamily(), which can itself be null.
	 */
	public static class FamilyResult {

		private List<FamilyBean> family;

		public String toString() {
			return "FamilyResult [family=" + family + "]";
		}

		public List<FamilyBean> getFamily() {
			return family;
		}
	}

}
