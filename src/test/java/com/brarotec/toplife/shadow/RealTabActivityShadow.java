package com.brarotec.toplife.shadow;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the real TabActivity run under Robolectric. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {
}
