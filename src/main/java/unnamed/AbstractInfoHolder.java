/*
 * Builds a two-column info row: a single-line title pinned to the top left and a value pinned to
 * the top right of a fixed-height RelativeLayout. buildView creates both text views. setTitle,
 * setValue and bindType take effect only after buildView has run, because they skip the update
 * while the views are still null. Subclasses supply the data type and can read paddingPx, which is
 * resolved from a theme dimension at construction.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.util.StringUtils;
import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;

public abstract class AbstractInfoHolder<Data> extends
		BaseItem<Data> implements ItemView {

	private RelativeLayout rootLayout;

	private TextView titleView;
	private TextView valueView;

	/**
	 * Pixel size resolved from a theme dimension once, when the holder is constructed, and exposed
	 * to subclasses.
	 */
	protected int paddingPx;

	public AbstractInfoHolder(MarketBaseActivity activity, Data data) {
		super(activity, data);
		paddingPx = activity
				.getThemeDimenPixelSize(2131165890);
	}

	/**
	 * Picks the title suffix by type. Types 1, 2, 5 and 7 each have their own string, and every
	 * other value, including 0 and negatives, falls to the last branch. Each branch joins the same
	 * prefix string with its suffix and passes the result to StringUtils.getHighLightText with the
	 * same theme colour and the fixed bounds 2 and 6, so only the suffix differs between branches.
	 */
	public void bindType(int type) {
		if (type == 1){
			setTitle(StringUtils
					.getHighLightText(
					getActivity6()
							.getThemeString(
									2131559380)
							+ getActivity6().getThemeString(
									2131559161),
							getActivity6().getThemeColor(
									2131099959), 2, 6));
		}else if(type == 2){
			setTitle(StringUtils
					.getHighLightText(
					getActivity6()
							.getThemeString(
									2131559380)
							+ getActivity6().getThemeString(
									2131559367),
							getActivity6().getThemeColor(
									2131099959), 2, 6));
		}else if (type == 5){
			setTitle(StringUtils
					.getHighLightText(
					getActivity6()
							.getThemeString(
									2131559380)
							+ getActivity6().getThemeString(
									2131559034),
							getActivity6().getThemeColor(
									2131099959), 2, 6));
		}else if(type == 7){
			setTitle(StringUtils
					.getHighLightText(
					getActivity6()
							.getThemeString(
									2131559380)
							+ getActivity6().getThemeString(
									2131559252),
							getActivity6().getThemeColor(
									2131099959), 2, 6));
		}else{
			setTitle(StringUtils
					.getHighLightText(
					getActivity6()
							.getThemeString(
									2131559380)
							+ getActivity6().getThemeString(
									2131559030),
							getActivity6().getThemeColor(
									2131099959), 2, 6));
		}
	}

	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setValue(CharSequence value) {
		if (valueView != null) {
			valueView.setText(value);
		}
	}

	/**
	 * Height comes from a theme dimension, so every row has the same fixed height whatever the
	 * text size.
	 */
	protected View buildView() {
		int height = getActivity6().getThemeDimenPixelSize(
				2131165889);

		rootLayout = new RelativeLayout(getActivity6());
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);

		rootLayout.setLayoutParams(rootParams);

		titleView = new TextView(getActivity6());
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getDimenPixelSize(2131165647));
		titleView.setTextColor(getActivity6().getThemeColor(
				2131099959));
		// The fixed id lets other views in the layout be positioned relative to the title.
		titleView.setId(R.id.left_bottom_text_id);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(titleView, titleParams);

		valueView = new TextView(getActivity6());
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		// Starts with a default theme string, which stays visible until setValue replaces it.
		valueView.setText(getActivity6().getThemeString(2131558591));
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getDimenPixelSize(2131165647));
		valueView.setTextColor(getActivity6().getColorRes(2131099959));

		RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		valueParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rootLayout.addView(valueView, valueParams);

		return rootLayout;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void initViews() {
	}

	/**
	 * Always reports the row as selectable; a subclass can override this to opt out.
	 */
	protected boolean isSelectable() {
		return true;
	}

}
