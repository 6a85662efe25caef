/*
 * Holds a single step count as an int, with no behavior.
 */
package com.gardenor.location.bean.result;

public class QueryStepCountResult
{
	public int stepcount;
}
