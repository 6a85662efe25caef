/*
 * Holds only an int code, with no other fields or behavior.
 */
package com.gardenor.location.bean.result;

public class Result
{
	public int code;
}
