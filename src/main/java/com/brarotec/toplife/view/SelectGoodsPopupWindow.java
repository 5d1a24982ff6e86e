/*
 * Fills a full-screen popup with the goods name, then adds a label and a horizontal radio group of
 * values for each attribute. The current choice for each attribute is kept in an array shared by
 * the button listeners and the OK handler. Minus and plus change the quantity text and report it
 * through getNum, and OK reports the quantity and the choices through getGuige. The cancel button
 * and taps on the root view close it.
 */
package com.brarotec.toplife.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.listener.GoodsPopLisen;
import com.brarotec.toplife.model.AttrModel;
import com.brarotec.toplife.model.GoodsDetailModel;
import com.brarotec.toplife.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spec popup of a goods item: one choice per attribute and the quantity. OK reports the quantity
 * and the choices as a JSON object {attr_name: value} ("" without attributes).
 */
public class SelectGoodsPopupWindow extends PopupWindow {
	/**
	 * Quantity shown to the user; its text is parsed as an int on every minus or plus tap.
	 */
	private final TextView num;

	public SelectGoodsPopupWindow(Activity context, GoodsDetailModel model, final GoodsPopLisen lisen) {
		super(LayoutInflater.from(context).inflate(R.layout.view_popup_goods, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.view_goods_name)).setText(model.name);
		num = (TextView) view.findViewById(R.id.view_goods_num);
		final List<AttrModel> attrs = model.attrList;
		// One slot per attribute, at the same index as attrs. The first value of each attribute is
		// pre-selected below, so a slot stays null only when its attribute has no values.
		final String[] chosen = new String[attrs.size()];
		LinearLayout box = (LinearLayout) view.findViewById(R.id.view_goods_attrs);
		for (int i = 0; i < attrs.size(); i++) {
			final int index = i;
			TextView label = new TextView(context);
			label.setText(attrs.get(i).attr_name);
			box.addView(label);
			RadioGroup group = new RadioGroup(context);
			group.setOrientation(LinearLayout.HORIZONTAL);
			box.addView(group);
			for (final String value : attrs.get(i).attr_values) {
				RadioButton button = new RadioButton(context);
				button.setText(value);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chosen[index] = value;
					}
				});
				group.addView(button);
				// Only the first button added to a group gets here, so it becomes the checked
				// default choice.
				if (chosen[index] == null) {
					button.setChecked(true);
					chosen[index] = value;
				}
			}
		}
		view.findViewById(R.id.view_goods_minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = Integer.valueOf(num.getText().toString());
				// Quantity never goes below 1; at 1 a toast is shown and nothing is reported to
				// the listener.
				if (n <= 1) {
					ToastUtil.showLongToast("最小数量为1");
				} else {
					setNum(String.valueOf(n - 1));
					lisen.getNum(num.getText().toString());
				}
			}
		});
		view.findViewById(R.id.view_goods_plus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNum(String.valueOf(Integer.valueOf(num.getText().toString()) + 1));
				lisen.getNum(num.getText().toString());
			}
		});
		view.findViewById(R.id.view_goods_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					for (int i = 0; i < chosen.length; i++) {
						// Null slots are skipped, so attributes without values do not appear in
						// the JSON.
						if (chosen[i] != null) json.put(attrs.get(i).attr_name, chosen[i]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When no choice was recorded, the listener gets an empty string instead of "{}".
				lisen.getGuige(num.getText().toString(), json.length() == 0 ? "" : json.toString());
			}
		});
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.view_popup_cancel).setOnClickListener(close);
		// A tap on the root view itself also closes the popup.
		view.setOnClickListener(close);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setNum(String n) {
		num.setText(n);
	}
}
