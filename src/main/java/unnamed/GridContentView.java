/*
 * Grid used by DialogContentLayout.setGridContent: it themes colour, selector and bottom padding,
 * hides the vertical scroll bar and applies over-scroll mode only where supported.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class GridContentView extends PinnedHeaderGridView
{
    private MarketBaseActivity activity;

    public GridContentView(MarketBaseActivity activity)
    {
        super(activity);
        this.activity = activity;

        setCacheColorHint(this.activity.getColorRes(2131099722));
        setBackgroundColor(this.activity.getColorRes(2131099722));
        setSelector(activity.getThemeDrawable(2131231640));
        setVerticalScrollBarEnabled(false);
    }
    
    @Override
    public void setBottomOverlay(View view) {
        setPadding(0, 0, 0, activity.getDimenPixelSize(2131165823));
    }

    public void setGridViewOverScrollMode(int mode)
    {
        // setOverScrollMode exists only from API level 9.
        if (Build.VERSION.SDK_INT >= 9)
        {
            setOverScrollMode(mode);
        }
    }
}
