/*
 * Shows a full-screen auto-scrolling pager of images whose source depends on the "style" extra.
 * Style 1 takes a serialized list, style 2 uses every file in the "dimg" image folder, and any
 * other value leaves the list empty. Each page is an ImageView that loads its model's path.
 * Tapping the last page records "isFirst" as 1, opens OtherLoginActivity and closes this screen.
 */
package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.login.OtherLoginActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.util.ActivityUtil;
import com.brarotec.toplife.util.Util;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.view.AutoScrollViewPager;
import com.brarotec.toplife.view.FlowIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdActivity extends BaseActivity {

	AutoScrollViewPager	autoViewPager;
	TopLifeManager		manager;
	FlowIndicator		mIndicator;
	ImageFetcher		imageFetcher;

	/**
	 * Starts empty. Style 1 replaces the object with the list from the intent, while style 2
	 * appends one model per file.
	 */
	List<AdModel>		adModels	= new ArrayList<AdModel>();

	@Override
	protected void initView() {
		addContent(R.layout.activity_ad);
		setTitleText(null);
		

		imageFetcher = new ImageFetcher(AdActivity.this, 960);
		mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
		autoViewPager = (AutoScrollViewPager) findViewById(R.id.ad_autoViewPager);
		autoViewPager.getViewTreeObserver().removeOnPreDrawListener(autoViewPager.drawListener);
		autoViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				TianNvApplication.getInstance().screenWidth,
				TianNvApplication.getInstance().screenHeight));
	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
		// With a style other than 1 or 2, the list stays empty, so the pager gets no pages and the
		// indicator count is 0.
		if (getIntent().getIntExtra("style", 0) == 1) {
			 adModels = (List<AdModel>) getIntent().getSerializableExtra("list");
		}else if (getIntent().getIntExtra("style", 0) == 2) {
			// "dimg" is appended directly, so the image path must end with a separator for this to
			// name the folder. listFiles gives no guaranteed order, which also decides which file
			// becomes the clickable last page.
			File file = new File(TianNvApplication.getInstance().getImagePath() + "dimg");
			File[] files = file.listFiles();
			// listFiles() returns null when the directory is missing
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					AdModel model = new AdModel();
					model.path = files[i].getPath();
					adModels.add(model);
				}
			}
		}
		
		updateAutoViewPager();
	}

	/**
	 * Message 0 rebuilds the pager and indicator from the current adModels.
	 */
	Handler	updateHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									updateAutoViewPager();
									break;
								}
							}
						};

	/**
	 * 根据list更新AutoViewpager
	 */
	private void updateAutoViewPager() {
		autoViewPager.setAdapter(adModels,
				new AutoScrollViewPager.GetViewInterface<AdModel>() {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent, final AdModel data) {

						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							// The ImageView itself is the page view. It is sized to the screen
							// height and 10 pixels narrower than the screen width.
							convertView = holder.imageView = new ImageView(
									AdActivity.this);
							holder.imageView
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							holder.imageView
									.setLayoutParams(new RelativeLayout.LayoutParams(
											TianNvApplication.getInstance().screenWidth -10,
											TianNvApplication.getInstance().screenHeight));
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						convertView.setTag(holder);

						// Every page is requested at 640 by 960, whatever the screen size.
						imageFetcher.loadImage1(data.path, holder.imageView, 640,
								960);
						// Only the final index gets the click handler. With three models, that is
						// position 2.
						if ((position) == adModels.size() - 1) {
							holder.imageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Saves "isFirst" as "1", then starts the login screen
											// and finishes so this screen is dropped from the back
											// stack.
											Util.writeXML(TianNvApplication
													.getInstance()
													.getApplicationContext(),
													"isFirst", String.valueOf(1));
											ActivityUtil.startActivity(
													AdActivity.this,
													OtherLoginActivity.class,
													null, 0);
											finish();
										}
									});
						}

						return convertView;
					}

					class ViewHolder {
						ImageView imageView;
					}
				});

		// The indicator's count matches the page count. The attached listener's callbacks are all
		// empty, so nothing here moves the indicator.
		mIndicator.setCount(adModels.size());
		autoViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

}
