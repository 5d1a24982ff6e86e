/*
 * An empty Fragment subclass that adds nothing of its own.
 */
package com.brarotec.toplife.activity;

import android.app.Fragment;

public class BaseViewFragment extends Fragment {
}
