package com.brarotec.toplife.view;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.brarotec.toplife.R;

/**
 * Bottom menu for giving diamonds: btn_1 to btn_4 give 1, 3, 5 and 10.
 */
public class SongPopupWindow extends MenuPopupWindow {

	public SongPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, R.layout.view_popup_song, itemsOnClick, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4);
	}
}
