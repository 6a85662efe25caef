/*
 * Pairs an owner flag with a phone name and number, reusing WhitePhone.
 */
package com.gardenor.location.bean.result;

public class QueryWatcherListResult
{
	public int isowner; //0不是，1是
	public QueryWhiteListResult.WhitePhone phone;
}
