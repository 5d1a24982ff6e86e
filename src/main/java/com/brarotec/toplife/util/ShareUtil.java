/*
 * Shows a picker of three platforms, then shares a title, text and image URL through ShareSDK. The
 * chosen row's index selects the platform from NAMES and also sets the reported type. Each of the
 * three SDK callbacks sends one message to the caller's handler, with what 3, an isSuccess flag
 * and that type, so the outcome arrives on the handler's thread.
 */
package com.brarotec.toplife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Lets the user pick a platform and shares; the result goes to the handler as what 3 {isSuccess, type}. */
public class ShareUtil {
	/**
	 * The order must match the labels in the picker, because the clicked row's index picks the
	 * platform here.
	 */
	private static final String[] NAMES = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME };

	public static void shareWeb(final Activity act, final String title,
			final String text, final String imageUrl, final Handler handler) {
		new AlertDialog.Builder(act).setTitle("分享到")
				.setItems(new String[] { "微博", "QQ", "微信" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reported type: 1 for Weibo, 2 for QQ, 3 for WeChat.
								final int type = which + 1;
								// Initialization must come before getPlatform on each share.
								ShareSDK.initSDK(act);
								Platform plat = ShareSDK.getPlatform(act, NAMES[which]);
								// The listener is set before share so no result is missed.
								plat.setPlatformActionListener(new PlatformActionListener() {
									@Override
									public void onComplete(Platform p, int action,
											HashMap<String, Object> res) {
										// The callback may run on an SDK thread; sendResult hands
										// the outcome to the handler's own looper.
										sendResult(handler, true, type);
									}

									@Override
									public void onError(Platform p, int action, Throwable t) {
										sendResult(handler, false, type);
									}

									@Override
									public void onCancel(Platform p, int action) {
										// A cancel is reported the same as an error, with
										// isSuccess false.
										sendResult(handler, false, type);
									}
								});
								Platform.ShareParams sp = new Platform.ShareParams();
								sp.title = title;
								sp.text = text;
								sp.imageUrl = imageUrl;
								plat.share(sp);
							}
						}).setNegativeButton("取消", null).show();
	}

	private static void sendResult(Handler handler, boolean isSuccess, int type) {
		// Without a handler the result is dropped.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(3);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", isSuccess);
		bundle.putInt("type", type);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
