/*
 * Feeds a swipeable pager with ad banners. Each page is an ImageView filled from the ad's img
 * address, and tapping it opens either a web screen or a post screen, depending on the ad's type.
 * One ImageFetcher is built per adapter, sized to the screen, backed by a cache named "http" and
 * set to show a placeholder, and every page load goes through it. With the infinite-loop flag on,
 * getCount reports Integer.MAX_VALUE and getPosition folds each pager position back onto the ad
 * list.
 */
package com.brarotec.toplife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.group.PostInfoActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

import java.util.List;

/**
 * 广告适配器
 */
public class AdAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<AdModel> adLists;
    /**
     * Taken once from the list in the constructor, so getPosition wraps positions over this count,
     * not over the list's current size.
     */
    private int size;
    private boolean isInfiniteLoop;
    ImageFetcher imageFetcher;

    public AdAdapter(Context context, List<AdModel> adList) {
        this.context = context;
        this.adLists = adList;
        this.size = adList.size();
        isInfiniteLoop = false;
        int screenWidth = TianNvApplication.getInstance().screenWidth;
        int screenHeight = TianNvApplication.getInstance().screenHeight;
        imageFetcher = new ImageFetcher(context, screenWidth, screenHeight);
        imageFetcher.setImageCache(new ImageCache(context, "http"));
        imageFetcher.setLoadingImage(R.drawable.none_header);
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : adLists.size();
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // With the loop on and 3 ads, pager position 7 gives 7 % 3 = 1, which is the second ad.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A new page gets a fresh ImageView that is itself the holder's view, while a recycled
        // page reuses the holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = new ImageView(context);
            holder.imageView = (ImageView) view;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        view.setTag(holder);
        imageFetcher.setImageSize(0);
        imageFetcher.loadImage(adLists.get(getPosition(position)).img, holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A user id of 0 counts as not logged in, so only a toast is shown and no screen
                // opens.
                if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
                    ToastUtil.showShotToast("请先登录");
                } else {
                    AdModel ad = adLists.get(getPosition(position));
                    Intent intent = null;
                    // Type 2 opens the web screen with the ad's url, its id and page "SKIP". Type
                    // 1 opens a post whose id is the url read as an integer. Any other type, or a
                    // null or empty url, returns without starting anything.
                    if (ad.type == 2) {
                        intent = new Intent(context, Html5Activity.class);
                        if (ad.url == null || ad.url.equals("")) return;
                        intent.putExtra("url", ad.url);
                        intent.putExtra("page", "SKIP");
                        intent.putExtra("id", ad.id);

                    } else if (ad.type == 1) {
                        intent = new Intent(context, PostInfoActivity.class);
                        if (ad.url == null || ad.url.equals("")) return;
                        // Integer.valueOf throws NumberFormatException unless url holds a decimal
                        // integer.
                        intent.putExtra("id", Integer.valueOf(ad.url));
                    } else {
                        return;
                    }
                    context.startActivity(intent);
                }

            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns the adapter itself so the call can be chained onto the constructor.
     */
    public AdAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
