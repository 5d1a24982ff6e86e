// Plain local stand-in for the third-party sign-in/share SDK.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
