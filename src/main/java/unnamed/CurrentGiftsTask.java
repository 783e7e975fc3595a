/*
 * Reuses the exchange-gift list request, with its paging arguments and parser unchanged, against
 * the current-gifts action.
 */
package unnamed;

import android.content.Context;

public class CurrentGiftsTask extends ExchangeGiftsTask {

    public CurrentGiftsTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userdraw/getCurrentGifts";
    }
}
