/*
 * A ListView that binds a list through a per-item callback. With a wrap_content height it measures
 * every row, so it can sit inside a scrolling parent without its own scrolling.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * ListView nested inside rows. With a wrap_content height it shows every row.
 */
public class CommonListView<T> extends ListView {
	/**
	 * Kept only so notifyDataSetChanged can reach the adapter set through the list overload.
	 */
	private BaseAdapter adapter;

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(List<T> data, GetViewInterface<T> face) {
		adapter = listAdapter(data, face);
		setAdapter(adapter);
	}

	/** An adapter that draws each item of data through face. */
	static <T> BaseAdapter listAdapter(final List<T> data, final GetViewInterface<T> face) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is just the position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return face.getView(position, convertView, parent, data.get(position));
			}
		};
	}

	public void notifyDataSetChanged() {
		// Does nothing if the list overload of setAdapter was never called.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// An AT_MOST bound this large makes ListView sum the heights of all rows; the size is
			// shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface GetViewInterface<T> {
		View getView(int position, View convertView, ViewGroup parent, T data);
	}
}
