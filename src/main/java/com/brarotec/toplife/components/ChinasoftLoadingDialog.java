package com.brarotec.toplife.components;

import android.app.Dialog;
import android.content.Context;

import com.brarotec.toplife.R;

/** The loading dialog the managers show while a request runs. */
public class ChinasoftLoadingDialog extends Dialog {

	public ChinasoftLoadingDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_loading);
	}
}
