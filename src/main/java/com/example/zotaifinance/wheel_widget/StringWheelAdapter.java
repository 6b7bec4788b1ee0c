package com.example.zotaifinance.wheel_widget;

import java.util.ArrayList;

/**
 * A WheelAdapter over a list of strings: the wheel shows the list's items in their order.
 */
public class StringWheelAdapter implements WheelAdapter {
	private final ArrayList<String> items;
	private final int length;

	/**
	 * @param items the wheel's items
	 * @param length how many of them the wheel shows, from the first
	 */
	public StringWheelAdapter(ArrayList<String> items, int length) {
		this.items = items;
		this.length = Math.min(length, items.size());
	}

	@Override
	public int getItemsCount() {
		return length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < length) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < length; i++) {
			max = Math.max(max, items.get(i).length());
		}
		return max;
	}
}
