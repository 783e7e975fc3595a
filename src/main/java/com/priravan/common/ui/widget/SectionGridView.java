package com.priravan.common.ui.widget;

public class SectionGridView extends android.widget.GridView {
}
