/*
 * Builds a focusable, full-width popup from a layout and sends clicks on the listed button ids to
 * the host's listener. The cancel button inside the layout dismisses it, and the subclasses only
 * choose the layout and the ids.
 */
package com.brarotec.toplife.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarotec.toplife.R;

/**
 * Bottom menu: the buttons with the given ids report to the host's listener; view_popup_cancel
 * closes it.
 */
class MenuPopupWindow extends PopupWindow {

	MenuPopupWindow(Activity context, int layout, OnClickListener itemsOnClick, int... ids) {
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		for (int id : ids) {
			// Every id passed must exist in the layout; otherwise findViewById returns null and
			// this line throws.
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.view_popup_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// With a transparent background, the layout's own background is what shows around the
		// items.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
