package com.priravan.common.ui.widget;

public class TagView {
}
