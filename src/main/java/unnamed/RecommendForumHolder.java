/*
 * Binds a recommended forum's title, description and tags to three fixed tag views. The row
 * registers itself as its own click listener, and onClick does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class RecommendForumHolder extends BaseHolder
		implements View.OnClickListener {

	private TextView titleText;
	private TextView descText;
	private TextView[] tagViews;

	public RecommendForumHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);

		titleText = (TextView) itemView.findViewById(R.id.zy_title);
		descText = (TextView) itemView.findViewById(R.id.zy_desc);
		tagViews = new TextView[3];
		tagViews[0] = (TextView) itemView.findViewById(R.id.zy_tag_1);
		tagViews[1] = (TextView) itemView.findViewById(R.id.zy_tag_2);
		tagViews[2] = (TextView) itemView.findViewById(R.id.zy_tag_3);

		itemView.setOnClickListener(this);
	}

	@Override
	public void bind(Object data) {
		bindInfo((RecommendForumInfo)data);
	}

	public void bindInfo(RecommendForumInfo info) {
		super.bind(info);

		titleText.setText(info.getTitle());
		descText.setText(info.getDescription());
		// Fixed to three tag views; extra tags are not shown, and unused views are cleared.
		for (int i = 0; i < tagViews.length; i++) {
			// getTags must not be null. With tags {"a", "b"}, the views read "a", "b" and an empty
			// string.
			tagViews[i].setText(i < info.getTags().length ? info.getTags()[i] : "");
		}
	}

	@Override
	public void onClick(View v) {

	}
}
