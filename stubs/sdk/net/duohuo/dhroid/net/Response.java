// Stand-in for dhroid's net.Response: the body of a DhNet answer.
package net.duohuo.dhroid.net;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	/** the raw body; null when the request failed */
	public String result;

	private final boolean mCache;

	public Response(String result, boolean cache) {
		this.result = result;
		this.mCache = cache;
	}

	public String plain() {
		return result;
	}

	/** The body as a JSON object; null when it is not one. */
	public JSONObject jSON() {
		if (result == null) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	/** True when this answer came from the cache, not the network. */
	public boolean isCache() {
		return mCache;
	}
}
