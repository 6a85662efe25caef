package com.arrownock.social;

import org.json.JSONObject;

/**
 * Stand-in for the Arrownock SDK's social callback (com.arrownock.social.IAnSocialCallback): the
 * whole answer, {"meta":{...},"response":{...}} on success and {"meta":{"message":...}} on failure,
 * on the main looper.
 */
public interface IAnSocialCallback {

	void onSuccess(JSONObject response);

	void onFailure(JSONObject response);
}
