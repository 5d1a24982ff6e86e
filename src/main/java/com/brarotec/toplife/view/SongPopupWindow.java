package com.brarotec.toplife.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarotec.toplife.R;

/**
 * Bottom menu for giving diamonds: btn_1 to btn_4 give 1, 3, 5 and 10.
 */
public class SongPopupWindow extends PopupWindow {

	public SongPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.view_popup_song, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		int[] ids = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.view_popup_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
