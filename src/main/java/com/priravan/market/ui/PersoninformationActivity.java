package com.priravan.market.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.control.GlobalData;
import com.priravan.market.persist.DataPref;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;

/**
 * 个人信息：opened from the avatar of the account header when the user is logged in. It shows the
 * account name, the nick name and the point count as they are stored after login.
 */
public class PersoninformationActivity extends ActionBarActivity {

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar bar = new NavigationTitleBar(this);
        bar.setTitle("个人信息");
        return bar;
    }

    @Override
    public View createContentView3() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        DataPref pref = DataPref.getInstance(this);
        addRow(layout, "账号", pref.getUserName());
        addRow(layout, "昵称", pref.getNickName());
        addRow(layout, "积分", String.valueOf(GlobalData.getInstance().getUserWealthPointNum()));
        return layout;
    }

    /** A missing value is shown as an empty row, so the labels keep their order. */
    private void addRow(LinearLayout layout, String label, String value) {
        TextView row = new TextView(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(12.0F), 0, dpToPx(12.0F), 0);
        row.setText(label + "：" + (value == null ? "" : value));
        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60.0F)));
    }
}
