package com.priravan.common.ui.widget;

public abstract class SectionGridAdapter extends ImageListAdapter {
}
