package com.priravan.market.ui.widget.gestureview;

public class GestureImageView {
}
