/*
 * prepare has an empty body, so calling it has no effect.
 */
package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

public class StatusBarHelper {

    public static void prepare(MarketBaseActivity activity) {
    }
}
