// Plain local stand-in for the third-party sign-in/share SDK. showUser reports the account of the
// local file accounts.properties (keys "<platform name>.<field>"); share reports success.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Does nothing in this stub, unlike ShareSDK, where true turns off sign-in through the
	 * platform's installed client app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void removeAccount() {
		db.token = null;
		db.userId = null;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Ignores account and does no authorization or network request, unlike ShareSDK; it reports
	 * the accounts.properties entries for getName().
	 */
	public void showUser(String account) {
		Properties p = new Properties();
		try (InputStream in = Platform.class.getResourceAsStream("accounts.properties")) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		String prefix = getName() + ".";
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				res.put(key.substring(prefix.length()), p.getProperty(key));
			}
		}
		db.token = (String) res.remove("token");
		db.userId = (String) res.remove("userId");
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {
		public String title, text, imageUrl;
	}
}
