/*
 * Passes every download to one HttpUtils created with the manager. That client is private and
 * never configured here, so downloads use its default SSL, cookies and timeout; DownloadService
 * hands out one shared manager.
 */
package cn.net.melrevik.portal.mobile.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Starts downloads through its own HttpUtils client.
 */
public class DownloadManager {

	private HttpUtils httpUtils = new HttpUtils();

	/**
	 * Fetches url into the file target; the callback gets that File. fileName, autoResume and
	 * autoRename are not used: each download starts anew and writes target as given.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		httpUtils.download(url, target, callback);
	}
}
