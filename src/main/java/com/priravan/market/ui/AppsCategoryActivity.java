/*
 * Shows one app category. onCreate reads the CategoryInfo parcelable stored under "EXTRA_DATA" and
 * hands it to an AppsCategoryView, which becomes the whole content view. That view is registered
 * with this activity's ListenerManager, and onDestroy unregisters the same instance.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;

import com.priravan.market.model.CategoryInfo;

import unnamed.AppsCategoryView;
import unnamed.BaseActivity;
import unnamed.ListenerManager;

public class AppsCategoryActivity extends BaseActivity {
    AppsCategoryView categoryView;
    CategoryInfo category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra leaves category null, and it is passed to the view unchanged.
        category = intent.getParcelableExtra("EXTRA_DATA");

        categoryView = new AppsCategoryView(this, false);
        categoryView.setCategory(category);
        setContentView(categoryView);
        ListenerManager.get(this).register(categoryView);
    }

    protected void onDestroy() {
        super.onDestroy();
        ListenerManager.get(this).unregister(categoryView);
    }
}
