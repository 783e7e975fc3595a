/*
 * A topic row that hides the title view, never uses the highlight colour, shows the date without
 * the reply format and starts no image load, since onShow does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class NoTitleInfoHolder extends BaseInfoHolder {

    public NoTitleInfoHolder(MarketBaseActivity activity, CommonInfo info, ViewGroup parent) {
        super(activity, info, parent);

        // 隐藏掉title栏位
        getRootView().findViewById(R.id.zy_topic_title).setVisibility(View.GONE);
    }

    @Override
    protected boolean isHighlightEnabled() {
        return false;
    }

    @Override
    protected String formatMark(String keyMark) {
        return keyMark;
    }

    @Override
    public void onShow() {
    }
}
