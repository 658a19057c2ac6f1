/*
 * Creates one DownloadManager on the first call and returns that same manager on every later call,
 * app-wide.
 */
package cn.net.melrevik.portal.mobile.download;

import android.content.Context;

/**
 * Holds the app's one download manager.
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}
}
