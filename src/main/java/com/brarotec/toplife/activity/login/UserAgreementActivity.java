/*
 * Passes PageActivity the title 用户使用协议 and its own activity_agreement layout rather than the
 * shared activity_page.
 */
package com.brarotec.toplife.activity.login;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;

/**
 * 用户使用协议: the agreement text.
 */
public class UserAgreementActivity extends PageActivity {
	public UserAgreementActivity() {
		super("用户使用协议", R.layout.activity_agreement);
	}
}
