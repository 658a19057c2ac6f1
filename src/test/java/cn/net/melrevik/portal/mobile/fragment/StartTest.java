/*
 * Starts the app the way the launcher does and checks its wiring. start is the shared entry point
 * the other fragment tests call to get a ready BaseFragment.
 */
package cn.net.melrevik.portal.mobile.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import cn.net.melrevik.portal.mobile.activity.MainActivity;
import cn.net.melrevik.portal.mobile.dao.XUtilsHttp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: MainActivity attaches a BaseFragment, which wires the parts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric keeps static fields from test to test, while a new process starts without the
	 * shared client: it is dropped first, so that each start wires its own.
	 */
	static BaseFragment start() throws ReflectiveOperationException {
		// Clearing the static instance field makes the next getInstance call build a fresh client
		// for this start.
		Field shared = XUtilsHttp.class.getDeclaredField("instance");
		shared.setAccessible(true);
		shared.set(null, null);
		// setup carries the activity through create, start and resume, so the fragment added in
		// onCreate is in place before the lookup.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void mainActivityWiresTheBaseFragment() throws Exception {
		BaseFragment fragment = start();
		// The fragment must hold the very application, helper and shared client instance that the
		// rest of the app uses.
		assertSame(RuntimeEnvironment.getApplication(), fragment.application);
		assertNotNull(fragment.sqliteHelper);
		assertSame(XUtilsHttp.getInstance(fragment.getActivity()), fragment.xUtilsHttp);
	}
}
