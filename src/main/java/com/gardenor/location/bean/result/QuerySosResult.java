/*
 * Holds one public list of ContactInfo entries under the name sos.
 */
package com.gardenor.location.bean.result;

import com.gardenor.location.bean.param.ContactInfo;

import java.util.List;

public class QuerySosResult
{
	public List<ContactInfo> sos;
}
