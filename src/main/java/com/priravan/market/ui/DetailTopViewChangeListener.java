/*
 * Declares one callback, hasTopVideoChanged, taking an int visibility value.
 */
package com.priravan.market.ui;

public interface DetailTopViewChangeListener {
	public void hasTopVideoChanged(int visible);
}
