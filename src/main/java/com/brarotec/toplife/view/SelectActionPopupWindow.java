package com.brarotec.toplife.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brarotec.toplife.R;

/**
 * Bottom menu with up to three action buttons (btn_1 to btn_3) whose labels the host sets.
 */
public class SelectActionPopupWindow extends MenuPopupWindow {
	private final Button[] buttons = new Button[3];

	public SelectActionPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, R.layout.view_popup_action, itemsOnClick, R.id.btn_1, R.id.btn_2, R.id.btn_3);
		buttons[0] = (Button) getContentView().findViewById(R.id.btn_1);
		buttons[1] = (Button) getContentView().findViewById(R.id.btn_2);
		buttons[2] = (Button) getContentView().findViewById(R.id.btn_3);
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
