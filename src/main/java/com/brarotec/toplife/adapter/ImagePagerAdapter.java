/*
 * Backs an image pager with a list of image addresses. Each page is a bare ImageView loaded
 * through an ImageFetcher that is sized to the screen, backed by a cache named "http" and shows a
 * placeholder while loading. With the infinite-loop flag on, getCount reports Integer.MAX_VALUE
 * and getPosition wraps pager positions onto the list.
 */
package com.brarotec.toplife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<String> imageIdList;
	/**
	 * Captured in the constructor, so wrapping uses this count even if the list changes later.
	 */
	private int size;
	private boolean isInfiniteLoop;
	ImageFetcher imageFetcher;

	public ImagePagerAdapter(Context context, List<String> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = imageIdList.size();
		isInfiniteLoop = false;
		int screenWidth = TianNvApplication.getInstance().screenWidth;
		int screenHeight = TianNvApplication.getInstance().screenHeight;
		imageFetcher = new ImageFetcher(context, screenWidth,
				screenHeight);
		imageFetcher.setImageCache(new ImageCache(context,
				"http"));
		imageFetcher.setLoadingImage(R.drawable.none_header);
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// With 4 images, pager position 10 maps to 10 % 4 = 2, which is the third image.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// Only a new page creates an ImageView and stores its holder in the tag; a recycled page
		// reads the holder back.
		if (view == null) {
			holder = new ViewHolder();
			view = new ImageView(context);
			holder.imageView = (ImageView) view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		imageFetcher.loadImage(imageIdList.get(getPosition(position)),
				holder.imageView);
		return view;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
