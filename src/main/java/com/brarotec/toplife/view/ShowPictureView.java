/*
 * Splits comma-separated thumbnail and full-picture URL lists and lays the thumbnails out as
 * fixed-size squares, three to a row, each loaded through the shared fetcher. Tapping a thumbnail
 * opens ShowImageActivity with the matching full URL.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.group.ShowImageActivity;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

/**
 * Thumbnails of a post's pictures, three to a row. img_list holds the thumbnails (img when it is
 * empty); a tap opens the matching full picture of img.
 */
public class ShowPictureView extends LinearLayout {

	public ShowPictureView(final Context context, AttributeSet attrs, String img_list, String img, ImageFetcher fetcher) {
		super(context, attrs);
		setOrientation(VERTICAL);
		String[] full = img == null || img.length() == 0 ? new String[0] : img.split(",");
		// Without a thumbnail list, the full pictures serve as their own thumbnails.
		String[] thumbs = img_list == null || img_list.length() == 0 ? full : img_list.split(",");
		int size = getResources().getDimensionPixelSize(R.dimen.view_picture_size);
		int gap = getResources().getDimensionPixelSize(R.dimen.view_picture_gap);
		LinearLayout row = null;
		for (int i = 0; i < thumbs.length; i++) {
			// A new row starts at indexes 0, 3, 6 and so on, so 7 pictures give rows of 3, 3 and
			// 1.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xffeeeeee);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(0, 0, gap, gap);
			row.addView(image, lp);
			fetcher.loadImage(thumbs[i].trim(), image);
			// Falls back to the thumbnail when img has fewer entries than img_list. Both are
			// trimmed, so ", " separators also work.
			final String url = (i < full.length ? full[i] : thumbs[i]).trim();
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowImageActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			});
		}
	}
}
