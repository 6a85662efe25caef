/*
 * Fields are public and also have getters; msgCode is text, so success checks compare strings.
 */
package com.gardenor.ptacjyp.entity.jsonentity;

import com.gardenor.ptacjyp.entity.FeedbackEntity;

/**
 * 意见反馈类型的返回
 */
public class JSFeedbackEntity {
	public String msgCode;
	public FeedbackEntity feedbackType;

	public String getMsgCode() {
		return msgCode;
	}

	public FeedbackEntity getFeedbackType() {
		return feedbackType;
	}
}
