package com.example.zotaifinance.wheel_widget;

/** 滚轮适配器 */
public interface WheelAdapter {
	/** @return the items count  */
	public int getItemsCount();
	
	/**
	 * @param index the item index
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/** @return the maximum length of the item */
	public int getMaximumLength();
}
