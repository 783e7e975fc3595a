package com.priravan.market.ui.widget.wheelview;

public class WheelView {
}
