/*
 * Robolectric activity shadow whose getParent first reads the framework's private mParent. It
 * falls back to the stock shadow's answer when that field is null, as for an activity that no
 * group embeds.
 */
package com.brarotec.toplife.shadow;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** getParent() answers the real parent of an embedded activity. */
@Implements(Activity.class)
public class ParentAwareShadowActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity real = ReflectionHelpers.getField(realActivity, "mParent");
		return real != null ? real : super.getParent();
	}
}
