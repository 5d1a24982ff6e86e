/*
 * Displays the activity_apply_play layout inside the base screen; data loading, saving and
 * restoring are all left empty.
 */
package com.brarotec.toplife.activity.group;

import android.os.Bundle;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

public class ApplyPlayActivity extends BaseActivity {

	@Override
	protected void initView() {
		addContent(R.layout.activity_apply_play);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void saveTemp(Bundle bundle) {
		
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		
	}

}
