/*
 * Checks BaseFragment's feedback helpers under Robolectric. Each test starts the real app through
 * StartTest, then moves the main looper's clock by hand, so delayed work runs only when idleFor
 * advances it.
 */
package cn.net.melrevik.portal.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.melrevik.portal.mobile.lzlg.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens' base: toast, loading dialog and network check.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

	private BaseFragment fragment;

	@Before
	public void start() throws Exception {
		fragment = StartTest.start();
	}

	@Test
	public void toastShowsTheLastTextAndIsCancelledThreeSecondsAfterTheLastCall() {
		fragment.showToastMsg("one", Color.RED);
		// At two seconds the first toast's three-second timer has not fired yet. The second call
		// must restart it, so the cancel comes at 2 + 3 = 5 seconds rather than at 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		fragment.showToastMsg("two", Color.BLUE);
		Toast toast = ShadowToast.getLatestToast();
		TextView text = toast.getView().findViewById(R.id.toast_tv);
		assertEquals("two", text.getText().toString());
		assertEquals(Color.BLUE, text.getCurrentTextColor());

		// At 2999 ms after the second call the toast is still up; one more millisecond reaches
		// exactly 3000 ms and cancels it, which pins the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertFalse(shadowOf(toast).isCancelled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(toast).isCancelled());
	}

	private static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.loading_tv)).getText().toString();
	}

	@Test
	public void loadingDialogShowsTheMessageOrTheDefaultAndIsDismissed() {
		fragment.showWaiting("Saving");
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("Saving", shownMessage());
		// showWaiting gives a dialog the user can cancel.
		assertTrue(shadowOf(first).isCancelable());

		// An empty message falls back to loading_text_default. The new dialog replaces the first
		// one, which is dismissed rather than left underneath.
		fragment.showWaitingUnCancelable("");
		assertFalse(first.isShowing());
		assertEquals(fragment.getString(R.string.loading_text_default), shownMessage());
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(second).isCancelable());

		fragment.dismissWaiting();
		assertFalse(second.isShowing());
		// A second dismiss, with no dialog showing, must not throw.
		fragment.dismissWaiting();
	}

	@Test
	public void networkCheckFollowsTheActiveNetwork() {
		assertTrue(fragment.checkNetWork());
		ConnectivityManager connectivity = (ConnectivityManager) fragment.getActivity()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is how Robolectric models having no connection, and checkNetWork
		// must then return false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(fragment.checkNetWork());
	}
}
