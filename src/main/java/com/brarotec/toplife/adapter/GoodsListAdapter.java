/*
 * Fills a grid with goods cells from grid_item, each holding a square picture half the screen
 * wide, the goods name, and either a yuan price or a points figure. The picture is the first
 * address in the goods' comma-separated imgPath. It is loaded by an ImageFetcher sized to half the
 * screen and tied to the cache found or created under "http". Cells are recycled through the
 * ViewHolder in each view's tag.
 */
package com.brarotec.toplife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.shop.GoodsListActivity;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsListAdapter extends BaseAdapter {
    private List<Goods> goodsList;
    private static LayoutInflater inflater = null;
    private int boxLength;
    /**
     * Set once in the constructor: 2 shows a yuan price, and any other value shows points.
     */
    private int type;

    public GoodsListAdapter(List<Goods> goodsList, GoodsListActivity activity,
                            int boxLength, int type) {
        this.type = type;
        this.goodsList = goodsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.boxLength = boxLength;
        int screenWidth = TianNvApplication.getInstance().screenWidth / 2;
        int screenHeight = TianNvApplication.getInstance().screenHeight / 2;
        fetcher = new ImageFetcher(activity, screenWidth,
                screenHeight);
        ImageCache cache = ImageCache.findOrCreateCache(activity,
                "http");
        fetcher.setImageCache(cache);
    }

    /**
     * Created in the constructor and used by every getView call.
     */
    private ImageFetcher fetcher;

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.linear_main = (RelativeLayout) convertView.findViewById(R.id.linear_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so with a screen 1080 pixels wide each picture is 540 by 540.
        holder.img.setLayoutParams(new RelativeLayout.LayoutParams
                (TianNvApplication.getInstance().screenWidth / 2, TianNvApplication.getInstance().screenWidth / 2));
        Goods goods = goodsList.get(position);
        String path = goods.imgPath;
        // A recycled cell first drops the picture of the goods it showed before. With no path, the
        // cell shows the placeholder background and no load is started.
        fetcher.loadImage(null, holder.img);
        if (path == null) {
            holder.img.setBackgroundResource(R.drawable.imgbg);
        } else if (!Uri.parse(path).equals("")) {
            if (!path.trim().equals("")) {
                // Only the first address is shown, so "a.jpg,b.jpg" loads a.jpg. A path made only
                // of commas, such as ",", splits into an empty array, and then no load starts.
                String[] imgUrls = path.split(",");
                if (imgUrls.length >= 1) {
                    fetcher.loadImage(imgUrls[0], holder.img);
                }
            }
        }
        holder.name.setText(goods.name);
        // For example, price 99 shows "￥99", and otherwise integral 200 shows "200积分".
        if (type == 2) {
            holder.price.setText("￥" + goods.price);
        } else {
            holder.price.setText(goods.integral + "积分");
        }
        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout linear_main;
        public TextView name;
        public TextView price;
        public ImageView img;
    }
}
