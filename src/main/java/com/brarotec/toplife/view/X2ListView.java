/*
 * Extends a ListView with a header text that grows as the user drags down at the top, and a footer
 * text acting as a four-state load-more control. Releasing past refreshHeight, or the first
 * attach, calls onRefresh; dragging up at the end or tapping the footer calls onLoadMore. The host
 * answers with updateData, which replaces or appends the bound list depending on which request
 * started, then resets both controls.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;

import java.util.List;

/**
 * ListView with one pull-to-refresh header row and a load-more footer. It starts its own first
 * refresh once attached, since the hosts never ask for their first page.
 */
public class X2ListView<T> extends ListView {
	/**
	 * Footer states: hidden, offering more, loading, and no more data.
	 */
	private static final int FOOTER_HIDDEN = 0, FOOTER_MORE = 1, FOOTER_LOADING = 2, FOOTER_NONE = 3;
	private TextView headerText, footerText;
	/**
	 * headerHeight mirrors the layout height of the header text, which is the pull distance the
	 * user sees.
	 */
	private int headerHeight, footerState = FOOTER_HIDDEN;
	private final int refreshHeight;
	private IX2ListViewListener listener;
	/**
	 * append records whether the pending request is a load-more, so updateData knows whether to
	 * clear the list first.
	 */
	private boolean pullRefresh, pullLoad, refreshing, loading, append, started;
	/**
	 * -1 means no drag is being tracked; a move without a recorded down starts from its own
	 * position.
	 */
	private float lastY = -1;
	private List<T> data;
	private BaseAdapter adapter;
	/**
	 * Reused for the delayed redraw that stopRefresh posts.
	 */
	private final Runnable notifier = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	public X2ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.view_x2list_header, this, false);
		headerText = (TextView) header.findViewById(R.id.view_x2list_header_text);
		View footer = inflater.inflate(R.layout.view_x2list_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.view_x2list_footer_text);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setHeaderHeight(0);
		setFooter(FOOTER_HIDDEN);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		setFooter(enable ? FOOTER_MORE : FOOTER_HIDDEN);
	}

	public void setXListViewListener(IX2ListViewListener l) {
		listener = l;
	}

	public void setAdapter(List<T> list, GetViewInterface<T> face) {
		data = list;
		// The adapter wraps this same list, so changes made by updateData show on the next notify.
		adapter = CommonListView.listAdapter(list, face);
		setAdapter(adapter);
	}

	/**
	 * Replaces the bound list after a refresh and appends after a load-more. Given the bound list
	 * itself, it only redraws. A page shorter than limit ends paging.
	 */
	public void updateData(List<T> page, int limit) {
		if (page != data) {
			// e.g. limit 10: a refresh returning 10 items replaces the list and keeps the footer
			// offering more, while a load-more returning 4 appends them and switches the footer to
			// no more data.
			if (!append) data.clear();
			data.addAll(page);
		}
		if (pullLoad) setFooter(page.size() < limit ? FOOTER_NONE : FOOTER_MORE);
		stopRefresh();
	}

	public void stopRefresh() {
		refreshing = false;
		stopLoadMore();
		setHeaderHeight(0);
		headerText.setText("下拉刷新");
		notifyDataSetChanged();
		// The host may refill the bound list right after this call, so redraw once more later.
		post(notifier);
	}

	public void stopLoadMore() {
		loading = false;
		append = false;
		// Only a loading footer goes back to offering more; a no-more or hidden footer is kept.
		if (footerState == FOOTER_LOADING) setFooter(FOOTER_MORE);
	}

	public void startRefresh() {
		// Without a listener nothing starts and the header is left as it is.
		if (listener == null) return;
		refreshing = true;
		append = false;
		setHeaderHeight(refreshHeight);
		headerText.setText("正在刷新...");
		// Scrolls to the top so the expanded header is in view.
		setSelection(0);
		listener.onRefresh();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void removeFooterView() {
		setFooter(FOOTER_HIDDEN);
	}

	public void removeFooterNoneView() {
		if (footerState == FOOTER_NONE) setFooter(FOOTER_HIDDEN);
	}

	public void setFooterEnabled(boolean enable) {
		setFooter(enable ? FOOTER_MORE : FOOTER_HIDDEN);
	}

	private void startLoadMore() {
		// Does nothing unless load-more is enabled, the footer offers more, and no refresh or load
		// is already running, so a stream of drag events starts at most one load.
		if (listener == null || !pullLoad || footerState != FOOTER_MORE || loading || refreshing) return;
		loading = true;
		append = true;
		setFooter(FOOTER_LOADING);
		listener.onLoadMore();
	}

	private void setFooter(int state) {
		footerState = state;
		footerText.setVisibility(state == FOOTER_HIDDEN ? View.GONE : View.VISIBLE);
		footerText.setText(state == FOOTER_LOADING ? "正在加载..." : state == FOOTER_NONE ? "没有更多了" : "查看更多");
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		// Requires the header layout to hold headerText in a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = height;
		headerText.setLayoutParams(lp);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// listener and pullRefresh are checked at attach time, so both must be set before the view
		// is attached. The refresh itself runs from a posted task, and only on the first attach.
		if (!started) {
			started = true;
			if (listener != null && pullRefresh) {
				post(new Runnable() {
					@Override
					public void run() {
						startRefresh();
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// Drag distance is damped: 90 px of finger movement adds 50 px of header. An
				// upward drag shrinks the header, never below 0.
				setHeaderHeight(Math.max(0, headerHeight + (int) (dy / 1.8f)));
				headerText.setText(headerHeight > refreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			} else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		default:
			lastY = -1;
			// On any other action, such as up or cancel, a header pulled past refreshHeight starts
			// a refresh, and a shorter one snaps back to 0.
			if (!refreshing && headerHeight > 0) {
				if (headerHeight > refreshHeight) startRefresh();
				else setHeaderHeight(0);
			}
			break;
		}
		// The event always reaches the ListView as well, so normal scrolling continues.
		return super.onTouchEvent(ev);
	}

	public interface IX2ListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface GetViewInterface<T> extends CommonListView.GetViewInterface<T> {
	}
}
