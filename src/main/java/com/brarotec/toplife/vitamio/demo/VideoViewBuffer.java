/*
 * Sets up a title bar with a back button and the video layout, then binds a VideoView with
 * playback controls to the "path" extra. The progress view stays visible until the player is
 * prepared or fails.
 */
package com.brarotec.toplife.vitamio.demo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.util.ToastUtil;

/**
 * Plays the video at "path", with a buffering indicator until it is ready.
 */
public class VideoViewBuffer extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("视频");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_video_buffer);
	}

	@Override
	protected void initData() {
		final View progress = findViewById(R.id.vb_progress);
		VideoView video = (VideoView) findViewById(R.id.vb_video);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
				// Playback starts once the player is prepared; setting the URI alone does not
				// start it.
				mp.start();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progress.setVisibility(View.GONE);
				ToastUtil.showShotToast("视频无法播放");
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not report completion.
				return true;
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
	}

	/**
	 * This screen keeps no state to save or restore.
	 */
	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
