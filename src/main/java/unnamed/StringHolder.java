/*
 * A BaseHolder typed to String data that only forwards the item view and activity to the base
 * constructor.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class StringHolder extends BaseHolder<String> {

	public StringHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);
	}
}
