/*
 * Holds one public list of ContactInfo entries under the name family.
 */
package com.gardenor.location.bean.result;

import com.gardenor.location.bean.param.ContactInfo;

import java.util.List;

public class QueryFamilyResult
{
	public List<ContactInfo> family;
}
