/*
 * Lists goods as rows showing name, code, quantity and a price figure. A flag fixed at
 * construction decides whether that figure is the cash price or the points value, and in points
 * mode the row's title label is changed to "积分：". Rows are recycled through the ViewHolder kept in
 * each view's tag.
 */
package com.brarotec.toplife.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.model.Goods;

import java.util.List;

public class CountAdapter extends BaseAdapter {
    private List<Goods> goodsList;
    /**
     * Static, so each new adapter replaces the inflater shared by every instance.
     */
    private static LayoutInflater inflater = null;
    private boolean isScore;

    public CountAdapter(List<Goods> goodsList, Activity activity, boolean isScore) {
        this.goodsList = goodsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isScore = isScore;
    }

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
            convertView = inflater.inflate(R.layout.list_count, null);
            holder.t_name = (TextView) convertView.findViewById(R.id.t_name);
            holder.t_code = (TextView) convertView.findViewById(R.id.t_code);
            holder.t_price = (TextView) convertView.findViewById(R.id.t_price);
            holder.t_sum = (TextView) convertView.findViewById(R.id.t_sum);
            holder.t_price_title = (TextView) convertView.findViewById(R.id.t_price_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Goods goods = goodsList.get(position);
        holder.t_name.setText(goods.name);
        holder.t_code.setText(goods.code);
        // Appending to "" turns the value into text for setText.
        holder.t_sum.setText(goods.goods_num + "");
        // isScore never changes after construction, so every row takes the same branch and a
        // recycled row never carries the other mode's title.
        if (isScore) {
            holder.t_price_title.setText("积分：");
            holder.t_price.setText(goods.integral + "");
        } else {
            holder.t_price.setText(goods.price + "");
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView t_name;
        public TextView t_code;
        public TextView t_price;
        public TextView t_sum;
        public TextView t_price_title;
    }
}
