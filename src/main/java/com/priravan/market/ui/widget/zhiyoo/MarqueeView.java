package com.priravan.market.ui.widget.zhiyoo;

public class MarqueeView {
}
