// Stand-in for xUtils 2's RequestCallBack, written for this project.
package com.lidroid.xutils.http.callback;

/**
 * Gets the result of a request on the main thread.
 */
public abstract class RequestCallBack<T> {

	/**
	 * Gets the bare result, not xUtils's ResponseInfo wrapper.
	 */
	public abstract void onSuccess(T result);

	public abstract void onFailure(Exception error, String msg);
}
