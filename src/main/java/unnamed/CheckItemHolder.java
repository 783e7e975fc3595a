/*
 * A row with a check box that shows or hides its bound item. Tapping the toggle container and a
 * change from the check view both go through onCheckViewStatusChanged. That method writes the
 * item's visible flag, sets the box and notifies an optional listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;

public class CheckItemHolder extends BaseItem<ZhiyooItem> implements View.OnClickListener, CustomCheckView.OnCheckViewStatusChangeListener, ItemView {
    private View rootView;
    private RelativeLayout toggleContainer;
    private CustomCheckView checkView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Optional; while it is null, changes are applied without any notice.
     */
    private OnCheckedListener checkedListener;

    public CheckItemHolder(MarketBaseActivity activity, ZhiyooItem item, ViewGroup parent) {
        super(activity, item);
        inflateViews(parent);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setContainerVisibility(int visibility) {
        toggleContainer.setVisibility(visibility);
    }

    /**
     * A null or empty title is ignored and the previous text stays; setSubtitle works the same
     * way.
     */
    public void setTitle(String title) {
        if (StringUtils.isEmpty((CharSequence) title)) {
            return;
        }
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        if (StringUtils.isEmpty((CharSequence) subtitle)) {
            return;
        }
        subtitleView.setText(subtitle);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
    }

    @SuppressLint({"NewApi"})
    private void inflateViews(ViewGroup parent) {
        rootView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(2131427495, parent, false);
        toggleContainer = (RelativeLayout) rootView.findViewById(2131297434);
        toggleContainer.setOnClickListener(this);
        checkView = (CustomCheckView) rootView.findViewById(2131296519);
        checkView.setOnCheckViewStatusChangeListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title);
        subtitleView = (TextView) rootView.findViewById(2131296742);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297434:
                // tapping the row toggles the check box
                onCheckViewStatusChanged(!checkView.isChecked());
                return;
            default:
                return;
        }
    }

    @Override
    public void onCheckViewStatusChanged(boolean isChecked) {
        getData().setVisible(isChecked);
        setChecked(isChecked);
        if (checkedListener != null) {
            checkedListener.onChanged();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }

    public interface OnCheckedListener {
        void onChanged();
    }
}
