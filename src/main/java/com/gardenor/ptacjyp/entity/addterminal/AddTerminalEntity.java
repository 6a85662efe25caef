package com.gardenor.ptacjyp.entity.addterminal;

/**
 * Reply of addterminal: the code and the card added.
 */
public class AddTerminalEntity {

	private int code;
	private String desc;
	private AddTerminalResult result;

	public String toString() {
		return "AddTerminalEntity [code=" + code + ", desc=" + desc + ", result=" + result + "]";
	}

	public int getCode() {
		return code;
	}

	public AddTerminalResult getResult() {
		return result;
	}

}
