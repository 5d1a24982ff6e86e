/*
 * Passes PageActivity the title 帮助 with the same activity_page layout that TopicSetting uses.
 */
package com.brarotec.toplife.activity.login;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;

/**
 * 帮助
 */
public class HelpActivity extends PageActivity {
	public HelpActivity() {
		super("帮助", R.layout.activity_page);
	}
}
