// Stand-in for xUtils 2's HttpUtils, written for this project: hands the HTTP work on to Apache
// HttpClient.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests off the main thread and hands each result to its callback on the main thread.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private SSLSocketFactory sslSocketFactory;
	private CookieStore cookieStore;
	private int timeout = 15000;

	public HttpUtils configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
	 * request.
	 */
	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUriRequest request;
		try {
			if (method == HttpMethod.POST) {
				HttpPost post = new HttpPost(url);
				if (params != null) {
					post.setEntity(new UrlEncodedFormEntity(params.getParams(), "UTF-8"));
				}
				request = post;
			} else {
				if (params != null) {
					url += (url.contains("?") ? "&" : "?")
							+ URLEncodedUtils.format(params.getParams(), "UTF-8");
				}
				request = new HttpGet(url);
			}
		} catch (Exception e) {
			deliver(callBack, null, e);
			return;
		}
		execute(request, null, callBack);
	}

	/**
	 * Writes the body of url to the file target; the callback gets that File.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		execute(new HttpGet(url), new File(target), callBack);
	}

	private <T> void execute(final HttpUriRequest request, final File target,
			final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Builds a new client for every request and shuts it down afterwards, whereas
				// xUtils 2's HttpUtils keeps one DefaultHttpClient for its whole life; here
				// cookies carry over between requests only through a configured cookie store.
				DefaultHttpClient client = newClient();
				try {
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						throw new HttpResponseException(status,
								response.getStatusLine().getReasonPhrase());
					}
					if (target == null) {
						deliver(callBack, (T) EntityUtils.toString(response.getEntity(), "UTF-8"), null);
					} else {
						OutputStream out = new FileOutputStream(target);
						try {
							response.getEntity().writeTo(out);
						} finally {
							out.close();
						}
						deliver(callBack, (T) target, null);
					}
				} catch (Exception e) {
					deliver(callBack, null, e);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		});
	}

	private DefaultHttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslSocketFactory != null ? sslSocketFactory
				: SSLSocketFactory.getSocketFactory(), 443));
		DefaultHttpClient client = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, registry), params);
		if (cookieStore != null) {
			client.setCookieStore(cookieStore);
		}
		return client;
	}

	private static <T> void deliver(final RequestCallBack<T> callBack, final T result,
			final Exception error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.onSuccess(result);
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
