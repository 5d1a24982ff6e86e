package com.brarotec.toplife.view;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.brarotec.toplife.R;

/**
 * Bottom menu: take a photo (btn_take_photo) or pick one from the album (btn_pick_photo).
 */
public class SelectPicPopupWindow extends MenuPopupWindow {

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, R.layout.view_popup_pic, itemsOnClick, R.id.btn_take_photo, R.id.btn_pick_photo);
	}
}
