/*
 * Holds one stored plugin tile as a plain bean that SqliteHelper writes and reads back; every
 * value except id is text, the flags included.
 */
package cn.net.melrevik.portal.mobile.entity;

/**
 * A plugin tile stored for a user and role; size is a code such as '1_1', isNativePlugin '1' or '0'.
 */
public class Plugin {

	private int id;
	/**
	 * One pluginId may be stored many times, once per user and role: p1 under u1/r1, u1/r2 and
	 * u2/r1 makes three rows, and deletePluginById removes them all.
	 */
	private String pluginId;
	private String userId;
	private String role;
	/**
	 * updateAllPluginsVersion copies version, title, color and size onto every row that shares the
	 * pluginId, and keeps each row's own userId and role.
	 */
	private String version;
	private String data;
	private String color;
	private String icon;
	private String title;
	private String type;
	private String refresh;
	private String isPrivate;
	private String size;
	/**
	 * '1' marks a native plugin and '0' an ordinary one; the size-only queries return only '0'
	 * rows, and the native queries only '1' rows.
	 */
	private String isNativePlugin;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getIsNativePlugin() {
		return isNativePlugin;
	}

	public void setIsNativePlugin(String isNativePlugin) {
		this.isNativePlugin = isNativePlugin;
	}
}
