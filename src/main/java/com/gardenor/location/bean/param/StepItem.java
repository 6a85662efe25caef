/*
 * Plain mutable holder of an index, a time string and a step count, with no behavior of its own.
 */
package com.gardenor.location.bean.param;

public class StepItem {

	public int index;
	public String time;
	public int stepcount;
}
