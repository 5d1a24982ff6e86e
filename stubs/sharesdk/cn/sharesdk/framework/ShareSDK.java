// Plain local stand-in for the third-party sign-in/share SDK: it signs nobody in and shares nothing
// anywhere; see Platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		return null;
	}
}
