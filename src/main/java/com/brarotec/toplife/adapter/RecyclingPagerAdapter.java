/*
 * Keeps pages the pager removes in a scrap list and hands one back to getView as convertView when
 * the next page is built, so a subclass can rebind an old page instead of inflating a new one.
 */
package com.brarotec.toplife.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that hands pages removed from the pager back to getView for reuse.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	/**
	 * Used last in, first out; when it is empty getView gets null and must create the view itself.
	 */
	private final List<View> scrap = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
