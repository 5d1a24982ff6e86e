/*
 * Shows a list of city names, one list_city row per string, with each row's arrow icon shown or
 * hidden by a flag fixed at construction.
 */
package com.brarotec.toplife.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotec.toplife.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<String> cityList;
    /**
     * Static, so each new adapter replaces the inflater that every instance then uses.
     */
    private static LayoutInflater inflater = null;
    private boolean arrowsVisible;

    public CityAdapter(List<String> cityList, Activity activity, boolean arrowsVisible) {
        this.cityList = cityList;
        this.arrowsVisible = arrowsVisible;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the city string, so the name has to be read from cityList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_city, null);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.arrows = (ImageView) convertView.findViewById(R.id.arrows);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row keeps whatever visibility it had before.
        if (arrowsVisible) {
            holder.arrows.setVisibility(View.VISIBLE);
        } else {
            holder.arrows.setVisibility(View.GONE);
        }
        holder.text.setText(cityList.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView text;
        public ImageView arrows;
    }
}
