package com.priravan.market.ui.widget;

import android.content.Context;

import com.priravan.market.ui.CleanTmsActivity;

import unnamed.PinnedListView;

/** The deep-clean page's list of categories (unnamed.CategoryListView is the Go category screen's list). */
public class CategoryListView extends PinnedListView {

    public CategoryListView(Context context, CleanTmsActivity activity) {
        super(context);
    }
}
