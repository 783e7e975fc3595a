/*
 * Compact variant of the info header: the icon sits at the left with a two-line title to its
 * right, the action button stretches full width beneath them, and a banner image is shown. It
 * reuses the base construction and logging. It turns the banner on through hasBanner and replaces
 * getIconUrl, which buildLayout calls after the parent layout, to move the parent's views into
 * this arrangement.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class CompactInfoHeader extends BaseInfoHeader {

	public CompactInfoHeader(MarketBaseActivity activity,
			ListItemController controller, SubscribeActionAppInfo data,
			MultiFlowBannerHolder.StatsProvider listener) {
		super(activity, controller, data, listener);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Only titles longer than six characters get end ellipsis here. inflateInfoView sets two
		// lines but no ellipsize, so shorter titles keep none.
		if (title.length() > 6)
			this.titleText.setEllipsize(TextUtils.TruncateAt.END);
		// A trailing space is appended unless the device check disables it; for example "Chess"
		// becomes "Chess ".
		super.setTitle((CharSequence) (title + (DeviceUtils.isTitlePaddingDisabled() ? "" : " ")));
	}
	
	@Override
	protected boolean hasBanner() {
		return true;
	}
	
	@Override
	protected void getIconUrl() {
		ViewGroup topContainer = (ViewGroup) getRootView().findViewById(2131297580);
		int iconSize = getActivity6().getDimenPixelSize(2131165327);
		this.gifIconView.setIconSize(iconSize, iconSize);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(iconSize, iconSize);
		param.topMargin = baseActivity.dpToPx(2.5f);
		this.iconView.setLayoutParams(param);
		this.gifIconView.setLayoutParams(param);
		
		// A placeholder the same size as the icon, with the same 2.5dp top margin, is added to the
		// top container.
		View placeholder = this.createPlaceholder();
		param = new RelativeLayout.LayoutParams(iconSize, iconSize);
		param.topMargin = this.baseActivity.dpToPx(2.5f);
		topContainer.addView(placeholder, param);
		
		int spacingSize = this.getActivity6().getDimenPixelSize(2131165680);
		
		param = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
		param.height 		= RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.leftMargin 	= 0;
		param.rightMargin 	= 0;
		param.topMargin     = spacingSize;
		// The top container's params are edited in place and anchor it below view 2131297584,
		// separated by one spacing unit.
		param.addRule(RelativeLayout.BELOW, 2131297584);
		
		ViewGroup infoContainer = (ViewGroup) this.getRootView().findViewById(2131297582);
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		param.addRule(RelativeLayout.RIGHT_OF, 2131297207);
		infoContainer.setLayoutParams(param);
		infoContainer.setPadding(spacingSize, 0, 0, 0);
		// The action button moves from the info column to below it, spanning the full width
		infoContainer.removeView(actionButton);
		
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				this.getActivity6().getThemeDimenPixelSize(2131165339));
		
		param.addRule(RelativeLayout.BELOW, 2131297582);
		param.topMargin = spacingSize;
		// The bottom padding leaves one spacing unit plus 3dp under the full-width button.
		topContainer.setPadding(0, 0, 0, spacingSize + 
				baseActivity.dpToPx(3f));
		
		topContainer.addView(this.actionButton, param);
		
		// Each child of the button is stretched too, so its content fills the widened button.
		for (int i = 0; i < this.actionButton.getChildCount(); ++i) {
			View child = this.actionButton.getChildAt(i);
			child.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		
		subtitleText.setVisibility(View.GONE);
		
		// Always true in this class; the check lets a subclass that returns false leave the banner
		// and dividers untouched.
		if (this.hasBanner()) {
			int height = this.getActivity6().getThemeDimenPixelSize(2131165352);
			param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			this.imageContainer.setLayoutParams(param);
			this.imageContainer.setPadding(0, 0, 0, 0);
			this.imageContainer.setVisibility(View.VISIBLE);
			this.topDivider.setVisibility(View.GONE);
			// After this line, any later use of topDivider in this object sees null.
			this.topDivider = null;
			
			this.getRootView().findViewById(2131297579).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected String getBannerUrl() {
		String temp = super.getBannerUrl();
		// An empty URL from the parent is replaced with a fixed non-empty literal; otherwise the
		// parent is called a second time for the returned value.
		return StringUtil.isEmpty((CharSequence) temp) ? "abc" : super.getBannerUrl();
	}
	
	@Override
	protected View inflateInfoView() {
		titleText = new TextView(baseActivity);
		titleText.setLines(2);
		titleText.setTextColor(getActivity6().getThemeColor(2131099713));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity6().getDimenPixelSize(2131165648));
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		titleText.setLayoutParams(param);
		return titleText;
	}
		
	@Override
	public void updateUpdateBar() {
		
	}
	
	@Override
	protected ImageFrame createImageFrame() {
		ImageFrame result = new ImageFrame(getActivity6(), 1) {
			@Override
			public int[] getSpecifyIconSize() {
				// The frame reports a 45dp square icon size, and its icon view gets a corner
				// radius of 16.
				int iconSize = CompactInfoHeader.this.baseActivity.dpToPx(45.0F);
				return new int[] {iconSize, iconSize };
			}
		};
		result.getIconView().setCornerRadius(16, true);
		return result;
	}
}
