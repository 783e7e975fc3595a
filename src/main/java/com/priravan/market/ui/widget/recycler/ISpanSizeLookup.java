package com.priravan.market.ui.widget.recycler;

/**
 * An adapter of a grid recycler view that says how many columns the grid has and how many of them
 * each item takes.
 */
public interface ISpanSizeLookup {
    int getSpanCount();

    int getSpanSize2(int position);
}
