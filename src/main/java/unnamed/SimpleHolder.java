/*
 * Adds nothing to SimpleCommonHolder; it only passes the item view and activity to its
 * constructor.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class SimpleHolder extends SimpleCommonHolder {

	public SimpleHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);
	}
}
