/*
 * A ViewPager that advances one page every interval while auto scrolling is on. The scroller
 * runnable reposts itself on the view's handler until stopAutoScroll removes it. setAdapter(List,
 * GetViewInterface) repeats a list of more than one item LOOP times, and the pager wraps from the
 * last page back to 0. On the first draw, a wrap_content height becomes half the width.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brarotec.toplife.adapter.RecyclingPagerAdapter;

import java.util.List;

/**
 * ViewPager that turns its pages on a timer. A list bound with setAdapter(List, GetViewInterface)
 * loops, so getView positions may exceed the list size.
 */
public class AutoScrollViewPager<T> extends ViewPager {
	/**
	 * A list of 3 items shows as 300 pages.
	 */
	private static final int LOOP = 100;
	private long interval = 3000;
	private final Handler handler = new Handler();
	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Wraps to page 0 after the last page: with 300 pages, page 299 goes to 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// Reposts even with no adapter or one page, so the timer keeps running until
			// stopAutoScroll.
			handler.postDelayed(this, interval);
		}
	};
	/** Sizes a pager whose layout height is wrap_content to half its width, once. */
	public ViewTreeObserver.OnPreDrawListener drawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Removed first so the sizing runs only once.
			getViewTreeObserver().removeOnPreDrawListener(this);
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && getWidth() > 0) {
				lp.height = getWidth() / 2;
				setLayoutParams(lp);
				// Returning false cancels this frame so the next draw uses the new height.
				return false;
			}
			return true;
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnPreDrawListener(drawListener);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing first keeps repeated starts from stacking timers.
		handler.removeCallbacks(scroller);
		handler.postDelayed(scroller, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scroller);
	}

	public void setAdapter(final List<T> data, final GetViewInterface<T> face) {
		setAdapter(new RecyclingPagerAdapter() {
			@Override
			public int getCount() {
				// A single item is not repeated, and an empty list gives 0 pages.
				return data.size() > 1 ? data.size() * LOOP : data.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page.
				return POSITION_NONE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup container) {
				return face.getView(position, convertView, container, data.get(position % data.size()));
			}
		});
	}

	public void notifyDataSetChanged() {
		// Ignored before an adapter is set.
		if (getAdapter() != null) getAdapter().notifyDataSetChanged();
	}

	public interface GetViewInterface<T> {
		View getView(int position, View convertView, ViewGroup parent, T data);
	}
}
