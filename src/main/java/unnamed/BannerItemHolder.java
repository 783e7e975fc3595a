/*
 * Shows a CommonInfo banner. The constructor sizes the image to the screen width according to the
 * info type and places the title, bindInfo sets the title text, and load fetches the item's image
 * URL into the icon and GIF view; onClick does nothing.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class BannerItemHolder extends ClickableHolder {

	private TextView titleText;
	private IconView icon;
    private GifImageView gifImage;

	public BannerItemHolder(View itemView, MarketBaseActivity activity, int infoType) {
		super(itemView, activity);

		icon = (IconView) itemView.findViewById(R.id.zy_app_icon_layout);
        gifImage = (GifImageView) itemView.findViewById(R.id.zy_gif_image);
		titleText = (TextView) itemView.findViewById(R.id.zy_tail_subject);

		// The cast requires the title's parent to be a FrameLayout, and the params are changed in
		// place.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleText.getLayoutParams();

		// info types 13 and 15 are laid out two per row
		if (infoType == 13 || infoType == 15) {
			// Two outer paddings plus the gap between the pair are subtracted before halving: with
			// a 1080 px screen and 16 px padding, w = (1080 - 48) / 2 = 516 and the height is
			// (int) (516 * 0.547) = 282.
			int w = (this.activity.getScreenWidth() - activity.getThemeDimenPixelSize(R.dimen.zy_small_padding) * 3) / 2;
			icon.getLayoutParams().width = w;
			icon.getLayoutParams().height = (int) (w * 0.547f);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			lp.topMargin = activity.getThemeDimenPixelSize(R.dimen.zy_small_padding);
		} else {
			// Full width minus both outer paddings: with 1080 px and 16 px padding, w = 1048 and
			// the height is (int) (1048 * 0.3181) = 333.
			int w = this.activity.getScreenWidth() - activity.getThemeDimenPixelSize(R.dimen.zy_small_padding) * 2;
			icon.getLayoutParams().width = w;
			icon.getLayoutParams().height = (int) (w * 0.3181f);
			lp.gravity = Gravity.CENTER;
			lp.topMargin = 0;
		}
	}

	@Override
	public void bind(Object data) {
		bindInfo((CommonInfo)data);
	}

	public void bindInfo(CommonInfo info) {
		super.bind(info);
		titleText.setText(info.getTitle());
	}

	@Override
	public void load() {
        super.load();
		loadImage(icon, gifImage, ((CommonInfo)getData()).getImageUrl());
	}

	@Override
	public void onClick(View v) {
		
	}

}
