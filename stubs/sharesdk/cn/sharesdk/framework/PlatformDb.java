// Plain local stand-in for the third-party sign-in/share SDK: the token and user id of the local
// account that Platform.showUser read.
package cn.sharesdk.framework;

public class PlatformDb {
	String token;
	String userId;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
