package com.priravan.common.ui.widget;

public class SectionListView extends android.widget.ListView {
}
