package com.example.zotaifinance.wheel_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. It shows the current item in the middle with the visible items
 * around it. A drag up or down turns it one item per item height dragged (a drag up brings the next
 * items), and every step it turns is reported to its changing listeners as onChanged(wheel, old, new).
 */
public class WheelView extends View {
	private static final int TEXT_SIZE_SP = 18;
	private static final int COLOR_ITEM = Color.parseColor("#888888");
	private static final int COLOR_CURRENT = Color.parseColor("#eb9e05");
	private static final int COLOR_LINE = Color.parseColor("#e5e5e5");

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	/** Where the last touch event of a drag was, and how far the items are moved off their rows. */
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		super(context);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(COLOR_LINE);
		itemHeight = (int) (textSize * 2.2f);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item (wrapped round on a cyclic wheel) and tells the listeners. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** The item drawn offset rows from the current one, or null where the wheel has none. */
	private String itemAt(int offset) {
		int count = itemsCount();
		int index = currentItem + offset;
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		int width = (int) (itemPaint.measureText("0") * (maxLength + 4)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			String text = itemAt(i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			itemPaint.setColor(i == 0 && Math.abs(scrollOffset) < itemHeight / 2f ? COLOR_CURRENT : COLOR_ITEM);
			canvas.drawText(text, centerX, y + baseline, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The wheel keeps the drag, so a scrolling parent does not take it.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				turnByOffset();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollOffset += event.getY() - lastY;
				turnByOffset();
				// It settles on the nearest row.
				if (scrollOffset > itemHeight / 2f) {
					step(-1);
				} else if (scrollOffset < -itemHeight / 2f) {
					step(1);
				}
				scrollOffset = 0;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** Turns one item for every whole item height dragged, stopping at the ends of a wheel that is not cyclic. */
	private void turnByOffset() {
		while (scrollOffset >= itemHeight && step(-1)) {
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight && step(1)) {
			scrollOffset += itemHeight;
		}
		if (!cyclic) {
			// Past the first or last item the wheel does not move further.
			if (currentItem == 0 && scrollOffset > 0 || currentItem == itemsCount() - 1 && scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
	}

	/** Moves the current item by delta rows; false at an end of a wheel that is not cyclic. */
	private boolean step(int delta) {
		int count = itemsCount();
		int next = currentItem + delta;
		if (!cyclic && (next < 0 || next >= count)) {
			return false;
		}
		setCurrentItem(next);
		return true;
	}
}
