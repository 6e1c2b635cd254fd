/*
 * Answers a wheel's queries from a string list held by reference, so later changes to that list
 * show on the wheel. A null list acts as empty, and an index outside 0..size-1 yields null instead
 * of throwing.
 */
package com.ixnezo.utils.wheel;

import java.util.ArrayList;

/**
 * Wheel adapter over a list of ready-made strings.
 */
public class StringWheelAdapter implements WheelAdapter {

	private ArrayList<String> items;
	private int type;

	public StringWheelAdapter(ArrayList<String> items, int type) {
		this.items = items;
		this.type = type;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		if (items != null) {
			for (String item : items) {
				// Null entries count as length 0.
				if (item != null && item.length() > max) {
					max = item.length();
				}
			}
		}
		return max;
	}

	@Override
	public int getType() {
		return type;
	}
}
