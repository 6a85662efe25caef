/*
 * Holds the list of feedback type names, exposed both as a public field and through a getter.
 */
package com.gardenor.ptacjyp.entity;

import java.util.List;

/**
 * 意见反馈类型
 */
public class FeedbackEntity {
	public List<String> typeName;

	public List<String> getTypeName() {
		return typeName;
	}
}
