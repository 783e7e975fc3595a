package com.priravan.market.ui.widget;

public class SimpleTextView {
}
