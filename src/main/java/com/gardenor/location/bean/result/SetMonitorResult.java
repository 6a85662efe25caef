/*
 * Holds only an int state, with no other fields or behavior.
 */
package com.gardenor.location.bean.result;

public class SetMonitorResult
{
	public int state;
}
