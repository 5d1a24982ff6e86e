/*
 * Stacks a header label, the child view created by the subclass and a footer label vertically, and
 * watches touches before the child sees them. A drag measured from the down point shows the pull
 * or release label. Releasing past threshold shows the refreshing label, sets refreshing and calls
 * the listener. While refreshing, touches are not tracked until onRefreshComplete, and the label
 * texts for each end are set through the proxy.
 */
package com.brarotec.toplife.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view with a label above and below it. Pulling down at its top reports onPullDownToRefresh;
 * pulling up at its end reports onPullUpToRefresh. onRefreshComplete hides the labels again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final Label header, footer;
	private final T refreshableView;
	/**
	 * 60dp in pixels; a drag longer than this counts as a refresh request.
	 */
	private final int threshold;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new Label(context);
		footer = new Label(context);
		// Called from this constructor before the subclass's own fields are initialised, so
		// implementations should rely only on the arguments.
		refreshableView = createRefreshableView(context, attrs);
		addView(header.text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 lets the child take whatever space the two labels leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer.text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.text.setVisibility(GONE);
		footer.text.setVisibility(GONE);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * start targets the header and end the footer. The returned object writes straight into the
	 * labels, so later show calls use the new texts.
	 */
	public ILoadingLayout getLoadingLayoutProxy(final boolean start, final boolean end) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (start) header.updated = label;
				if (end) footer.updated = label;
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (start) header.pull = label;
				if (end) footer.pull = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (start) header.refreshing = label;
				if (end) footer.refreshing = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (start) header.release = label;
				if (end) footer.release = label;
			}
		};
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no listener, or while a refresh is running, touches pass through without tracking.
		if (listener != null && !refreshing) {
			float dy = ev.getY() - downY;
			// canScrollVertically(-1) false means the child is at its top, and (1) false means it
			// is at its end; a child too short to scroll is both.
			boolean top = !refreshableView.canScrollVertically(-1), bottom = !refreshableView.canScrollVertically(1);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// e.g. at density 2 the threshold is 120 px: a 100 px drag down shows the pull
				// label and a 150 px drag shows the release label.
				if (dy > 0 && top) header.show(dy > threshold ? header.release : header.pull);
				else if (dy < 0 && bottom) footer.show(-dy > threshold ? footer.release : footer.pull);
				break;
			case MotionEvent.ACTION_UP:
				if (dy > threshold && top) {
					refreshing = true;
					header.show(header.refreshing);
					listener.onPullDownToRefresh(this);
				} else if (-dy > threshold && bottom) {
					refreshing = true;
					footer.show(footer.refreshing);
					listener.onPullUpToRefresh(this);
				} else {
					// A short release, or one away from an edge, hides both labels again.
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			}
		}
		// Events always reach the child as well, so it keeps scrolling while the labels show.
		return super.dispatchTouchEvent(ev);
	}

	private static class Label {
		final TextView text;
		/**
		 * updated stays null until set, and show then prints the label alone; once set, it is
		 * added on a second line.
		 */
		CharSequence pull = "", release = "", refreshing = "", updated;

		Label(Context context) {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			text.setPadding(0, padding, 0, padding);
			text.setVisibility(GONE);
		}

		void show(CharSequence label) {
			text.setText(updated == null ? label : label + "\n" + updated);
			text.setVisibility(VISIBLE);
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
