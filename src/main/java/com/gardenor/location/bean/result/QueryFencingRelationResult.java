/*
 * Pairs one terminal id with one fence id, both stored as strings.
 */
package com.gardenor.location.bean.result;

public class QueryFencingRelationResult
{
	public String terminalId;
	public String fencingid;
}
