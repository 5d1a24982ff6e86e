/*
 * Declares the 奖品 page as a PageActivity that shows activity_page.
 */
package com.brarotec.toplife.activity.account;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;

/**
 * 奖品
 */
public class JiangPinActivity extends PageActivity {
	public JiangPinActivity() {
		super("奖品", R.layout.activity_page);
	}
}
