// Plain local stand-in for the third-party sign-in/share SDK.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	@Override
	public String getName() {
		return NAME;
	}
}
