package com.priravan.market.ui.widget;

public abstract class EasyPagerAdpter {
}
