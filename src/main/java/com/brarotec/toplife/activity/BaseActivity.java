package com.brarotec.toplife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.util.SharedPreferencesUtil;

/**
 * Base of the app's screens: its own title bar above the content that a screen adds with addContent.
 */
public abstract class BaseActivity extends Activity implements
		View.OnClickListener {
	protected LayoutInflater inflater;
	protected SharedPreferencesUtil share;
	private View titleBar;
	private TextView titleText;
	private TextView leftButton;
	private TextView rightButton2;
	private TextView textView;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_base);
		titleBar = findViewById(R.id.base_title_bar);
		titleText = (TextView) findViewById(R.id.base_title);
		leftButton = (TextView) findViewById(R.id.base_left);
		rightButton2 = (TextView) findViewById(R.id.base_right2);
		textView = (TextView) findViewById(R.id.base_text);
		content = (FrameLayout) findViewById(R.id.base_content);
		rightButton2.setOnClickListener(this);
		share = new SharedPreferencesUtil(this);
		initView();
		if (savedInstanceState != null) {
			resumeTemp(savedInstanceState);
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTemp(outState);
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void saveTemp(Bundle outState);

	protected abstract void resumeTemp(Bundle savedInstanceState);

	public void addContent(int layout) {
		inflater.inflate(layout, content, true);
	}

	/** Sets the title; null hides the whole title bar. */
	public void setTitleText(String title) {
		titleBar.setVisibility(title == null ? View.GONE : View.VISIBLE);
		titleText.setText(title);
	}

	public void setTitleLeftButton(String text, int drawable,
			View.OnClickListener listener) {
		leftButton.setText(word(text, "返回"));
		if (drawable != 0) {
			leftButton.setBackgroundResource(drawable);
		}
		leftButton.setOnClickListener(listener);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setTitleRightButton2(String text, int drawable) {
		rightButton2.setText(word(text, "购物车"));
		if (drawable != 0) {
			rightButton2.setBackgroundResource(drawable);
		}
		rightButton2.setVisibility(View.VISIBLE);
	}

	/** The title buttons' art is a plain shape, so a button given no text shows a word. */
	private static String word(String text, String word) {
		return text.length() == 0 ? word : text;
	}

	public TextView getTitleRightButton2() {
		rightButton2.setVisibility(View.VISIBLE);
		return rightButton2;
	}

	public TextView getTextView() {
		textView.setVisibility(View.VISIBLE);
		return textView;
	}

	/** Called when the title bar's right button is clicked. */
	public void setonRight2() {
	}

	@Override
	public void onClick(View v) {
		if (v == rightButton2) {
			setonRight2();
		}
	}

	/**
	 * Typed as View, as the screens' code expects: the platform's generic form makes their
	 * PopupWindow.showAtLocation(findViewById(..), ..) calls ambiguous.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void showTip(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	public void setListViewHigh(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	/** Sizes a list nested in another scrolling view to show all its rows. */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
