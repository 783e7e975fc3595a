/*
 * Title bar whose right side is a search area: createRightLayout inflates it and keeps its input
 * field, search button and clear button in public fields for callers to wire up.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

public class SearchBar extends TitleActionBar {
	/**
	 * These three fields stay null until createRightLayout has inflated the layout.
	 */
	public ImageView clearButton;
	public EditText searchInput;
	public Button searchButton;

	public SearchBar(MarketBaseActivity activity) {
		super(activity);
	}

	@Override
	public View createRightLayout() {
		RelativeLayout layout = (RelativeLayout) activity.inflateLayout(R.layout.search_menu);
		searchInput = (EditText) layout.findViewById(R.id.search_input);
		searchButton = (Button) layout.findViewById(R.id.search_bt);
		clearButton = (ImageView) layout.findViewById(R.id.clear_search_bt);
		return layout;
	}

	@Override
	public void setupMenu(MarketBaseActivity activity) {

	}
}
