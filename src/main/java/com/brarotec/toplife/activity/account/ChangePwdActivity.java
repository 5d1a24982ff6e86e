/*
 * Collects the old password, a new password and its confirmation, checks them locally, and sends
 * the change through AccountManager.update. The checks run in a fixed order: old, then new, then
 * confirm, each rejected if empty or outside 6 to 16 characters after trimming. Last, new must
 * equal confirm. Only the first failing rule shows a toast. A reply with code 1000 sends the user
 * to LoginActivity and finishes this screen; any other code shows the server's msg.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.login.LoginActivity;
import com.brarotec.toplife.logic.AccountManager;
import com.brarotec.toplife.logic.model.LoginInfo;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity{
	private EditText oldPasswordEt = null;
	private EditText newPasswordEt = null;
	private EditText confirmPasswordEt = null;
	Button confirmButton;
	private LoginInfo userInfo;
	@Override
	protected void initView() {
		addContent(R.layout.activity_changepwd);
		initTitleView();
		userInfo = TianNvApplication.getInstance().userInfo;
		oldPasswordEt = (EditText) findViewById(R.id.oldpwd);
		newPasswordEt = (EditText) findViewById(R.id.newpwd);
		confirmPasswordEt = (EditText) findViewById(R.id.newpwd2);
        confirmButton = (Button) findViewById(R.id.confirm_pwd);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means leading and trailing spaces do not count toward the length, so "
				// abc  " counts as 3 characters and fails the 6 minimum.
				String oldPassword = oldPasswordEt.getText().toString().trim();
				String newPassword = newPasswordEt.getText().toString().trim();
				String confirmPassword = confirmPasswordEt.getText().toString().trim();
				if ("".equals(oldPassword)) {
					Toast.makeText(getApplicationContext(), "原密码不能为空，请输入！", Toast.LENGTH_SHORT).show();
				} else if(oldPassword.length()<6||oldPassword.length()>16){
					Toast.makeText(getApplicationContext(), "密码为6-16位，请重新输入！", Toast.LENGTH_SHORT).show();
				}else {
					if ("".equals(newPassword)) {
						Toast.makeText(getApplicationContext(), "新密码不能为空，请输入！", Toast.LENGTH_SHORT).show();
					}else if(newPassword.length()<6||newPassword.length()>16){
						Toast.makeText(getApplicationContext(), "密码为6-16位，请重新输入！", Toast.LENGTH_SHORT).show();
					} else {
						if ("".equals(confirmPassword)) {
							Toast.makeText(getApplicationContext(), "确认密码不能为空，请输入！", Toast.LENGTH_SHORT).show();
						}else if(confirmPassword.length()<6||confirmPassword.length()>16){
							Toast.makeText(getApplicationContext(), "密码为6-16位，请重新输入！", Toast.LENGTH_SHORT).show();
						} else {
							// Both values were trimmed, so "abc123 " typed in one field and
							// "abc123" in the other still match.
							if (!newPassword.equals(confirmPassword)) {
								Toast.makeText(getApplicationContext(), "新密码和确认密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
							} else {
								// newpwd_key names the field being updated and newPassword is its
								// value; the reply arrives in updateInfoHandler.
								AccountManager.getInstance().update(ChangePwdActivity.this, TianNvApplication.getInstance().userInfo.getUserId(),
										oldPassword,AccountManager.newpwd_key, newPassword, updateInfoHandler);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Each callback starts with closeDialog, so AccountManager's dialog is dismissed on every
	 * outcome handled here.
	 */
	JsonHttpResponseHandler updateInfoHandler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			AccountManager.getInstance().closeDialog();
			try{
				Log.i("修改密码", json.toString());
				// The code treats 1000 as success. getInt throws if code is absent; the catch
				// below then only prints the error and the screen stays as it is.
				if(json.getInt("code") == 1000){
					ToastUtil.showShotToast("密码修改成功，请重新登录!");
					Intent intent = new Intent();
					// Sends the user to log in again; finish removes this screen so back does not
					// return to it.
					intent.setClass(ChangePwdActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showShotToast(json.getString("msg"));
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// All three failure overloads show the same network-failure toast.
		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		
		
	};
	

	@Override
	protected void initData() {

	}

	public void initTitleView() {//初始化title
        setTitleText("修改密码");

        // The back button in the title bar closes the screen without sending anything.
        setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

}
