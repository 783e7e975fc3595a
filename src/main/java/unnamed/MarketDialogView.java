package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The market's dialog view under the names the older screens use: its visible area is the
 * content layout (createContentLayout) and the box inside it the button bar (createButtonBar);
 * a subclass builds either its own way.
 */
public class MarketDialogView extends com.priravan.market.ui.widget.MarketDialogView {

    protected LinearLayout contentLayout;
    protected LinearLayout buttonBar;

    public MarketDialogView(MarketBaseActivity context) {
        super(context);
    }

    @Override
    public void createVisibleAreaView(int padding, LinearLayout.LayoutParams p) {
        createContentLayout(padding, p);
        mVisibleArea = contentLayout;
    }

    @Override
    public void createContainerView(int padding, LinearLayout.LayoutParams p) {
        createButtonBar(padding, p);
        mContainer = buttonBar;
    }

    public void createContentLayout(int direction, LinearLayout.LayoutParams params) {
        super.createVisibleAreaView(direction, params);
        contentLayout = mVisibleArea;
    }

    public void createButtonBar(int direction, LinearLayout.LayoutParams params) {
        super.createContainerView(direction, params);
        buttonBar = mContainer;
    }

    public void setContentBackground(Drawable background) {
        contentLayout.setBackgroundDrawable(background);
    }
}
