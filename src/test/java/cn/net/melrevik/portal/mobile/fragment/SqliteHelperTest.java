/*
 * Checks SqliteHelper's queries against the database of an app started fresh for each test. Small
 * builders make a plugin from the fields the queries filter on and reduce results to
 * pluginId/userId/role keys. Because the expected values are lists, every assertion also checks
 * the order in which rows come back.
 */
package cn.net.melrevik.portal.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.net.melrevik.portal.mobile.dao.SqliteHelper;
import cn.net.melrevik.portal.mobile.entity.Plugin;
import cn.net.melrevik.portal.mobile.entity.PluginDownloadInfo;
import cn.net.melrevik.portal.mobile.entity.Skin;
import cn.net.melrevik.portal.mobile.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store's jobs, through the SqliteHelper of the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

	private BaseFragment fragment;
	private SqliteHelper db;

	@Before
	public void start() throws Exception {
		fragment = StartTest.start();
		// Uses the fragment's own helper, so the test works on the same database the app opened.
		db = fragment.sqliteHelper;
	}

	private static Plugin plugin(String pluginId, String userId, String role, String size,
			String isNativePlugin, String title) {
		Plugin plugin = new Plugin();
		plugin.setPluginId(pluginId);
		plugin.setUserId(userId);
		plugin.setRole(role);
		plugin.setSize(size);
		plugin.setIsNativePlugin(isNativePlugin);
		plugin.setTitle(title);
		// The version is fixed at '1' so that the update test can tell which rows changed to '2'.
		plugin.setVersion("1");
		return plugin;
	}

	private static List<String> keys(List<Plugin> plugins) {
		List<String> keys = new ArrayList<String>();
		for (Plugin plugin : plugins) {
			keys.add(plugin.getPluginId() + "/" + plugin.getUserId() + "/" + plugin.getRole());
		}
		return keys;
	}

	private static List<String> list(String... items) {
		List<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	@Test
	public void userIsStoredReadAndDeleted() {
		// A fresh start has no user, and the application's getter sees the same empty table.
		assertNull(db.getUser());
		assertNull(fragment.application.getUser_2());
		// After two inserts getUser still gives the first token, t1, so inserting does not replace
		// the stored user. After deleteUser the result is null, so t2 went too.
		for (String token : new String[] { "t1", "t2" }) {
			User user = new User();
			user.setToken(token);
			db.insertUser(user);
		}
		assertEquals("t1", db.getUser().getToken());
		assertEquals("t1", fragment.application.getUser_2().getToken());
		db.deleteUser();
		assertNull(db.getUser());
	}

	@Test
	public void pluginsAreInsertedReplacedAndDeleted() {
		// The same pluginId under two roles of one user and under another user makes four separate
		// rows; insertPlugin keeps them all.
		db.insertPlugin(plugin("p1", "u1", "r1", "1_1", "0", "One"));
		db.insertPlugin(plugin("p1", "u1", "r2", "1_1", "0", "One"));
		db.insertPlugin(plugin("p1", "u2", "r1", "1_1", "0", "One"));
		db.insertPlugin(plugin("p2", "u1", "r1", "2_1", "0", "Two"));
		assertEquals(4, db.getAllPlugins().size());

		// insertPluginUnique clears every row with the same pluginId and userId whatever the role:
		// p1/u1/r1 and p1/u1/r2 both give way to p1/u1/r3, while p1/u2/r1 survives, as the check
		// after the next delete shows.
		db.insertPluginUnique(plugin("p1", "u1", "r3", "2_2", "0", "New"));
		assertEquals(list("p1/u1/r3", "p2/u1/r1"), keys(db.getAllPluginsByUserId("u1")));
		assertEquals("New", db.getPluginByIdAndUserId("p1", "u1").getTitle());

		// deletePluginByIdAndUserId drops only u1's copy of p1, while deletePluginById then
		// removes the remaining copies under any user.
		db.deletePluginByIdAndUserId("p1", "u1");
		assertEquals(list("p1/u2/r1", "p2/u1/r1"), keys(db.getAllPlugins()));
		db.deletePluginById("p1");
		assertEquals(list("p2/u1/r1"), keys(db.getAllPlugins()));
		// Deleting an id that matches no rows must not throw.
		db.deletePluginById("missing");
		db.deleteAllPlugins();
		assertTrue(db.getAllPlugins().isEmpty());
	}

	@Test
	public void pluginsAreFoundBySizeUserRoleNameAndId() {
		// The fixture holds ordinary tiles of each size for u1 and u2, native tiles owned by admin
		// under the teacher and student roles, one native tile n5 owned by u1, and a row whose
		// userId, role and title contain apostrophes.
		db.insertPlugin(plugin("b", "u1", "r", "1_1", "0", "B"));
		db.insertPlugin(plugin("a", "u2", "r", "1_1", "0", "A"));
		db.insertPlugin(plugin("c", "u1", "r", "2_1", "0", "C"));
		db.insertPlugin(plugin("d", "u1", "r", "2_2", "1", "D"));
		db.insertPlugin(plugin("n1", "admin", "teacher", "1_1", "1", "N1"));
		db.insertPlugin(plugin("n2", "admin", "teacher", "2_1", "1", "N2"));
		db.insertPlugin(plugin("n3", "admin", "teacher", "2_2", "1", "N3"));
		db.insertPlugin(plugin("n4", "admin", "student", "2_2", "1", "N4"));
		db.insertPlugin(plugin("n5", "u1", "teacher", "1_1", "1", "N5"));
		db.insertPlugin(plugin("e", "u2", "r", "2_2", "0", "E"));
		db.insertPlugin(plugin("q", "O'Neil", "r'1", "1_1", "0", "O'Neil"));

		// Size-only queries return ordinary rows of every user and skip native ones. The lists
		// come back sorted, not in insertion order: a comes before b although it was inserted
		// later.
		assertEquals(list("a/u2/r", "b/u1/r", "q/O'Neil/r'1"), keys(db.getPlugins1X1()));
		assertEquals(list("c/u1/r"), keys(db.getPlugins2X1()));
		assertEquals(list("e/u2/r"), keys(db.getPlugins2X2()));
		// The by-user size queries ignore the native flag: u1's native n5 and d appear alongside
		// its ordinary tiles.
		assertEquals(list("b/u1/r", "n5/u1/teacher"), keys(db.getPlugins1X1ByUserId("u1")));
		assertEquals(list("c/u1/r"), keys(db.getPlugins2X1ByUserId("u1")));
		assertEquals(list("d/u1/r"), keys(db.getPlugins2X2ByUserId("u1")));
		// The native queries take a role and leave out n5 even though it has role teacher and flag
		// '1'; they return the admin-owned rows n1 to n3.
		assertEquals(list("n1/admin/teacher"), keys(db.getNativePlugins1X1("teacher")));
		assertEquals(list("n2/admin/teacher"), keys(db.getNativePlugins2X1("teacher")));
		assertEquals(list("n3/admin/teacher"), keys(db.getNativePlugins2X2("teacher")));
		assertEquals(list("n1/admin/teacher", "n2/admin/teacher", "n3/admin/teacher"),
				keys(db.getAllNativePlugins("teacher")));
		// Without a role, all six rows flagged '1' come back, including u1's d and n5, so this
		// overload filters on the flag alone.
		assertEquals(6, db.getAllNativePlugins().size());
		// An unknown role gives an empty list, not null.
		assertTrue(db.getNativePlugins1X1("nobody").isEmpty());

		// getPluginByUserId returns every row of the user, whatever its size, role or flag.
		assertEquals(list("b/u1/r", "c/u1/r", "d/u1/r", "n5/u1/teacher"), keys(db.getPluginByUserId("u1")));
		assertEquals(list("b/u1/r"), keys(db.getPluginByName("B")));
		// Titles, user ids and roles that contain an apostrophe must still match exactly.
		assertEquals(list("q/O'Neil/r'1"), keys(db.getPluginByName("O'Neil")));
		assertEquals(list("q/O'Neil/r'1"), keys(db.getPluginById("q")));
		assertEquals("c", db.getPluginByNameAndUserId("C", "u1").getPluginId());
		assertEquals("O'Neil", db.getPluginByIdAndUserIdAndRole("q", "O'Neil", "r'1").getTitle());
		// Single-row lookups return null when nothing matches: C exists only for u1, a only for
		// u2, and n1 only under the teacher role.
		assertNull(db.getPluginByNameAndUserId("C", "u2"));
		assertNull(db.getPluginByIdAndUserId("a", "u1"));
		assertNull(db.getPluginByIdAndUserIdAndRole("n1", "admin", "student"));
	}

	@Test
	public void newVersionReachesEveryCopy() {
		db.insertPlugin(plugin("p", "u1", "r1", "1_1", "0", "Old"));
		db.insertPlugin(plugin("p", "u2", "r2", "1_1", "0", "Old"));
		db.insertPlugin(plugin("other", "u1", "r1", "1_1", "0", "Other"));
		Plugin update = plugin("p", "x", "x", "2_2", "0", "New");
		update.setVersion("2");
		update.setColor("#fff");
		// Rows are matched by the update's pluginId alone. Its userId and role x are not used:
		// both copies of p receive the new version, title, color and size and keep their own
		// userId and role.
		db.updateAllPluginsVersion(update);

		assertEquals(list("p/u1/r1", "p/u2/r2"), keys(db.getPluginById("p")));
		for (Plugin plugin : db.getPluginById("p")) {
			assertEquals("2", plugin.getVersion());
			assertEquals("New", plugin.getTitle());
			assertEquals("#fff", plugin.getColor());
			assertEquals("2_2", plugin.getSize());
		}
		// A row with another pluginId keeps version '1'.
		assertEquals("1", db.getPluginById("other").get(0).getVersion());
	}

	@Test
	public void skinsAreStoredFoundAndDeleted() {
		db.insertSkin("left");
		db.insertSkin("right");
		List<Skin> skins = db.getSkins();
		assertEquals(2, skins.size());
		int rightId = skins.get(1).getId();
		assertEquals("right", db.getSkinById(rightId).getDirection());
		// getSkinById returns null for an id that matches no row.
		assertNull(db.getSkinById(rightId + 1));
		// deleteSkin takes the id as a string and removes only that row, leaving right.
		db.deleteSkin(String.valueOf(skins.get(0).getId()));
		assertEquals(1, db.getSkins().size());
		assertEquals("right", db.getSkins().get(0).getDirection());
	}

	@Test
	public void downloadRecordsAreKeptUnderEachFlag() {
		// Setting progress to the flag's length gives 2 for 'no' and 3 for 'yes', which tells the
		// two records apart.
		for (String flag : new String[] { "no", "yes" }) {
			PluginDownloadInfo info = new PluginDownloadInfo();
			info.setPluginId("p");
			info.setIsInPluginUpdateActivity(flag);
			info.setProgress(flag.length());
			db.insertPluginDownloadInfo(info);
		}
		// getPluginDownloadInfo2 reads the 'yes' record (3) and getPluginDownloadInfo1 the 'no'
		// record (2); a plugin without any record gives null.
		PluginDownloadInfo yes = db.getPluginDownloadInfo2("p");
		assertEquals(3, yes.getProgress());
		assertEquals(2, db.getPluginDownloadInfo1("p").getProgress());
		assertNull(db.getPluginDownloadInfo1("q"));

		yes.setProgress(50);
		// Writing back the record that was read changes only that record: its pluginId stays p and
		// the 'no' record keeps 2.
		db.updatePluginDownloadInfo(yes);
		assertEquals(50, db.getPluginDownloadInfo2("p").getProgress());
		assertEquals("p", db.getPluginDownloadInfo2("p").getPluginId());
		assertEquals(2, db.getPluginDownloadInfo1("p").getProgress());

		// The delete removes only the 'yes' record, and the All lists split by the same flags;
		// deleteAllPluginDownloadInfo then clears the 'no' record as well.
		db.deletePluginDownloadInfo(yes);
		assertTrue(db.getAllPluginDownloadInfo2().isEmpty());
		assertEquals(1, db.getAllPluginDownloadInfo1().size());
		db.deleteAllPluginDownloadInfo();
		assertTrue(db.getAllPluginDownloadInfo1().isEmpty());
	}
}
