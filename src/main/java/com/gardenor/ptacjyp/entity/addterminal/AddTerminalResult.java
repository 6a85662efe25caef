package com.gardenor.ptacjyp.entity.addterminal;

/**
 * The card added by addterminal: its id and the id of the user's link to it.
 */
public class AddTerminalResult {

	private String terminalid;
	private String userterminalid;

	public String toString() {
		return "AddTerminalResult [terminalid=" + terminalid + ", userterminalid=" + userterminalid + "]";
	}

	public String getTerminalid() {
		return terminalid;
	}

	public String getUserterminalid() {
		return userterminalid;
	}

}
