package com.brarotec.toplife.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brarotec.toplife.R;

/**
 * Bottom menu with up to three action buttons (btn_1 to btn_3) whose labels the host sets.
 */
public class SelectActionPopupWindow extends PopupWindow {
	private final Button[] buttons = new Button[3];

	public SelectActionPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.view_popup_action, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		int[] ids = { R.id.btn_1, R.id.btn_2, R.id.btn_3 };
		for (int i = 0; i < ids.length; i++) {
			buttons[i] = (Button) view.findViewById(ids[i]);
			buttons[i].setOnClickListener(itemsOnClick);
		}
		view.findViewById(R.id.view_popup_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** Shows only the first n buttons. */
	public void xianshi(int n) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(i < n ? View.VISIBLE : View.GONE);
		}
	}

	/** Labels button index (1 to 3). */
	public void setButtonName(int index, String name) {
		buttons[index - 1].setText(name);
	}

	public Button getBtn1() {
		return buttons[0];
	}
}
