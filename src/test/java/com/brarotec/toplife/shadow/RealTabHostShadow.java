package com.brarotec.toplife.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run under Robolectric, as on a device. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
