/*
 * Records one plugin's download progress. SqliteHelper keeps a separate record under each flag:
 * getPluginDownloadInfo1 reads the 'no' record and getPluginDownloadInfo2 the 'yes' one, so
 * updating one leaves the other as it was.
 */
package cn.net.melrevik.portal.mobile.entity;

/**
 * A plugin download's progress, flagged 'yes' when it runs in the plugin update screen, else 'no'.
 */
public class PluginDownloadInfo {

	private int id;
	private String pluginId;
	private String isInPluginUpdateActivity;
	private int progress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getIsInPluginUpdateActivity() {
		return isInPluginUpdateActivity;
	}

	public void setIsInPluginUpdateActivity(String isInPluginUpdateActivity) {
		this.isInPluginUpdateActivity = isInPluginUpdateActivity;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
