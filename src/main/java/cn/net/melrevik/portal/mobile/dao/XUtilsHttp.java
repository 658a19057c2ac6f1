/*
 * Sends the app's HTTP requests and file downloads through one shared client that carries stored
 * cookies, a certificate setup and an 8-second timeout. getInstance builds the single instance
 * from the first context it gets, and the constructor wires up the download manager, cookie store
 * and certificates. get and post put the fixed base address in front of a relative path and hand
 * the callback to the client. download builds the same kind of address, appends the signed-in
 * user's token when there is one, and queues the job with the download manager.
 */
package cn.net.melrevik.portal.mobile.dao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.net.melrevik.portal.mobile.activity.YLApplication;
import cn.net.melrevik.portal.mobile.download.DownloadManager;
import cn.net.melrevik.portal.mobile.download.DownloadService;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.impl.cookie.BasicClientCookie;

public class XUtilsHttp {
	private Context context;
	private static XUtilsHttp instance = null;
	private HttpUtils httpUtil;
	private DownloadManager downloadManager;
	private PreferencesCookieStore preferencesCookieStore;
	private YLApplication application;
	public HttpUtils getHttpUtil() {
		return httpUtil;
	}
	/**
	 * Only the first call's context builds the instance; later calls ignore their argument and
	 * return that same object.
	 */
	public static XUtilsHttp getInstance(Context context) {
		if(instance == null){
			instance = new XUtilsHttp(context);
		}
		return instance;
	}
	
	@SuppressWarnings("unused")
	public XUtilsHttp(Context context){
		this.context = context;
		// The context must be an Activity, or this cast throws a ClassCastException.
		this.application = (YLApplication) ((Activity) context)
				.getApplication();
		downloadManager = DownloadService
				.getDownloadManager(context);
		
		// Cookies are kept in shared preferences, and a preset cookie for the portal domain is
		// stored before any request is sent.
		preferencesCookieStore = new PreferencesCookieStore(
				context);
		BasicClientCookie cookie = new BasicClientCookie(
				"menhu_cookie", "sichuanyl");
		cookie.setDomain("mapi.portal-vendor.example");
		cookie.setPath("/");
		
		preferencesCookieStore.addCookie(cookie);
		httpUtil = new HttpUtils();

		// The PEM text below is turned into a byte stream and given to XUtils together with the
		// client certificate.
		Certificate trustCertificate = new Certificate();
		String trustCertificatePem="-----BEGIN CERTIFICATE-----\n"
				+ "MIIG5TCCBc2gAwIBAgIQDdCFs1wvyOp3aWBGQPfCcDANBgkqhkiG9w0BAQsFADB+MQswCQYDVQQG\n"
				+ "EwJVUzEdMBsGA1UEChMUU3ltYW50ZWMgQ29ycG9yYXRpb24xHzAdBgNVBAsTFlN5bWFudGVjIFRy\n"
				+ "dXN0IE5ldHdvcmsxLzAtBgNVBAMTJlN5bWFudGVjIENsYXNzIDMgU2VjdXJlIFNlcnZlciBDQSAt\n"
				+ "IEc0MB4XDTE3MDMwOTAwMDAwMFoXDTIwMDMwODIzNTk1OVowgYQxCzAJBgNVBAYTAkNOMQ4wDAYD\n"
				+ "VQQIDAVHYW5zdTEQMA4GA1UEBwwHTGFuemhvdTEpMCcGA1UECgwgTGFuemhvdSBVbml2ZXJzaXR5\n"
				+ "IG9mIFRlY2hub2xvZ3kxFTATBgNVBAsMDOS/oeaBr+S4reW/gzERMA8GA1UEAwwIbS5sdXQuY24w\n"
				+ "ggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQD7thE+4ttkNG2zsHM2QqXhbsYvtXiFZT31\n"
				+ "oMNMlG8mkaVPD1gkatqN810e+aLTh3dzghI6jpwjFGEFMl0ryaUz5wDaF5DDLO6u6L91hYlZAwVA\n"
				+ "6low7AyH2TYdtHnWrjyPSy3tZUI8xxAQ7zsedsG7ZSfaYeX1+nQepyEwwbQ7UweLWRjyIgGVn25p\n"
				+ "BSgoIB6NJLa6BggtNc0H12FbC+w+oBRrJuyDblY0n7mLPIc0oGdRv6jCyhPcCIDCEl8hnTYX9nx8\n"
				+ "N+a4XrFslynoz/pDjeN/GqwxlyNje0sO/i63L7+fxn5iLqgisnjGg0ebL31v5qMrRVNjEzk3rBFt\n"
				+ "owoTAgMBAAGjggNWMIIDUjATBgNVHREEDDAKgghtLmx1dC5jbjAJBgNVHRMEAjAAMA4GA1UdDwEB\n"
				+ "/wQEAwIFoDArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vc3Muc3ltY2IuY29tL3NzLmNybDBhBgNV\n"
				+ "HSAEWjBYMFYGBmeBDAECAjBMMCMGCCsGAQUFBwIBFhdodHRwczovL2Quc3ltY2IuY29tL2NwczAl\n"
				+ "BggrBgEFBQcCAjAZDBdodHRwczovL2Quc3ltY2IuY29tL3JwYTAdBgNVHSUEFjAUBggrBgEFBQcD\n"
				+ "AQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAUX2DPYZBV34RDFIpgKrL1evRDGO8wVwYIKwYBBQUHAQEE\n"
				+ "SzBJMB8GCCsGAQUFBzABhhNodHRwOi8vc3Muc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8v\n"
				+ "c3Muc3ltY2IuY29tL3NzLmNydDCCAfUGCisGAQQB1nkCBAIEggHlBIIB4QHfAHUA3esdK3oNT6Yg\n"
				+ "i4GtgWhwfi6OnQHVXIiNPRHEzbbsvswAAAFasHRiiwAABAMARjBEAiAnVvMTcclpb7YZytDHRy1j\n"
				+ "v7405eG4buNBSKaiAj4AlQIgEJK1LJeVi42JSZhKd/efvqSYTibosf00rOG2OMXP968AdgCkuQmQ\n"
				+ "tBhYFIe7E6LMZ3AKPDWYBPkb37jjd80OyA3cEAAAAVqwdGLMAAAEAwBHMEUCIAhvuYhSjPTCK/tr\n"
				+ "WpmWn/9SpkSyvXWfE0kwMzJgjZwxAiEAvK5fciMTiWWxrQgKBASu717jNVXcobhXR11viOM/+uUA\n"
				+ "dQDuS723dc5guuFCaR+r4Z5mow9+X7By2IMAxHuJeqj9ywAAAVqwdGSOAAAEAwBGMEQCIEqXwteg\n"
				+ "vRJTpEZSvZsI8+gk7+y0UYvgJvgJGrYzERg/AiB4BnQxCQk6wlKGzHoT6PauEF6EgoY4IU4jzyln\n"
				+ "RBZJCwB3ALx44d/F9jxoRkkzTaEPoV8JeWkgCcCBtPP2kX8+2bilAAABWrB0Y4MAAAQDAEgwRgIh\n"
				+ "AIXu6U/FlJ3NmtYyAPVkE0zaJhT7MQG+VBb3zOloBoQyAiEA2WbTichWWHNPYVX63K95LQ2zhMTR\n"
				+ "CKLNK9EwddZ+2TAwDQYJKoZIhvcNAQELBQADggEBAKwNPlW1Z/MxPdCPwBFHTGwndO5g5X9WjDy+\n"
				+ "M9RyQjn3P3gBp0dsKIQCmKxRZaWdIeWYlFbcPNnSF7bSFQUVS2Tad5p+g4P8eBVm0JL/l38v+W6A\n"
				+ "YJV9HBeVae0jbFtikwUY0wDHbwE7S15Q5fcasCcb35u6vJzGdoAUvC9hFqXzRGDOpDhJ6MVw51Eu\n"
				+ "KBaNr8zm3codEJETONdgwJYaPBk+jq/Nd2G2Su+t6Onolf9KESqv/gLJdqOTDgLxmaigSyQjve+B\n"
				+ "X0lJwmxOAz7nASs0EV94fL99tN93T3W3NyBRFoTJli8p7CgsJ1s5JA1S5NtCv6AaIvz5GgwMOEZcdaY=\n"
				+ "-----END CERTIFICATE-----";
		
		// The PEM text becomes a byte stream. If the text were blank, getStringStream would return
		// null and trustCertificate would hold no stream.
		trustCertificate.setCipherStream(getStringStream(trustCertificatePem));
		trustCertificate.setPassword("<cert-password>");
		/**
		 * 客户端证书（p12），此处作为 TrustKeyStore 使用，需要提供证书密码
		 */
		Certificate clientCertificate = new Certificate();
		try {
			clientCertificate.setCipherStream(context.getAssets().open("android_client_mobule.p12"));
			clientCertificate.setPassword("<keystore-password>");
		} catch (IOException e) {
			e.printStackTrace();
			// If the asset can't be opened, XUtils is built with a null client certificate and no
			// client side is supplied.
			clientCertificate = null;
		}
		XUtils xUtils = new XUtils(httpUtil, trustCertificate,clientCertificate);
		// The client that XUtils returns takes the place of the plain HttpUtils, so the timeout
		// and cookie store are set after the swap, on the object that requests actually use.
		httpUtil = xUtils.getHttpUtils();
		// Timeout in milliseconds, so 8000 is 8 seconds.
		httpUtil.configTimeout(8000);
		httpUtil.configCookieStore(preferencesCookieStore);
	}

	/**
	 * Returns null for null or whitespace-only text. Otherwise it returns the bytes of the text in
	 * the platform's default charset.
	 */
	public static InputStream getStringStream(String sInputString) {
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                return new ByteArrayInputStream(sInputString.getBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
	
	public void get(String url, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(url),
				responseHandler);
	}

	public void get(String url, RequestParams params,
			RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(url), params,
				responseHandler);
	}

	public void post(String url, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url),
				responseHandler);
	}

	public void post(String url, RequestParams params,
			RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url), params,
				responseHandler);
	}

	/**
	 * Joins by plain concatenation, so a path given with a leading slash produces a double slash
	 * after the host.
	 */
	public String getAbsoluteUrl(String relativeUrl) {
		return "https://m.campus.example/" + relativeUrl;
	}

	public void download(RequestCallBack<File> responseHandler,
			final String target, final String filename, String urlsuffix) {
		String urlTmp = getAbsoluteUrl(urlsuffix);
		String tokenStr;
		// The token is joined with "&" when the address already has a query and with "?" when it
		// has none. For example, "file/get?id=3" ends in "&c_s_t=" plus the token. When no user is
		// signed in, nothing is added.
		if (urlTmp.contains("?")) {
			if (application.getUser_2() == null) {
				tokenStr = "";
			} else {
				tokenStr = "&c_s_t="
						+ application.getUser_2().getToken();
			}

		} else {
			if (application.getUser_2() == null) {
				tokenStr = "";
			} else {
				tokenStr = "?c_s_t="
						+ application.getUser_2().getToken();
			}

		}
		// Only the address without the token is logged.
		Log.d("download url: ", urlTmp);
		try {
			// The two true flags and the callback go straight to the download manager. A database
			// error while saving the job is passed back through the callback's onFailure, so the
			// caller still gets a result.
			downloadManager.addNewDownload(urlTmp + tokenStr, filename, target,
					true, true, responseHandler);
		} catch (DbException e) {
			e.printStackTrace();
			responseHandler.onFailure(e, e.getMessage());
		}
	}

	public  void doWithHttpFailure(int statusCode){
		// Every status code reaches the default branch, so the call has no effect.
		switch(statusCode){
		default:
			return;
		}
	}
	
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public void setDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

}
