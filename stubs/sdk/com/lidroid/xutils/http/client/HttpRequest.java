// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only its method names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
