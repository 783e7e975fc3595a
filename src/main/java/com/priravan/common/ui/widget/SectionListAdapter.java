package com.priravan.common.ui.widget;

public abstract class SectionListAdapter extends ImageListAdapter {
}
