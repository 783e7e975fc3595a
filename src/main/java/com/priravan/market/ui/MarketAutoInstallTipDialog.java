/*
 * Dialog-style activity that explains the install_as_root tip and offers a single button. The
 * negative and neutral buttons are hidden. The positive button opens the accessibility settings,
 * shows a toast window and then closes this activity.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

public class MarketAutoInstallTipDialog extends DialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResources().setNegativeButtonVisible(false);
        initResources().setNeutralButtonVisible(false);
        initResources().setBottomDividerDrawable(getResources().getDrawable(R.color.common_dialog_right_bottom_bg));
        initResources().setTitle(R.string.install_as_root);
        initResources().setContentView(getLayoutInflater().inflate(R.layout.layout_auto_install_permissions_tip, null));
        initResources().setPositiveButtonText(R.string.go_to_open);
        initResources().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketAutoInstallTipDialog.this.openAccessibilitySettings();
                MarketAutoInstallTipDialog.this.showToastWindow();
                MarketAutoInstallTipDialog.this.finish();
            }
        });
    }
}
