/*
 * Plain holder for one public list of strings, terminaluserlist, with no behavior.
 */
package com.gardenor.location.bean.result;

import java.util.List;

public class GetAllUserTerminalResult
{
	public List<String> terminaluserlist;
}
