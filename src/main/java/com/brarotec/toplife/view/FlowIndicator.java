/*
 * Draws count evenly spaced dots in one row, centred horizontally and vertically. The dot at
 * selection takes the accent colour and the rest are grey. setCount both re-measures and redraws,
 * while setSeletion only redraws.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the selected page's dot highlighted.
 */
public class FlowIndicator extends View {
	private int count, selection;
	/**
	 * Dot radius is 3dp and the gap is 8dp, both converted to pixels once from the screen density.
	 */
	private final float radius, space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the dots plus the gaps between them, e.g. 4 dots at density 2 give 4*12 + 3*16
		// = 96 px plus padding. The max keeps zero dots from producing a negative gap.
		int width = (int) (count * 2 * radius + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starts at the centre of the first dot, so the row sits centred in the actual width,
		// which can differ from the measured width.
		float x = (getWidth() - (count * 2 * radius + Math.max(0, count - 1) * space)) / 2 + radius;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? 0xffff9f72 : 0xffcccccc);
			canvas.drawCircle(x + i * (2 * radius + space), getHeight() / 2f, radius, paint);
		}
	}
}
