/*
 * Full-screen gallery of goods photos. initView reads the image list and the starting position
 * from the intent and builds an ImageFetcher sized to the screen with the "http" image cache. It
 * then binds an AutoScrollViewPager whose item views load each string through that fetcher.
 * MyOnPageChangeListener keeps the FlowIndicator's selected dot in step with the current page.
 */
package com.brarotec.toplife.activity.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.view.AutoScrollViewPager;
import com.brarotec.toplife.view.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

public class GoodsPhotoActivity extends BaseActivity {

    public List<String> imgLists;
    int position;
    AutoScrollViewPager<String> goodsPhoto;
    ImageFetcher fetcher;
    FlowIndicator mIndicator;
    @Override
    protected void initView() {
        addContent(R.layout.goods_photo);
        // The list extra drives both the indicator's dot count and the pager's items.
        imgLists = (ArrayList<String>)getIntent().getSerializableExtra("list");
        position = getIntent().getIntExtra("position",0);
        fetcher = new ImageFetcher(this, TianNvApplication.getInstance().screenWidth,TianNvApplication.getInstance().screenHeight);
    	// Images are cached under the "http" cache name, so other screens that use the same name
    	// share it.
    	fetcher.setImageCache(ImageCache.findOrCreateCache(this , "http"));
        goodsPhoto=(AutoScrollViewPager<String>) findViewById(R.id.goodsPhoto);
        mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
        mIndicator.setCount(imgLists.size());
        goodsPhoto.setOnPageChangeListener(new MyOnPageChangeListener());
        goodsPhoto.setAdapter(imgLists, new AutoScrollViewPager.GetViewInterface<String>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent,
					String data) {
				// A reused view carries its ViewHolder as a tag, so findViewById runs only once
				// per inflated view.
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.auto_img, null);
					holder.imageView = (ImageView) convertView.findViewById(R.id.auto_img);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				convertView.setTag(holder);
				
				// Every bind starts a load for this item's string, so a reused view's image is
				// replaced by the current item's image.
				fetcher.loadImage(data, holder.imageView);
				return convertView;
			}
			class ViewHolder {
				ImageView imageView;
			} 
		});
		// Opens on the photo the caller chose. The position defaults to 0 when the extra is
		// absent.
		goodsPhoto.setCurrentItem(position);
        setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Replaces the pager's layout params so it fills the RelativeLayout parent and is centred
        // vertically.
        RelativeLayout.LayoutParams mparam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mparam.addRule(RelativeLayout.CENTER_VERTICAL);
		goodsPhoto.setLayoutParams(mparam);
    }
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	    @Override  
	    public void onPageScrolled(int position, float arg1, int arg2) {  
	    }  
	  
	    @Override  
	    public void onPageScrollStateChanged(int arg0) {
	    }

		@Override
		public void onPageSelected(int position) {
			// The check prevents a modulo by zero on an empty list. The modulo maps page positions
			// past the list size to dots, so position 7 with 3 images selects dot 1.
			if(imgLists.size()!=0){
				mIndicator.setSeletion(position % imgLists.size());
			}
		}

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
