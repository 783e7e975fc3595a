package com.priravan.market.ui.widget.recycler;

public interface ISpanSizeLookup {
}
