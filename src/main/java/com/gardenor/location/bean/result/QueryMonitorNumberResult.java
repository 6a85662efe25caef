/*
 * Holds one public list of ContactInfo entries under the name monitor.
 */
package com.gardenor.location.bean.result;

import com.gardenor.location.bean.param.ContactInfo;

import java.util.List;

public class QueryMonitorNumberResult
{
	public List<ContactInfo> monitor;
}
