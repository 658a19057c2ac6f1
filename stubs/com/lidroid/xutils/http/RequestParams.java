// Stand-in for xUtils 2's RequestParams, written for this project.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Named values of a request: a GET sends them in the query string, a POST as a form body.
 */
public class RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParameter(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getParams() {
		return params;
	}
}
