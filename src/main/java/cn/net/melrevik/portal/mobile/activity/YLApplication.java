/*
 * Gives app-wide access to the stored user by opening a new SqliteHelper on every call, so it
 * always reads the current table and caches no user.
 */
package cn.net.melrevik.portal.mobile.activity;

import android.app.Application;

import cn.net.melrevik.portal.mobile.dao.SqliteHelper;
import cn.net.melrevik.portal.mobile.entity.User;

/**
 * The application: gives the logged-in user stored in the local database.
 */
public class YLApplication extends Application {

	/**
	 * Returns the stored user, or null when none is stored.
	 */
	public User getUser_2() {
		return new SqliteHelper(this).getUser();
	}
}
