package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import cn.ralrenex.market.R;

/**
 * Base of the older Go detail screens: it reads the intent (parseIntent), puts a header (title
 * and a right button, filled by the initHeader* steps) above the content (createContentView, by
 * default the body of createBodyView) and the footer (createFooterView), and shows a loading
 * dialog (dialog id 2, which the screen creates) while work runs.
 */
public abstract class BaseGoActivity extends PageActivity {

    /** Device models whose screens need fixed margins. */
    public enum DeviceModel {
        Coolpad_9900, S300, OTHER
    }

    protected static final int DIALOG_LOADING = 2;

    protected LayoutInflater inflater;
    /** The FLG extra of the intent: where the screen was opened from. */
    protected byte flag = 1;
    protected View headerView;
    protected DeviceModel deviceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        deviceModel = "Coolpad 9900".equalsIgnoreCase(Build.MODEL) ? DeviceModel.Coolpad_9900
                : "S300".equalsIgnoreCase(Build.MODEL) ? DeviceModel.S300 : DeviceModel.OTHER;
        parseIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = inflater.inflate(R.layout.view_go_header, root, false);
        initHeaderLeft();
        initHeaderTitle();
        initHeaderRight();
        initHeaderExtra();
        root.addView(headerView);
        View content = createContentView();
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        View footer = createFooterView();
        if (footer != null) {
            root.addView(footer);
        }
        setContentView(root);
    }

    public abstract int getPageId();

    /** A colour of the app's resources, as the header steps set it. */
    public int getColorValue(int resId) {
        return getThemeResources().getColor(resId);
    }

    protected abstract void parseIntent();

    protected View createContentView() {
        return createBodyView();
    }

    protected View createBodyView() {
        return null;
    }

    protected View createFooterView() {
        return null;
    }

    protected void initHeaderLeft() {
    }

    protected void initHeaderTitle() {
    }

    protected void initHeaderRight() {
    }

    protected void initHeaderExtra() {
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /** The context whose theme (skin) the screen's art is read from. */
    public Context getSkinContext() {
        return this;
    }

    public int getDimen(int resId) {
        return (int) getResources().getDimension(resId);
    }

    public void showLoadingDialog(int messageRes, int styleRes) {
        showDialog(DIALOG_LOADING);
    }

    public void dismissLoadingDialog() {
        removeDialog(DIALOG_LOADING);
    }
}
