/*
 * A page screen titled 发布 that shows the activity_page layout through PageActivity.
 */
package com.brarotec.toplife.activity.group;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;

/**
 * 发布
 */
public class PublishActivity extends PageActivity {
	public PublishActivity() {
		super("发布", R.layout.activity_page);
	}
}
