// Plain local stand-in for the third-party sign-in/share SDK: delivers a message to the callback
// on the main looper.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
