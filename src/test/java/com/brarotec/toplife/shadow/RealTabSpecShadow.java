package com.brarotec.toplife.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabSpec run under Robolectric. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
