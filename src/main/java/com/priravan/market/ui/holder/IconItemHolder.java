package com.priravan.market.ui.holder;

public abstract class IconItemHolder<Data> extends BaseHolder<Data> {
}
