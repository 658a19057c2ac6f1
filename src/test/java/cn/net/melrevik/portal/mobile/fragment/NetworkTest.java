/*
 * Exercises the HTTPS paths end to end. A real HttpsServer built from the test PKCS12 stores
 * records every request, while XUtils configures HttpUtils clients with trust and client
 * certificates, and the XUtilsHttp wired by the started app builds portal URLs and downloads. Each
 * test starts the server, sends requests whose callbacks arrive on the main looper, and waits on
 * Result. It then checks bodies, SSL failures or the recorded request lines, and stop frees the
 * port after every test.
 */
package cn.net.melrevik.portal.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.net.melrevik.portal.mobile.dao.Certificate;
import cn.net.melrevik.portal.mobile.dao.XUtils;
import cn.net.melrevik.portal.mobile.dao.XUtilsHttp;
import cn.net.melrevik.portal.mobile.entity.User;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SSL setup, the portal client and downloads, against a local HTTPS server at m.campus.example
 * (the test hosts file points it at 127.0.0.1). Its certificate is in server.p12; the client's in
 * client.p12; both stores have the password "secret".
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private HttpsServer server;
	/**
	 * Copy-on-write because the server's handler thread appends to the list while the test thread
	 * reads it at the end.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Loads a PKCS12 file from the test resources with the shared password; it supplies the
	 * server's key store and also the client store used as the server's trust anchors.
	 */
	private static KeyStore store(String name) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("src/test/resources/" + name)) {
			store.load(in, "secret".toCharArray());
		}
		return store;
	}

	/**
	 * Reduces a store to the encoded certificate of its first alias, with no password, which
	 * XUtils takes as the one certificate to trust.
	 */
	private static Certificate certificateOf(String name) throws Exception {
		Certificate certificate = new Certificate();
		KeyStore store = store(name);
		certificate.setCipherStream(new ByteArrayInputStream(
				store.getCertificate(store.aliases().nextElement()).getEncoded()));
		return certificate;
	}

	/**
	 * Serves "body of PATH" on 127.0.0.1:443 and records "METHOD URI BODY" of each request.
	 */
	private void serve(final boolean needClientCertificate) throws Exception {
		// The server presents server.p12's key and trusts only what client.p12 holds, so when
		// client authentication is required, only a client presenting that key completes the
		// handshake.
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store("server.p12"), "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store("client.p12"));
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// Port 443 lets the https URLs carry no port, matching the port the client registers for
		// its https scheme.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				// configure is called for each connection; starting from the context's default
				// parameters keeps its protocols and ciphers and changes only client
				// authentication.
				SSLParameters sslParams = ssl.getDefaultSSLParameters();
				sslParams.setNeedClientAuth(needClientCertificate);
				params.setSSLParameters(sslParams);
			}
		});
		server.createContext("/", exchange -> {
			// A GET has an empty body, so its record ends in a space, as in "GET /files/a ".
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes()));
			// Only the path is echoed back, not the query: /files/b?id=3 answers "body of
			// /files/b".
			byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Keeps what a request handed its callback; await runs the main looper until it comes.
	 */
	static class Result<T> extends RequestCallBack<T> {
		T value;
		Exception error;

		@Override
		public void onSuccess(T result) {
			value = result;
		}

		@Override
		public void onFailure(Exception error, String msg) {
			this.error = error;
		}

		/**
		 * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round
		 * because callbacks are posted there. On timeout both fields stay null, which the tests
		 * read as "no body".
		 */
		Result<T> await() throws InterruptedException {
			for (int i = 0; i < 1000 && value == null && error == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}

	private static Result<String> get(HttpUtils httpUtils, String url) throws Exception {
		Result<String> result = new Result<String>();
		httpUtils.send(HttpMethod.GET, url, result);
		return result.await();
	}

	@Test
	public void trustStreamDecidesWhichServerIsTrusted() throws Exception {
		serve(false);
		// Trusting exactly the server's own certificate accepts the handshake and returns the
		// echoed body.
		HttpUtils trusting = new XUtils(new HttpUtils(), certificateOf("server.p12"), null).getHttpUtils();
		assertEquals("body of /a", get(trusting, "https://localhost/a").value);

		// Trusting the client certificate instead leaves the server's certificate unknown, so the
		// failure arrives as an SSLHandshakeException.
		HttpUtils other = new XUtils(new HttpUtils(), certificateOf("client.p12"), null).getHttpUtils();
		assertTrue(get(other, "https://localhost/a").error instanceof SSLHandshakeException);

		// An empty stream leaves the client's own SSL, which trusts server.p12 (surefire's argLine).
		Certificate empty = new Certificate();
		empty.setCipherStream(new ByteArrayInputStream(new byte[0]));
		HttpUtils own = new XUtils(new HttpUtils(), empty, null).getHttpUtils();
		assertEquals("body of /a", get(own, "https://localhost/a").value);
	}

	@Test
	public void clientStoreSendsTheClientCertificate() throws Exception {
		// The server now demands a client certificate.
		serve(true);
		Certificate client = new Certificate();
		// A full PKCS12 stream with its password serves as the client identity, unlike
		// certificateOf, which yields only a bare certificate.
		InputStream clientStream = new FileInputStream("src/test/resources/client.p12");
		client.setCipherStream(clientStream);
		client.setPassword("secret");
		HttpUtils withClient = new XUtils(new HttpUtils(), certificateOf("server.p12"), client).getHttpUtils();
		assertEquals("body of /b", get(withClient, "https://localhost/b").value);
		// XUtils is expected to close the client stream once it has loaded the store, so reading
		// the stream afterwards throws.
		assertThrows(IOException.class, () -> clientStream.read());

		HttpUtils trustOnly = new XUtils(new HttpUtils(), certificateOf("server.p12"), null).getHttpUtils();
		// Without a client certificate the handshake is refused and no body arrives; only the
		// missing value is checked, and the kind of error is left open.
		assertNull(get(trustOnly, "https://localhost/b").value);
	}

	@Test
	public void portalClientPinsItsCertificateThenGetsAndPosts() throws Exception {
		serve(false);
		BaseFragment fragment = StartTest.start();
		XUtilsHttp http = fragment.xUtilsHttp;
		// The started app has already put a preset cookie into PreferencesCookieStore.
		Cookie cookie = new PreferencesCookieStore(fragment.getActivity()).getCookies().get(0);
		assertEquals("menhu_cookie=sichuanyl", cookie.getName() + "=" + cookie.getValue());
		assertNull(XUtilsHttp.getStringStream(" "));

		Result<String> refused = new Result<String>();
		http.get("a", refused);
		// The portal client starts with its own pinned certificate, which is not the test
		// server's. This first request therefore fails in the handshake, even though the default
		// trust store named above would accept the server.
		assertTrue(refused.await().error instanceof SSLHandshakeException);

		// Reconfiguring the client's shared HttpUtils with server.p12 changes what later requests
		// trust. The new object is discarded; only the constructor's effect on that client
		// matters.
		new XUtils(http.getHttpUtil(), certificateOf("server.p12"), null);
		RequestParams params = new RequestParams();
		// A value containing an apostrophe shows that parameters are form-encoded: the quote
		// becomes %27 both in the GET query and in the POST body.
		params.addParameter("name", "O'Neil");
		Result<String> got = new Result<String>();
		http.get("a", params, got);
		assertEquals("body of /a", got.await().value);
		Result<String> posted = new Result<String>();
		http.post("b", params, posted);
		assertEquals("body of /b", posted.await().value);
		Result<String> plain = new Result<String>();
		http.post("c", plain);
		assertEquals("body of /c", plain.await().value);
		// The refused request never reached HTTP, so only three lines appear. They also show
		// relative paths such as "a" turned into /a at the server root, and that a POST with no
		// params sends an empty body.
		assertEquals(List.of("GET /a?name=O%27Neil ", "POST /b name=O%27Neil", "POST /c "), requests);
	}

	/**
	 * Downloads urlSuffix into target through XUtilsHttp and returns the file's text; the callback
	 * must hand back the very File that was asked for.
	 */
	private String download(BaseFragment fragment, File target, String urlSuffix) throws Exception {
		Result<File> result = new Result<File>();
		fragment.xUtilsHttp.download(result, target.getPath(), target.getName(), urlSuffix);
		assertEquals(target, result.await().value);
		return new String(Files.readAllBytes(target.toPath()));
	}

	@Test
	public void downloadCarriesTheStoredUsersToken() throws Exception {
		serve(false);
		BaseFragment fragment = StartTest.start();
		// One temp file is reused, and each download overwrites it.
		File target = File.createTempFile("download", ".bin");
		assertEquals("body of /files/a", download(fragment, target, "files/a"));

		User user = new User();
		user.setToken("tok");
		// Once a user is stored, downloads add its token as c_s_t, joined with ? or & depending on
		// whether the suffix already has a query: files/a becomes files/a?c_s_t=tok, and
		// files/b?id=3 becomes files/b?id=3&c_s_t=tok.
		fragment.sqliteHelper.insertUser(user);
		// The content is not checked here; this call exists for its recorded request line.
		download(fragment, target, "files/a");
		assertEquals("body of /files/b", download(fragment, target, "files/b?id=3"));
		assertEquals(List.of("GET /files/a ", "GET /files/a?c_s_t=tok ", "GET /files/b?id=3&c_s_t=tok "),
				requests);
	}
}
