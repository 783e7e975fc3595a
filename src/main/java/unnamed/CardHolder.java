/*
 * A tappable card row built from one inflated layout. The constructor inflates it and keeps its
 * overlay, title, info, icon, action button and container views in fields, which the setters then
 * update. A tap anywhere on the root view goes to the ClickListener given through setClickListener
 * or setup; with none set, the tap is ignored. Most setters skip the update when their view is
 * missing from the layout.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class CardHolder<Data> extends BaseItem<Data> implements ItemView {

	protected View rootView;
	protected View backgroundOverlay;
	protected TextView titleView;
	protected TextView infoView;
	protected ImageView iconView;
	protected TextView actionView;
	protected RelativeLayout containerLayout;
	private CardHolder.ClickListener clickListener;

	/**
	 * Inflation runs inside the constructor, so the view fields are filled before any setter can
	 * be called.
	 */
	public CardHolder(MarketBaseActivity activity, Data aData,
			AdapterHost aAdapterHost) {
		super(activity, aData, aAdapterHost);
		inflateCardView();
	}

	/**
	 * 设置控件的标题内容
	 * 
	 * @param s
	 */
	public void setTitle(CharSequence s) {
		if (s != null)
			titleView.setText(s);

	}
	
	public void setClickListener(CardHolder.ClickListener  acListener ){
		this.clickListener=acListener;
	}
	
	/**
	 * 设置背景层的背景
	 * 
	 * @param drawable
	 */
	public void setBackgroundOverlay(Drawable drawable) {
		if (backgroundOverlay != null)
			backgroundOverlay.setBackgroundDrawable(drawable);
	}

	public void setRootBackground(Drawable drawable) {
		if (rootView != null) {
			rootView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * The count is formatted into the suggest_selector_title string resource, so the wording comes
	 * from that resource.
	 */
	public void setInfoText(int count) {
		if (this.infoView != null)
			this.infoView.setText(getResources().getString(
					R.string.suggest_selector_title, count));
	}

	public void setInfoVisible(boolean visible) {
		if (infoView != null)
			infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the action view keeps its space, unlike the info
	 * and icon views.
	 */
	public void setActionVisible(boolean visible) {
		if (this.actionView != null)
			actionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public RelativeLayout getContainer() {
		return containerLayout;
	}

	public View getActionView() {
		return actionView;
	}

	public void setActionBackground(Drawable drawable) {
		actionView.setBackgroundDrawable(drawable);
	}

	public void setActionText(CharSequence s) {
		if (actionView != null) {
			actionView.setText(s);
		}
	}

	public void setIconResource(int res) {
		if (iconView != null)
			this.iconView.setImageResource(res);
	}

	public void setIconVisible(boolean visible) {
		if (iconView != null)
			this.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleVisibility(int visiblity) {
		if (titleView != null)
			titleView.setVisibility(visiblity);
	}

	/**
	 * Reports INVISIBLE when the layout has no title view.
	 */
	public int getTitleVisibility() {
		if (titleView != null)
			return titleView.getVisibility();
		return View.INVISIBLE;
	}

	/**
	 * Sets the icon image, then its visibility, then the tap listener in one call.
	 */
	public void setup(boolean showIcon, int iconRes,
			CardHolder.ClickListener aClickListener) {
		setIconResource(iconRes);
		setIconVisible(showIcon);
		setClickListener(aClickListener);
	}

	/**
	 * The root click handler reads clickListener at tap time, so a listener set after inflation
	 * still takes effect.
	 */
	protected View inflateCardView() {
		rootView = inflateView(R.layout.view_comment_not_netlist_item);

		backgroundOverlay = rootView.findViewById(R.id.background_overlay);
		this.titleView = (TextView) rootView.findViewById(R.id.title);
		this.infoView = (TextView) rootView.findViewById(R.id.info);
		this.iconView = (ImageView) rootView.findViewById(R.id.icon);
		this.actionView= (TextView) rootView.findViewById(R.id.tv_button);
		this.containerLayout =(RelativeLayout)rootView.findViewById(R.id.view_item_container);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (clickListener != null) {
					clickListener.onClick();
				}
			}
		});
		return rootView;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void initViews() {
	}

	/**
	 * Called for a tap on the card's root view; no view is passed.
	 */
	public static abstract interface ClickListener {
		public abstract void onClick();
	}
}
