/*
 * Plays a voice clip from radioUrl when its button is clicked and stops it on a second click. A
 * static player and static owner ensure only one clip plays app-wide. Starting a clip, finishing
 * it or failing all go through stop, which releases the player and resets the previous owner's
 * button text.
 */
package com.brarotec.toplife.util.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.brarotec.toplife.util.ToastUtil;

/** Plays or stops a voice clip; the button shows the clip's length. One clip plays at a time. */
public class SoundPlayerListener implements View.OnClickListener {
	/**
	 * Static, so every listener shares one player and one record of which listener owns it.
	 */
	private static MediaPlayer player;
	private static SoundPlayerListener playing;
	private Button button;
	private Context context;
	private String radioUrl;
	private String fileTime;

	public SoundPlayerListener(Button button, Context context, String radioUrl,
			String fileTime) {
		this.button = button;
		this.context = context;
		this.radioUrl = radioUrl;
		this.fileTime = fileTime;
		// A recycled row's button takes over its clip if it is the same one, else stops it.
		if (playing != null && playing.button == button) {
			if (radioUrl != null && radioUrl.equals(playing.radioUrl)) {
				playing = this;
			} else {
				stop();
			}
		}
		showLength();
	}

	private void showLength() {
		// "■ " marks the clip that is playing and "▶ " any other: fileTime "5" shows ▶ 5".
		button.setText((playing == this ? "■ " : "▶ ") + fileTime + "\"");
	}

	private static void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playing != null) {
			// playing is cleared before showLength, so the old button shows ▶ again.
			SoundPlayerListener last = playing;
			playing = null;
			last.showLength();
		}
	}

	@Override
	public void onClick(View v) {
		// Read before stop, since stop clears playing; clicking the playing clip therefore only
		// stops it.
		boolean self = playing == this;
		stop();
		if (self) {
			return;
		}
		player = new MediaPlayer();
		// Ownership is set before preparing, so the button shows ■ while the clip loads.
		playing = this;
		try {
			player.setDataSource(context, Uri.parse(radioUrl));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion resets the player and the button.
					stop();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stop();
					ToastUtil.showShotToast("语音播放失败");
					// Returning true marks the error handled, so the completion listener is not
					// also called.
					return true;
				}
			});
			// Prepares off the main thread; onPrepared starts playback once it is ready.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			ToastUtil.showShotToast("语音播放失败");
			return;
		}
		// Reached only when setup succeeded; the catch path already reset the button.
		showLength();
	}
}
