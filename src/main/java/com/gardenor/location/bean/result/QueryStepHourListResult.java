/*
 * Holds one public list of StepItem entries under the name hourlist.
 */
package com.gardenor.location.bean.result;

import com.gardenor.location.bean.param.StepItem;

import java.util.List;

public class QueryStepHourListResult
{
	public List<StepItem> hourlist;
}
