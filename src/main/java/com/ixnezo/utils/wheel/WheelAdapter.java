package com.ixnezo.utils.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {

	/**
	 * @return the number of items
	 */
	int getItemsCount();

	/**
	 * @return the text of the item at index, or null when index is out of range
	 */
	String getItem(int index);

	/**
	 * @return the length of the longest item text, used to size the wheel
	 */
	int getMaximumLength();

	/**
	 * @return the adapter's display type
	 */
	int getType();
}
