// Stand-in for xUtils 2's HttpRequest, written for this project: only its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST, unlike xUtils's longer list.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
