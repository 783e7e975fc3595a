package cn.ralrenex.market.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.PageActivity;

/**
 * Base of the older Go screens (the guide, feedback, update dialog, history and category pages).
 * They imported it as unnamed.BaseActivity, but that name belongs to the base of a newer screen
 * layer, a MarketBaseActivity whose onCreate and createContentView are public, which these pages
 * override as protected and which GoMainActivity cannot host as a tab page. This one is a
 * PageActivity: it sets the window flags and mode of the page, then shows its header above its
 * content when the page builds one (createContentView), else leaves the content to the page.
 */
public abstract class BaseActivity extends PageActivity {
    protected LayoutInflater layoutInflater;
    /** How the page lays out its parts; setDefaultMode() sets it. */
    protected int mode;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);
        setDefaultMode();
        getWindow().addFlags(getWindowFlags());
        View content = createContentView();
        if (content != null) {
            View header = createHeaderView();
            if (header == null) {
                setContentView(content);
            } else {
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                root.addView(header);
                root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                setContentView(root);
            }
        }
    }

    /** The page's id in the click log. */
    public int getPageId() {
        return 0;
    }

    /** The page's flags in the click log. */
    public int getFlags() {
        return 0;
    }

    public int getLayoutMode() {
        return 0;
    }

    /** Window flags the page adds. */
    public int getWindowFlags() {
        return 0;
    }

    protected void setDefaultMode() {
    }

    protected boolean isUseTabs() {
        return false;
    }

    public int getCurrentTab() {
        return 0;
    }

    /** The tab the page shows, as the main screen keeps it across a restart. */
    public int getSelectedTabIndex() {
        return getCurrentTab();
    }

    protected View createHeaderView() {
        return null;
    }

    protected View createContentView() {
        return null;
    }

    public Context getContext() {
        return this;
    }

    public int getDimen(int resId) {
        return (int) getResources().getDimension(resId);
    }

    /** Shows a spinner with the message until dismissProgressDialog(). */
    public void showProgressDialog(int messageRes, int styleRes) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, null, getString(messageRes), true, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
