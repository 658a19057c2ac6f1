/*
 * Builds a plain Dialog from dialog_loading and writes the given message into its loading_tv view;
 * whether it can be cancelled, and showing it, are left to the caller.
 */
package cn.net.melrevik.portal.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.net.melrevik.portal.mobile.lzlg.R;

/**
 * Loading dialog: a spinner beside a message.
 */
public class CustomLoadingDialog extends Dialog {

	public CustomLoadingDialog(Context context, String message) {
		super(context);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loading_tv)).setText(message);
	}
}
