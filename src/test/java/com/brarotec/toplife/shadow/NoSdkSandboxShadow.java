/*
 * Robolectric shadow making isSdkSandboxActivityIntent return false for any context and intent;
 * isInAndroidSdk = false lets it shadow a class absent from the public SDK.
 */
package com.brarotec.toplife.shadow;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Embedded activities are never SDK sandbox activities here. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandboxShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
