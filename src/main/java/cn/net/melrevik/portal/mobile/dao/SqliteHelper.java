/*
 * Keeps the app's local data in one SQLite file through a FinalDb handle: the signed-in user,
 * dashboard plugins, skins and plugin download records. Each query is built as a where-string
 * whose values go through escapeSql first. Plugin rows are told apart by pluginId together with
 * userId and role. The size column holds '1_1', '2_1' or '2_2', and native plugins are rows with
 * isNativePlugin = '1' stored under userId 'admin'. Download records come in two sets, chosen by
 * isInPluginUpdateActivity being 'no' or 'yes'.
 */
package cn.net.melrevik.portal.mobile.dao;

import android.content.Context;

import cn.net.melrevik.portal.mobile.entity.Plugin;
import cn.net.melrevik.portal.mobile.entity.PluginDownloadInfo;
import cn.net.melrevik.portal.mobile.entity.Skin;
import cn.net.melrevik.portal.mobile.entity.User;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SqliteHelper {

	private String TAG = "SqliteHelper";

	private FinalDb finalDb;

	public SqliteHelper(Context context) {
		super();
		// FinalDb.create opens the named database file, or creates it, so every helper built from
		// a context works on the same stored data.
		finalDb = FinalDb.create(context, "kangsai.db");
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its literal, so O'Brien becomes O''Brien; a
		// null stays null and, once concatenated, turns into the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public void insertUser(User user) {
		finalDb.save(user);
	}

	public void deleteUser() {
		finalDb.deleteAll(User.class);
	}

	/**
	 * Returns the first row findAll gives back, or null when the table is empty.
	 */
	public User getUser() {
		List<User> userList = finalDb.findAll(User.class);
		User user = null;
		if (userList.size() > 0) {
			user = userList.get(0);
		}
		return user;
	}

	/**
	 * Removing the rows for this pluginId and userId before saving means repeated calls leave one
	 * row for the pair rather than piling up copies.
	 */
	public void insertPluginUnique(Plugin plugin) {
		deletePluginByIdAndUserId(plugin.getPluginId(), plugin.getUserId());
		finalDb.save(plugin);
	}

	public void insertPlugin(Plugin plugin) {
		finalDb.save(plugin);
	}

	/**
	 * Copies the display fields of the given plugin onto every stored row with the same pluginId,
	 * whatever user owns it. Each row's own userId and role are kept as the match. For example,
	 * "p1" stored for u1 and u2 gives two update calls, each limited to one user and role.
	 */
	public void updateAllPluginsVersion(Plugin plugin) {
		List<Plugin> pluginList = getPluginById(plugin.getPluginId());

		for (int i = 0; i < pluginList.size(); i++) {
			Plugin pluginUpdate = new Plugin();
			pluginUpdate.setVersion(plugin.getVersion());
			pluginUpdate.setData(plugin.getData());
			pluginUpdate.setColor(plugin.getColor());
			pluginUpdate.setIcon(plugin.getIcon());
			pluginUpdate.setTitle(plugin.getTitle());
			pluginUpdate.setType(plugin.getType());
			pluginUpdate.setRefresh(plugin.getRefresh());
			pluginUpdate.setIsPrivate(plugin.getIsPrivate());
			pluginUpdate.setSize(plugin.getSize());
			finalDb.update(pluginUpdate, "pluginId = '" + escapeSql(plugin.getPluginId())
					+ "' and userId = '" + escapeSql(pluginList.get(i).getUserId())
					+ "' and role = '" + escapeSql(pluginList.get(i).getRole()) + "'");
		}
	}

	/**
	 * These three return only non-native plugins of one size, ordered by pluginId.
	 */
	public List<Plugin> getPlugins1X1() {
		return finalDb
				.findAllByWhere(Plugin.class,
						"size = '1_1' and isNativePlugin = '0'", "pluginId");
	}

	public List<Plugin> getPlugins2X1() {
		return finalDb
				.findAllByWhere(Plugin.class,
						"size = '2_1' and isNativePlugin = '0'", "pluginId");
	}

	public List<Plugin> getPlugins2X2() {
		return finalDb
				.findAllByWhere(Plugin.class,
						"size = '2_2' and isNativePlugin = '0'", "pluginId");
	}

	/**
	 * Unlike the size-only queries, these do not filter on isNativePlugin, so native rows stored
	 * under the given userId come back too.
	 */
	public List<Plugin> getPlugins1X1ByUserId(String userId) {
		return finalDb.findAllByWhere(Plugin.class, "size = '1_1' and userId = '" + escapeSql(userId) + "'",
				"pluginId");
	}

	public List<Plugin> getPlugins2X1ByUserId(String userId) {
		return finalDb.findAllByWhere(Plugin.class, "size = '2_1' and userId = '" + escapeSql(userId) + "'",
				"pluginId");
	}

	public List<Plugin> getPlugins2X2ByUserId(String userId) {
		return finalDb.findAllByWhere(Plugin.class, "size = '2_2' and userId = '" + escapeSql(userId) + "'",
				"pluginId");
	}

	/**
	 * Native plugins of one size, limited to the given role and to rows stored under userId
	 * 'admin'.
	 */
	public List<Plugin> getNativePlugins1X1(String role) {
		return finalDb
				.findAllByWhere(
						Plugin.class,
						"size = '1_1' and isNativePlugin = '1' and role = '"
								+ escapeSql(role) + "'and userId = 'admin'", "pluginId");
	}

	public List<Plugin> getNativePlugins2X1(String role) {
		return finalDb
				.findAllByWhere(
						Plugin.class,
						"size = '2_1' and isNativePlugin = '1' and role = '"
								+ escapeSql(role) + "'and userId = 'admin'", "pluginId");
	}

	public List<Plugin> getNativePlugins2X2(String role) {
		return finalDb
				.findAllByWhere(
						Plugin.class,
						"size = '2_2' and isNativePlugin = '1' and role = '"
								+ escapeSql(role) + "'and userId = 'admin'", "pluginId");
	}

	public List<Plugin> getAllPlugins() {
		return finalDb.findAll(Plugin.class);
	}

	public List<Plugin> getAllPluginsByUserId(String userId) {
		return finalDb.findAllByWhere(Plugin.class, "userId = '" + escapeSql(userId) + "'", "pluginId");
	}

	/**
	 * This overload matches native rows of every role and user; the next one narrows the match to
	 * one role under 'admin'.
	 */
	public List<Plugin> getAllNativePlugins() {
		return finalDb.findAllByWhere(Plugin.class, "isNativePlugin = '1'", "pluginId");
	}

	public List<Plugin> getAllNativePlugins(String role) {
		return finalDb.findAllByWhere(Plugin.class, "isNativePlugin = '1' and role = '" + escapeSql(role)
				+ "' and userId = 'admin'", "pluginId");
	}

	public void deleteAllPlugins() {
		finalDb.deleteAll(Plugin.class);
	}

	/**
	 * Deletes the plugin for every user and role, not just one owner.
	 */
	public void deletePluginById(String pluginId) {
		finalDb.deleteByWhere(Plugin.class, "pluginId = '" + escapeSql(pluginId) + "'");
	}

	public void deletePluginByIdAndUserId(String pluginId, String userId) {
		finalDb.deleteByWhere(Plugin.class,
				"pluginId = '" + escapeSql(pluginId) + "' and userId = '" + escapeSql(userId) + "'");
	}

	/**
	 * These lookups pass no order argument, so rows come back in the order the database gives
	 * them.
	 */
	public List<Plugin> getPluginByName(String title) {
		return finalDb.findAllByWhere(Plugin.class, "title = '" + escapeSql(title) + "'");
	}

	public List<Plugin> getPluginById(String pluginId) {
		return finalDb.findAllByWhere(Plugin.class, "pluginId = '" + escapeSql(pluginId) + "'");
	}

	public List<Plugin> getPluginByUserId(String userId) {
		return finalDb.findAllByWhere(Plugin.class, "userId = '" + escapeSql(userId) + "'");
	}

	/**
	 * Returns the first match or null, so callers must handle a missing plugin.
	 */
	public Plugin getPluginByNameAndUserId(String title, String userId) {
		List<Plugin> pluginList = finalDb.findAllByWhere(Plugin.class, "title = '" + escapeSql(title)
				+ "' and userId = '" + escapeSql(userId) + "'");
		Plugin plugin = null;
		if (pluginList.size() > 0) {
			plugin = pluginList.get(0);
		}
		return plugin;
	}

	public Plugin getPluginByIdAndUserId(String pluginId, String userId) {
		List<Plugin> pluginList = finalDb.findAllByWhere(Plugin.class, "pluginId = '" + escapeSql(pluginId)
				+ "' and userId = '" + escapeSql(userId) + "'");
		Plugin plugin = null;
		if (pluginList.size() > 0) {
			plugin = pluginList.get(0);
		}
		return plugin;
	}

	public Plugin getPluginByIdAndUserIdAndRole(String pluginId, String userId, String role) {
		List<Plugin> pluginList = finalDb.findAllByWhere(Plugin.class, "pluginId = '" + escapeSql(pluginId)
				+ "' and userId = '" + escapeSql(userId) + "' and role = '" + escapeSql(role) + "'");
		Plugin plugin = null;
		if (pluginList.size() > 0) {
			plugin = pluginList.get(0);
		}
		return plugin;
	}

	public void insertSkin(String direction) {
		Skin skin = new Skin();
		skin.setDirection(direction);

		finalDb.save(skin);
	}

	public List<Skin> getSkins() {
		return finalDb.findAll(Skin.class);
	}

	/**
	 * The skin id is passed as text and compared as a quoted literal, the same form getSkinById
	 * uses for its int id.
	 */
	public void deleteSkin(String skin) {
		finalDb.deleteByWhere(Skin.class, "id = '" + escapeSql(skin) + "'");
	}

	public Skin getSkinById(int skinId) {
		List<Skin> skinList = finalDb.findAllByWhere(Skin.class, "id = '" + skinId + "'");
		Skin skin = null;
		if (skinList.size() > 0) {
			skin = skinList.get(0);
		}
		return skin;
	}

	/**
	 * The "1" lookups read records whose isInPluginUpdateActivity is 'no'; the "2" lookups below
	 * read the 'yes' set.
	 */
	public PluginDownloadInfo getPluginDownloadInfo1(String pluginId) {
		List<PluginDownloadInfo> pluginDownloadInfoList = finalDb.findAllByWhere(
				PluginDownloadInfo.class, "pluginId = '" + escapeSql(pluginId)
						+ "' and isInPluginUpdateActivity = 'no'");
		PluginDownloadInfo pluginDownloadInfo = null;
		if (pluginDownloadInfoList.size() > 0) {
			pluginDownloadInfo = pluginDownloadInfoList.get(0);
		}
		return pluginDownloadInfo;
	}

	public List<PluginDownloadInfo> getAllPluginDownloadInfo1() {
		return finalDb.findAllByWhere(PluginDownloadInfo.class, "isInPluginUpdateActivity = 'no'");
	}

	public PluginDownloadInfo getPluginDownloadInfo2(String pluginId) {
		List<PluginDownloadInfo> pluginDownloadInfoList = finalDb.findAllByWhere(
				PluginDownloadInfo.class, "pluginId = '" + escapeSql(pluginId)
						+ "' and isInPluginUpdateActivity = 'yes'");
		PluginDownloadInfo pluginDownloadInfo = null;
		if (pluginDownloadInfoList.size() > 0) {
			pluginDownloadInfo = pluginDownloadInfoList.get(0);
		}
		return pluginDownloadInfo;
	}

	public List<PluginDownloadInfo> getAllPluginDownloadInfo2() {
		return finalDb
				.findAllByWhere(PluginDownloadInfo.class, "isInPluginUpdateActivity = 'yes'");
	}

	public void insertPluginDownloadInfo(PluginDownloadInfo pluginDownloadInfo) {
		finalDb.save(pluginDownloadInfo);
	}

	/**
	 * Deletes every record that shares the pluginId and flag, not only the row the given object
	 * came from.
	 */
	public void deletePluginDownloadInfo(PluginDownloadInfo pluginDownloadInfo) {
		finalDb.deleteByWhere(
				PluginDownloadInfo.class,
				"pluginId = '" + escapeSql(pluginDownloadInfo.getPluginId())
						+ "' and isInPluginUpdateActivity = '"
						+ escapeSql(pluginDownloadInfo.getIsInPluginUpdateActivity()) + "'");
	}

	public void deleteAllPluginDownloadInfo() {
		finalDb.deleteAll(PluginDownloadInfo.class);
	}

	public void updatePluginDownloadInfo(PluginDownloadInfo pluginDownloadInfo) {
		// Only progress is set on the fresh object, so the update carries the new progress to
		// every record matching pluginId and flag.
		PluginDownloadInfo pluginDownloadInfoNew = new PluginDownloadInfo();
		pluginDownloadInfoNew.setProgress(pluginDownloadInfo.getProgress());
		finalDb.update(pluginDownloadInfoNew, "pluginId = '" + escapeSql(pluginDownloadInfo.getPluginId())
				+ "' and isInPluginUpdateActivity = '"
				+ escapeSql(pluginDownloadInfo.getIsInPluginUpdateActivity()) + "'");
	}

}
