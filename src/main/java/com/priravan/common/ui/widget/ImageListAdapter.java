package com.priravan.common.ui.widget;

public abstract class ImageListAdapter extends android.widget.BaseAdapter {
}
