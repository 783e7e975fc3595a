/*
 * Shows a CommonInfo item as one title line and an image. bindInfo runs the base binding before
 * writing the title, and load runs the base load before fetching the item's image URL into the
 * icon and GIF view. getSubtitleView returns null, so the base class gets no subtitle view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class AppSimpleHolder extends CommonInfoHolder {

	private IconView icon;
    private GifImageView gifImage;
	private TextView titleText;

	public AppSimpleHolder(View itemView,
			MarketBaseActivity activity) {
		super(itemView, activity);

		titleText = (TextView) itemView.findViewById(R.id.zy_tail_subject);
		icon = (IconView) itemView.findViewById(R.id.zy_app_icon_layout);
        gifImage = (GifImageView) itemView.findViewById(R.id.zy_gif_image);
		
	}

	@Override
	protected TextView getTitleView() {
		return titleText;
	}

	@Override
	public void bind(Object data) {
		bindInfo((CommonInfo)data);
	}

	@Override
	public void bindInfo(CommonInfo info) {
		super.bindInfo(info);

		titleText.setText(info.getTitle());
	}

	@Override
	protected TextView getSubtitleView() {
		return null;
	}

    @Override
    public void load() {
        super.load();
        loadImage(icon, gifImage, ((CommonInfo)getData()).getImageUrl());
    }
}
