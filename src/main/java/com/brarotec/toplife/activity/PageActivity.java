/*
 * Lets a subclass declare a plain screen through its constructor alone. The shared initView sets
 * the title, adds a back button that finishes the screen and adds the layout. The data and state
 * hooks do nothing.
 */
package com.brarotec.toplife.activity;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;

/**
 * A screen with a fixed title, a back button and one layout.
 */
public abstract class PageActivity extends BaseActivity {
	protected final String title;
	private final int layout;

	/**
	 * Subclasses call this from their public no-argument constructor, which the platform needs in
	 * order to create the activity.
	 */
	protected PageActivity(String title, int layout) {
		this.title = title;
		this.layout = layout;
	}

	@Override
	protected void initView() {
		setTitleText(title);
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added after the title bar is set up, so the layout goes into BaseActivity's content
		// frame.
		addContent(layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
