/*
 * Shows one picture from the launching intent's url extra across the whole screen and closes when
 * the picture is tapped. The image is loaded through an ImageFetcher sized to the screen
 * dimensions and backed by the image cache named http. The click listener sits on the image view
 * itself, so only a tap on that view closes the screen.
 */
package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

/**
 * One picture ("url") full screen; a tap closes it.
 */
public class ShowImageActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText(null);
		addContent(R.layout.activity_show_image);
	}

	@Override
	protected void initData() {
		ImageView img = (ImageView) findViewById(R.id.show_img);
		// The fetcher is given the screen width and height as its target image size.
		ImageFetcher fetcher = new ImageFetcher(this, TianNvApplication.screenWidth, TianNvApplication.screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		fetcher.loadImage(getIntent().getStringExtra("url"), img);
		img.setOnClickListener(new View.OnClickListener() {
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
