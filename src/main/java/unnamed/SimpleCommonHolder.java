/*
 * An AppDetailHolder whose setTail does nothing, so any tail passed in is ignored.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class SimpleCommonHolder extends AppDetailHolder {
    public SimpleCommonHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
    }

    @Override
    protected void setTail(String tail) {
    }
}
