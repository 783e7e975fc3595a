/*
 * Single-method callback; implementers react in onBottom, which takes no arguments.
 */
package com.priravan.market.ui.widget.recycler;

public interface OnBottomListener {
    void onBottom();
}
