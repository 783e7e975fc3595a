/*
 * Builds a centered, stacked app header: the icon sits on top, a block with the title and size
 * text sits below it, and the action button sits under that block. The constructor registers the
 * object with the EventHub singleton. buildLayout runs the parent layout first and then
 * getIconUrl, which rearranges the parent's views and relies on the id that inflateInfoView gives
 * the info block. Click and option logging go through the optional StatsProvider when one is
 * supplied. onItemSelected stores a subscribe result and, when the result matches this item,
 * updates the item and refreshes the content on the activity.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class BaseInfoHeader extends AppActionView implements EventHub.EventListener {

	/**
	 * Optional stats source; when it is null, click and option logging fall back to the parent's
	 * codes.
	 */
	protected MultiFlowBannerHolder.StatsProvider listener;
	
	public BaseInfoHeader(MarketBaseActivity activity, ListItemController controller,
			SubscribeActionAppInfo data, MultiFlowBannerHolder.StatsProvider listener) {
		super(activity, controller, data);
		this.listener = listener;
		EventHub.getInstance().register(this);
	}
	
	/**
	 * Base headers have no banner, so getBannerUrl returns null. A subclass returns true here to
	 * pass the parent's URL through.
	 */
	protected boolean hasBanner() {
		return false;
	}
	
	@Override
	protected String getBannerUrl() {
		return hasBanner() ? super.getBannerUrl() : null;
	}
	
	@Override
	protected void buildLayout() {
		super.buildLayout();
		// Must follow super.buildLayout(), because getIconUrl looks up and rearranges views that
		// the parent layout has already created.
		getIconUrl();
	}
	
	protected void getIconUrl() {
		// The top container's existing params are edited in place: it drops its fixed height and
		// side margins so it wraps the centered icon.
		RelativeLayout.LayoutParams param = 
				(RelativeLayout.LayoutParams) this.getRootView().findViewById(2131297580).getLayoutParams();
		
		param.height 		= RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.leftMargin 	= 0;
		param.rightMargin 	= 0;

		View infoContainer = this.getRootView().findViewById(2131297582);
		int padding = this.getActivity6().getDimenPixelSize(2131165681);
		infoContainer.setPadding(padding, 0, padding, 0);
		// The info block spans the full width, sits below view 2131297207, and is separated from
		// it by the same padding used on its sides.
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		param.topMargin = padding;
		param.addRule(RelativeLayout.BELOW, 2131297207);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		infoContainer.setLayoutParams(param);
		
		int iconSize = this.getActivity6().getDimenPixelSize(2131165725);
		// One params object is shared by the static and animated icon views, so both get the same
		// centered square size.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconView.setLayoutParams(rp);
		gifIconView.setLayoutParams(rp);
				
		param = new RelativeLayout.LayoutParams(this.getActivity6().getThemeDimenPixelSize(2131165746), 
				this.getActivity6().getThemeDimenPixelSize(2131165339));
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This is the id inflateInfoView assigns to its LinearLayout, so the button lands under
		// the title and size text.
		param.addRule(RelativeLayout.BELOW, 2131297583);
		param.topMargin = this.getActivity6().getThemeDimenPixelSize(2131165680);
		actionButton.setLayoutParams(param);
		subtitleText.setVisibility(View.GONE);
		this.getRootView().setBackgroundResource(2131100031);
	}

	@Override
	protected void logClickEvent() {
		// With a stats provider, a click reports only the provider's top stat id and the parent's
		// logging is skipped.
		if (this.listener != null) {
			StatsReporter.report(this.listener.getTopStatId());
		} else {
			super.logClickEvent();
		}
	}

	@Override
	protected int getLogCodeForOption(int option) {
		// The provider's id for the option is cast to int.
		return this.listener == null ? super.getLogCodeForOption(option) : (int) listener.getStatIdAt(option);
	}
	
	@Override
	public void onItemSelected(AppActionView.SubscribeResult result) {
		// The result is saved to preferences whenever both it and the item data exist, even when
		// its code belongs to another item. The item's state, text and count change only when the
		// code equals this item's subscribe id.
		if (result != null && getData3() != null) {
			AppPrefs2.getInstance(this.getActivity6()).addBannerSubscribe(result);
			if (result.getCode() == ((SubscribeActionAppInfo) getData3()).getSubscribeId()) {
				((SubscribeActionAppInfo) getData3()).setSubscribeState(2);
				((SubscribeActionAppInfo) getData3()).setSubscribeStateText(getActivity6().getThemeString(2131559518));
				((SubscribeActionAppInfo) getData3()).setSubscribeNum(result.getDoneNumber());
				// The refresh is posted to the activity rather than run inline, and it runs after
				// the state, text and count have been updated.
				this.baseActivity.post2(new Runnable() {
					public void run() {
						refreshContent();
					}
				});				
			}
		}
	}
	
	@Override
	protected View inflateInfoView() {
		// The title and size text are stacked vertically and each is centered horizontally; both
		// are single-line with end ellipsis.
		LinearLayout infoView = new LinearLayout(baseActivity);
		infoView.setId(2131297583);
		infoView.setOrientation(LinearLayout.VERTICAL);

		this.titleText = new TextView(baseActivity);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				this.getActivity6().getDimenPixelSize(2131165648));
		titleText.setTextColor(this.getActivity6().getResources()
				.getColor(2131100098));
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		infoView.addView(titleText, param);

		this.sizeText = new TextView(baseActivity);
		this.sizeText.setTextColor(
				this.getActivity6().getResources().getColor(2131100098));
		
		this.sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				this.getActivity6().getDimenPixelSize(2131166021));
		this.sizeText.setSingleLine(true);
		this.sizeText.setEllipsize(TextUtils.TruncateAt.END);
		
		param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		infoView.addView(this.sizeText, param);
		infoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return infoView;
	}

	/**
	 * The version is ignored, so this header never receives version text through this setter.
	 */
	@Override
	public void setVersion(String version) {
	}
	
	@Override
	protected int getLogCodeForType(int t) {
		// Type 1 maps to 393221; every other value maps to 393222.
		return t == 1 ? 393221 : 393222;
	}

	@Override
	public void setSubtitle(String subtitle) {}
	
	@Override
	public void updateUpdateBar() {}
}
