// Stand-in for xUtils 2's PreferencesCookieStore, written for this project.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A cookie store kept in SharedPreferences, one entry a cookie, so that cookies outlive the
 * process.
 */
public class PreferencesCookieStore implements CookieStore {

	private final SharedPreferences preferences;

	public PreferencesCookieStore(Context context) {
		preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
	}

	@Override
	public void addCookie(Cookie cookie) {
		if (cookie.isExpired(new Date())) {
			preferences.edit().remove(key(cookie)).commit();
		} else {
			Date expiry = cookie.getExpiryDate();
			// Only name, value, domain, path and expiry are kept, whereas xUtils serializes the
			// secure flag, version and comment too, so those are lost when cookies are read back
			// here.
			preferences.edit().putString(key(cookie), cookie.getName() + "\n" + cookie.getValue() + "\n"
					+ cookie.getDomain() + "\n" + cookie.getPath() + "\n"
					+ (expiry == null ? "" : expiry.getTime())).commit();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// Rereads the preferences on each call, with no in-memory copy as xUtils keeps.
		for (Object value : preferences.getAll().values()) {
			String[] parts = ((String) value).split("\n", -1);
			BasicClientCookie cookie = new BasicClientCookie(parts[0], parts[1]);
			cookie.setDomain(parts[2]);
			cookie.setPath(parts[3]);
			if (!parts[4].isEmpty()) {
				cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
			}
			cookies.add(cookie);
		}
		return cookies;
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean cleared = false;
		for (Cookie cookie : getCookies()) {
			if (cookie.isExpired(date)) {
				preferences.edit().remove(key(cookie)).commit();
				cleared = true;
			}
		}
		return cleared;
	}

	private static String key(Cookie cookie) {
		return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
	}

	@Override
	public void clear() {
		preferences.edit().clear().commit();
	}
}
