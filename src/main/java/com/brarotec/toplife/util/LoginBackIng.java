/*
 * Builds a confirm dialog that opens the login screen from the given activity when the user
 * agrees. The dialog is only created here; the caller shows it.
 */
package com.brarotec.toplife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarotec.toplife.activity.login.LoginActivity;

/** A dialog that leads a guest to the login screen. */
public class LoginBackIng {
	public AlertDialog dialog;

	public LoginBackIng(final Activity act) {
		dialog = new AlertDialog.Builder(act).setTitle("提示")
				.setMessage("您还没有登录，是否现在登录？")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						act.startActivity(new Intent(act, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).create();
	}
}
