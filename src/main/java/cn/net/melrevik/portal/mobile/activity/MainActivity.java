/*
 * Launches the app: each time it is created it adds a new BaseFragment that fills the content
 * area, and StartTest finds that fragment there by the same container id.
 */
package cn.net.melrevik.portal.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.net.melrevik.portal.mobile.fragment.BaseFragment;

/**
 * The launcher activity: attaches the screens' base fragment.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new BaseFragment()).commit();
	}
}
