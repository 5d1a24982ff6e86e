/*
 * Sends a text post or a text comment. The second right title button runs setonRight2, which
 * refuses blank text and hands it to send. send picks the endpoint and keys from the launching
 * intent's status extra, and on success finishes with result 12. send, base64, allowed and granted
 * are static so ShortFilmActivity can reuse them with its own payload and permission request.
 * Apart from the text field, the activity keeps no state.
 */
package com.brarotec.toplife.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖: a text post in "circle_id" (status 1) or a text comment on "subject_id" (status 2).
 */
public class PostActivity extends BaseActivity {
	private EditText text;

	@Override
	protected void initView() {
		// Any status other than 1 gives the comment title. send reads the same extra with the same
		// default, so the title and the endpoint always agree.
		setTitleText(getIntent().getIntExtra("status", 1) == 1 ? "发帖" : "评论");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("发送", 0);
		addContent(R.layout.activity_post);
		text = (EditText) findViewById(R.id.post_text);
	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		// Trimmed, so text of only spaces counts as empty and is refused before any request is
		// made.
		String content = text.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.showShotToast("内容不能为空");
			return;
		}
		// Type 1 marks a text post. The empty JSONObject is filled in by send.
		send(this, 1, content, new JSONObject());
	}

	/**
	 * Sends data plus user_id and type as a new post (status 1, Circle/addSubject) or a comment
	 * (status 2, Circle/addSubjectComment). On success act returns 12 with "flag" and "content".
	 */
	static void send(final Activity act, int type, final String content, JSONObject data) {
		// The request is shaped by the calling activity's own intent, so act must have been
		// started with a status extra and with circle_id or subject_id.
		Intent in = act.getIntent();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("type", type);
			String url;
			// A status of 1 (or no status) posts into circle_id under the key content. Any other
			// value comments on subject_id, read as an int that defaults to 0, under
			// subject_comment_content.
			if (in.getIntExtra("status", 1) == 1) {
				data.put("circle_id", in.getStringExtra("circle_id"));
				data.put("content", content);
				url = "Circle/addSubject";
			} else {
				data.put("subject_id", in.getIntExtra("subject_id", 0));
				data.put("subject_comment_content", content);
				url = "Circle/addSubjectComment";
			}
			// Both callbacks close the manager's dialog. content is captured so it can be echoed
			// back to the caller in the result intent.
			TopLifeManager.getInstance().request(act, data, url, "发帖", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject json) {
					TopLifeManager.getInstance().closeDialog();
					ResultModel model = TopLifeManager.getInstance().getResult(json);
					if (model.getResult()) {
						Intent intent = new Intent();
						intent.putExtra("flag", true);
						intent.putExtra("content", content);
						// Result code 12 with flag true tells the starting activity the item was
						// accepted. A rejected result only shows the server's msg and keeps the
						// screen open.
						act.setResult(12, intent);
						act.finish();
					} else {
						ToastUtil.showShotToast(model.msg);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					TopLifeManager.getInstance().closeDialog();
					ToastUtil.showShotToast("网络连接失败");
				}
			});
		} catch (JSONException e) {
			// If any put throws, no request is made and nothing is shown to the user.
			e.printStackTrace();
		}
	}

	/** Reads the stream to its end and returns its bytes in Base64. */
	static String base64(InputStream in) throws IOException {
		// The whole stream is buffered in memory and then encoded in one piece.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Copies while read returns a positive count; -1 at end of stream ends the loop. The
		// stream is closed here, so callers must not reuse it.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		// NO_WRAP yields a single line with no newlines, so the value can sit in a JSON string
		// field as it is.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** True when every permission is granted; otherwise asks for them with the given code. */
	static boolean allowed(Activity act, int code, String... perms) {
		// Below API level M, permissions are granted at install time, so no runtime check is
		// needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		for (String p : perms) {
			// On the first missing permission the whole array is requested, not only the missing
			// ones. The answer arrives later in onRequestPermissionsResult with this code, and
			// false tells the caller to wait for it.
			if (act.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				act.requestPermissions(perms, code);
				return false;
			}
		}
		return true;
	}

	/** True when the user granted every permission asked for. */
	static boolean granted(int[] results) {
		for (int r : results) {
			if (r != PackageManager.PERMISSION_GRANTED) return false;
		}
		// An empty array, as when the permission dialog is interrupted, counts as not granted. For
		// example, {} gives false, {GRANTED} gives true, and {GRANTED, DENIED} gives false.
		return results.length > 0;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
