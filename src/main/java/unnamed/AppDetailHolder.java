/*
 * Fills a list card from a CommonInfo item. The constructor looks up each view once and puts a
 * themed icon before the reply-count text. bind casts its argument and hands it to bindInfo, which
 * runs the base binding first and then sets the title with its column tail, the counts and an
 * optional right mark. The icon, GIF and subtitle getters give the base class the second icon slot
 * and the name text, while load runs the base load and then puts the item's image URL into the
 * primary icon and GIF view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.zhiyoo.TailTextView;

public class AppDetailHolder extends CommonInfoHolder {

	private TailTextView tailText;
	private TextView nameText;
	private TextView priceText;
	private IconView secondIcon;
	private TextView tagText;
	private TextView sizeText;
    private GifImageView secondGifImage;

    private TextView ratingText;

    protected IconView primaryIcon;

    private GifImageView gifImage;

	public AppDetailHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);

        primaryIcon = (IconView) itemView.findViewById(R.id.zy_app_icon_layout);
        gifImage = (GifImageView) itemView.findViewById(R.id.zy_gif_image);
		secondIcon = (IconView) itemView.findViewById(R.id.zy_topic_second_icon);
        secondGifImage = (GifImageView) itemView.findViewById(R.id.zy_topic_second_gif_image);
		tailText = (TailTextView) itemView.findViewById(R.id.zy_tail_subject);
		nameText = (TextView) itemView.findViewById(R.id.zy_app_name);
		priceText = (TextView) itemView.findViewById(R.id.zy_post_date);
		tagText = (TextView) itemView.findViewById(R.id.zy_app_comment_count);

		Drawable d = getActivity().getThemeDrawable(R.drawable.ic_zy_comment);
        int size = activity.getDimenPixelSize(R.dimen.zy_icon_size);
        // setCompoundDrawables draws with the drawable's current bounds, so without this square of
        // zy_icon_size pixels the icon would have no size.
        d.setBounds(0, 0, size, size);
		tagText.setCompoundDrawables(d, null, null, null);
		sizeText = (TextView) itemView.findViewById(R.id.zy_app_view_count);
		ratingText = (TextView) itemView.findViewById(R.id.zy_app_star_count);
	}

	@Override
	public void bind(Object data) {
		bindInfo((CommonInfo)data);
	}

	@Override
	public void bindInfo(CommonInfo info) {
		super.bindInfo(info);

		setTitle(info.getTitle());
		// A column name shows only for a positive column id; otherwise the empty tail clears any
		// tail left by an earlier item when the row is reused.
		if (info.getColumnId() > 0) {
			setTail(info.getColumnName());
		} else {
			setTail("");
		}
		priceText.setText(info.getAvatarUrl());
		sizeText.setText(info.getViewCount());
		tagText.setText(info.getReplyCount());
		if (ratingText != null) {
			// The rating and its description label switch together, and INVISIBLE keeps their
			// space so the row does not shift when a mark is missing.
			if (StringUtils.isEmpty(((CommonInfo)getData()).getRightMarkText())) {
				ratingText.setVisibility(View.INVISIBLE);
				itemView.findViewById(R.id.zy_app_star_desc).setVisibility(View.INVISIBLE);
			} else {
				itemView.findViewById(R.id.zy_app_star_desc).setVisibility(View.VISIBLE);
				ratingText.setVisibility(View.VISIBLE);
				ratingText.setText(((CommonInfo)getData()).getRightMarkText());
			}
		}
        itemView.forceLayout();
	}

    protected void setTitle(CharSequence title) {
		tailText.setText(title);
	}

	protected void setTail(String tail) {
		tailText.setTailText(tail);
	}

	@Override
	protected TextView getSubtitleView() {
		return nameText;
	}

	@Override
	protected IconView getIconView() {
		// The base class gets the second icon slot; the primary icon is loaded separately in load.
		return secondIcon;
	}

	@Override
	protected GifImageView getGifView() {
		return secondGifImage;
	}

	@Override
    protected TextView getTitleView() {
        return tailText;
    }

    @Override
    public void load() {
        super.load();
        loadImage(primaryIcon, gifImage, ((CommonInfo)getData()).getImageUrl());
    }
}
