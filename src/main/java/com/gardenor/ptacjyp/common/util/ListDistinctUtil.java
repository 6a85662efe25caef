/*
 * Removes repeated elements from a list in place, keeping the first occurrence of each in its
 * original order.
 */
package com.gardenor.ptacjyp.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表去重
 */
public class ListDistinctUtil {

	/**
	 * 按顺序遍历, 去掉与前面元素 equals 的元素, 在原列表上修改
	 */
	public static <T> void removeDuplicateForTraversal(List<T> list) {
		List<T> distinct = new ArrayList<T>();
		for (T t : list) {
			// contains compares with equals and scans the whole list, so the pass is quadratic in
			// the list size.
			if (!distinct.contains(t)) {
				distinct.add(t);
			}
		}
		list.clear();
		list.addAll(distinct);
	}
}
