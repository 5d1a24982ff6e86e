/*
 * Hands PageActivity the title 话题 and the activity_page layout, which HelpActivity also uses.
 */
package com.brarotec.toplife.activity.lan;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;

/**
 * 话题
 */
public class TopicSetting extends PageActivity {
	public TopicSetting() {
		super("话题", R.layout.activity_page);
	}
}
