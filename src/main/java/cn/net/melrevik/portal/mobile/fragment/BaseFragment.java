/*
 * Base class for the app's fragments. Once the activity exists, it gives subclasses the
 * application object, a SQLite helper and the shared HTTP client. It also keeps one toast shared
 * by all fragments, hidden 3 seconds after the latest message, and keeps at most one loading
 * dialog per fragment. checkNetWork reports whether there is an active network.
 */
package cn.net.melrevik.portal.mobile.fragment;

import android.app.Service;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.melrevik.portal.mobile.activity.YLApplication;
import cn.net.melrevik.portal.mobile.dao.SqliteHelper;
import cn.net.melrevik.portal.mobile.dao.XUtilsHttp;
import cn.net.melrevik.portal.mobile.lzlg.R;
import cn.net.melrevik.portal.mobile.view.CustomLoadingDialog;

/**
 * 
 *         Fragment基类
 */
public class BaseFragment extends Fragment {

	protected SqliteHelper sqliteHelper;
	protected CustomLoadingDialog customLoadingDialog;
	/**
	 * These are static, so every fragment shares one toast and its text view. Both are built from
	 * the activity of the first fragment that shows a message.
	 */
	private static Toast toast;
	private static TextView tv_message;
	private static Handler mHandler = new Handler();
	
	protected YLApplication application;
	
	protected XUtilsHttp xUtilsHttp;

	private static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fields stay null until this callback runs, so subclasses must not use them
		// earlier.
		application = (YLApplication) getActivity().getApplication();
		sqliteHelper = new SqliteHelper(getActivity());
		xUtilsHttp = XUtilsHttp.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	public void showToastMsg(String msg, int color) {
		// Removing the pending cancel restarts the timer. A message at 0 s followed by another at
		// 2 s stays visible until 5 s.
		mHandler.removeCallbacks(runnable);
		if (toast != null) {
			tv_message.setText(msg);
		} else {
			View view = this.getActivity().getLayoutInflater()
					.inflate(R.layout.item_toast, null);
			tv_message = view.findViewById(R.id.toast_tv);
			toast = new Toast(this.getActivity());
			tv_message.setText(msg);
			toast.setView(view);
		}
		mHandler.postDelayed(runnable, 3000);
		// The color is set on every call because the reused view keeps the color from the previous
		// message.
		tv_message.setTextColor(color);
		toast.show();
	}

	/**
	 * 提示对话框
	 * 
	 * @param message
	 *            提示内容
	 */
	protected void showWaiting(String message) {
		// Closes any dialog still showing before the field is replaced, so no dialog is left open
		// without a reference.
		dismissWaiting();
		customLoadingDialog = new CustomLoadingDialog(this.getActivity(),
				TextUtils.isEmpty(message) ? getResources().getString(
						R.string.loading_text_default) : message);
		customLoadingDialog.setCancelable(true);
		customLoadingDialog.show();
	}

	/**
	 * 提示对话框(不可取消)
	 * 
	 * @param message
	 *            提示内容
	 */
	protected void showWaitingUnCancelable(String message) {
		dismissWaiting();
		customLoadingDialog = new CustomLoadingDialog(this.getActivity(),
				TextUtils.isEmpty(message) ? getResources().getString(
						R.string.loading_text_default) : message);
		customLoadingDialog.setCancelable(false);
		customLoadingDialog.show();
	}

	/**
	 * 消除提示对话框
	 */
	protected void dismissWaiting() {
		// The null check and the reset make repeated calls harmless.
		if (null != customLoadingDialog) {
			customLoadingDialog.dismiss();
			customLoadingDialog = null;
		}
	}
	
	/**
	 * 判断网络
	 * 
	 * @return true 网络联通
	 */
	public boolean checkNetWork() {
		NetworkInfo activeNetInfo = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Service.CONNECTIVITY_SERVICE);
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns false when no network is active or when the lookup threw.
		return activeNetInfo != null ? activeNetInfo.isAvailable() : false;
	}
}
