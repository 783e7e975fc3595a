package com.priravan.common.ui.widget;

public interface MarqueeItem {
}
