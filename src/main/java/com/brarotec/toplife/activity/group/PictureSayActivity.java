/*
 * Lets the user take or pick one picture, optionally record a voice clip, add text, and send it
 * all through PostActivity.send as type 2. open starts the gallery (request 1), or the camera
 * (request 2) once permissions allow. onActivityResult stores the chosen Uri in picture, and show
 * decodes it at a reduced size. The record button toggles between startRecord and stopRecord,
 * which leave the clip in a cache file and its length in seconds. The send button encodes the
 * picture and the clip into the data object; photo and picture survive recreation through saveTemp
 * and resumeTemp.
 */
package com.brarotec.toplife.activity.group;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 图说: a picture (taken or picked, state "take"/"pick") with an optional voice clip, sent as
 * type 2 like PostActivity sends text.
 */
public class PictureSayActivity extends BaseActivity {
	/** Set before each start, so the camera or gallery opens once and not again on return. */
	private static boolean first;
	private ImageView img;
	private Button record;
	private TextView time;
	private EditText text;
	/**
	 * photo is the empty MediaStore entry the camera writes into; picture is the image that will
	 * be sent, whichever source it came from.
	 */
	private Uri photo, picture;
	/**
	 * A single cache file, overwritten by each recording.
	 */
	private File clip;
	/**
	 * Non-null while a recording runs; the record button uses this to choose between stop and
	 * start.
	 */
	private MediaRecorder recorder;
	private long start;
	/**
	 * 0 means there is no clip to send.
	 */
	private int seconds;

	public static void setFirst(boolean isFirst) {
		first = isFirst;
	}

	@Override
	protected void initView() {
		setTitleText("图说");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("发送", 0);
		addContent(R.layout.activity_picture_say);
		img = (ImageView) findViewById(R.id.say_img);
		record = (Button) findViewById(R.id.say_record);
		time = (TextView) findViewById(R.id.say_time);
		text = (EditText) findViewById(R.id.say_text);
		clip = new File(getCacheDir(), "say.amr");
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					stopRecord();
				} else if (PostActivity.allowed(PictureSayActivity.this, 2, Manifest.permission.RECORD_AUDIO)) {
					startRecord();
				}
			}
		});
	}

	@Override
	protected void initData() {
		if (first) {
			// Cleared before opening, so a recreated screen, or a later start without
			// setFirst(true), does not open the picker again.
			first = false;
			open();
		}
	}

	private void open() {
		if ("take".equals(getIntent().getStringExtra("state"))) {
			// Below Android 10, writing the photo into shared storage also needs the write
			// permission.
			if (PostActivity.allowed(this, 1, Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
					: new String[] { Manifest.permission.CAMERA })) {
				camera();
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}

	private void camera() {
		// An empty image entry is inserted first and passed as EXTRA_OUTPUT, so the camera writes
		// the full picture there and the result is read from photo rather than from the reply
		// intent.
		photo = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		if (PostActivity.granted(results)) {
			// When granted(results) is false, nothing happens and the user can tap again.
			if (requestCode == 1) camera();
			else startRecord();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture keeps any earlier picture.
		if (resultCode != RESULT_OK) return;
		// Request 1 is the gallery, whose Uri comes in the reply; request 2 is the camera, which
		// wrote into photo.
		picture = requestCode == 1 ? data.getData() : photo;
		show();
	}

	/** Shows the picture scaled down to about the screen width. */
	private void show() {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the size. Decoding consumes the stream, so it is opened
			// again for the second pass.
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(picture);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			// The whole-number ratio of image width to screen width, at least 1. A 4000-pixel-wide
			// photo on a 1080-pixel screen gives 4000 / 1080 = 3; an image narrower than the
			// screen gives 0, which is raised to 1. The inner max keeps the divisor at least 1.
			o.inSampleSize = Math.max(1, o.outWidth / Math.max(1, TianNvApplication.screenWidth));
			o.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(picture);
			img.setImageBitmap(BitmapFactory.decodeStream(in, null, o));
			in.close();
		} catch (IOException e) {
			ToastUtil.showShotToast("图片读取失败");
		}
	}

	private void startRecord() {
		recorder = new MediaRecorder();
		// MediaRecorder needs the source, output format, encoder and output file set in this order
		// before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(clip.getPath());
		try {
			recorder.prepare();
		} catch (IOException e) {
			// Released and cleared, so the next tap starts a new recording instead of trying to
			// stop one.
			recorder.release();
			recorder = null;
			ToastUtil.showShotToast("无法录音");
			return;
		}
		recorder.start();
		// The start time for the clip length. seconds is reset so an earlier length is not sent
		// with a new clip.
		start = System.currentTimeMillis();
		seconds = 0;
		time.setText("");
		record.setText("停止录音");
	}

	private void stopRecord() {
		try {
			recorder.stop();
			// Whole seconds, at least 1: 2.7 s gives 2700 / 1000 = 2, and 0.4 s gives 0, which is
			// raised to 1.
			seconds = (int) Math.max(1, (System.currentTimeMillis() - start) / 1000);
			time.setText(seconds + "\"");
		} catch (RuntimeException e) {
			// A stop right after the start leaves no usable clip.
			seconds = 0;
		}
		recorder.release();
		recorder = null;
		record.setText("录音");
	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		// A running recording is stopped first, so the clip file is complete and seconds is set.
		if (recorder != null) stopRecord();
		if (picture == null) {
			ToastUtil.showShotToast("请选择图片");
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("img_file", PostActivity.base64(getContentResolver().openInputStream(picture)));
			// The clip and its length are sent only when the last recording stopped cleanly.
			if (seconds > 0) {
				data.put("radio_file", PostActivity.base64(new FileInputStream(clip)));
				data.put("filetime", seconds);
			}
		} catch (Exception e) {
			ToastUtil.showShotToast("文件读取失败");
			return;
		}
		PostActivity.send(this, 2, text.getText().toString().trim(), data);
	}

	@Override
	protected void onDestroy() {
		// Frees the recorder if the screen closes during a recording.
		if (recorder != null) recorder.release();
		super.onDestroy();
	}

	@Override
	protected void saveTemp(Bundle bundle) {
		// The camera can run while this activity is destroyed, so photo has to survive for
		// onActivityResult to find the written image.
		bundle.putParcelable("photo", photo);
		bundle.putParcelable("picture", picture);
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		photo = bundle.getParcelable("photo");
		picture = bundle.getParcelable("picture");
		// resumeTemp runs in BaseActivity's onCreate after initView, so img already exists and the
		// restored picture can be shown again.
		if (picture != null) show();
	}
}
