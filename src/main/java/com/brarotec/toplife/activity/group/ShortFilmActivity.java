/*
 * Lets the user pick a video or record one, then posts it with an optional caption.
 * onActivityResult stores the chosen Uri in video from either source. setonRight2 opens it through
 * the content resolver, Base64-encodes it with PostActivity.base64 and passes it as video_file to
 * PostActivity.send with type 3. Recording first passes a camera permission check, and when the
 * permission is missing it resumes in onRequestPermissionsResult. saveTemp and resumeTemp carry
 * the Uri across recreation.
 */
package com.brarotec.toplife.activity.group;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.util.ToastUtil;

import org.json.JSONObject;

/**
 * 短片: a picked or recorded video, sent as type 3 like PostActivity sends text.
 */
public class ShortFilmActivity extends BaseActivity {
	private TextView state;
	private EditText text;
	/**
	 * Null until a video is chosen; the send button refuses to act while it is null.
	 */
	private Uri video;

	@Override
	protected void initView() {
		setTitleText("短片");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("发送", 0);
		addContent(R.layout.activity_short_film);
		state = (TextView) findViewById(R.id.film_state);
		text = (EditText) findViewById(R.id.film_text);
		findViewById(R.id.film_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.film_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the permission is missing, allowed starts the request and returns false, so
				// recording waits for onRequestPermissionsResult.
				if (PostActivity.allowed(ShortFilmActivity.this, 1, Manifest.permission.CAMERA)) record();
			}
		});
	}

	private void record() {
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// requestCode is not checked because the camera is the only permission this screen asks
		// for.
		if (PostActivity.granted(results)) record();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 (pick) and 2 (record) are handled alike. A cancelled or empty result
		// leaves any earlier choice in place.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			video = data.getData();
			state.setText("已选择视频");
		}
	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		if (video == null) {
			ToastUtil.showShotToast("请选择视频");
			return;
		}
		JSONObject data = new JSONObject();
		try {
			// Any read error, including a null stream, is caught here and stops the send with a
			// toast.
			data.put("video_file", PostActivity.base64(getContentResolver().openInputStream(video)));
		} catch (Exception e) {
			ToastUtil.showShotToast("文件读取失败");
			return;
		}
		// The caption may be empty; unlike PostActivity, no text check is made here.
		PostActivity.send(this, 3, text.getText().toString().trim(), data);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle bundle) {
		bundle.putParcelable("video", video);
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		video = bundle.getParcelable("video");
		// Restores the label so it matches the restored choice.
		if (video != null) state.setText("已选择视频");
	}
}
