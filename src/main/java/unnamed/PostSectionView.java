/*
 * Action-bar section for the single post item returned by the parser's getGift. createContentView
 * picks one of four content views by the item's style and stores it in contentView. Refresh, show
 * and theme events are then forwarded to it by type. Opening the post or logging in starts
 * PostDetailsActivity with a CommonInfo built from the item, except that a text post opens through
 * its own view.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

public class PostSectionView extends AppDetailActionBar<GiftJsonParser> {

	/**
	 * Stays null when there is no data, no item, or a style outside 0 to 3, and each forwarding
	 * method then skips it.
	 */
	private BaseItem contentView;
	
	public PostSectionView(MarketBaseActivity context, GiftJsonParser data, ListItemController provider, boolean compactMode) {
		super(context, data, provider, compactMode);		
	}

	@Override
	protected View createContentView() {
		
		// Styles 0 to 3 map to text post, download banner, detail banner and action button. Any
		// other style returns null and leaves the field unchanged.
		View contentView = null;		
		GiftJsonParser parser = getData3();
		if(parser != null) {
			TopicItem info = parser.getGift();
			if(info != null) {
				switch(info.getStyle()) {
					case 0:
						TextPostView view = new TextPostView(getActivity6(), info, getParent2());
						this.contentView = view;
						contentView = view.getRootView();
						break;
						
					case 1:
						AppDownloadBanner banner = new AppDownloadBanner(getActivity6(), info, getParent2());
						this.contentView = banner;
						contentView = banner.getRootView();
						break;
						
					case 2:
						AppDetailBannerView downloadBanner = new AppDetailBannerView(getActivity6(), info, getParent2());
						this.contentView = downloadBanner;
						contentView = downloadBanner.getRootView();
						break;
	
					case 3:
						AppActionButton button = new AppActionButton(getActivity6(), info, getParent2());
						this.contentView = button;
						contentView = button.getRootView();
						break;
				}
			}
		}
		
		return contentView;
	}

	@Override
	public void onPreShare() {
		StatsReporter.report(25165913L);
	}

	@Override
	public View getRootView() {
		return rootView;
	}


	@Override
	protected void onShow2() {
		if(getData3() == null || getData3().getGift() == null || contentView == null){
			return;
		}
		TopicItem post = getData3().getGift(); 
		StatsReporter.report(25165912L);
		// A text post opens through its own view with code 0xf01; other styles start
		// PostDetailsActivity.
		if(contentView instanceof TextPostView) {
			((TextPostView)contentView).openPostDetails(post, 0xf01);
		} else {
			Intent intent = new Intent(getActivity6(), PostDetailsActivity.class);
			intent.putExtra("POST_INFO", CommonInfo.fromSummary(getData3().getGift()));
			getActivity6().startActivity(intent);
		}		
	}
	
	@Override
	protected String getShareContent() {
		// Share content and share title both return the parser text and assume data is present.
		return getData3().getText();
	}

	@Override
	protected String getShareTitle() {
		return getData3().getText();
	}


	@Override
	protected void onLogin() {
		if(getData3() == null) {
			return;
		}
		
		StatsReporter.report(25165911L);
		Intent intent = new Intent(getActivity6(), PostDetailsActivity.class);
		intent.putExtra("POST_INFO", CommonInfo.fromSummary(getData3().getGift()));
		getActivity6().startActivity(intent);
	}

	@Override
	public void refresh() {
		super.refresh();
		// After the base refresh, the content view receives the item again and then redraws the
		// part specific to its type. The activity's current detail theme is applied last.
		if(contentView != null && getData3() != null && getData3().getGift() != null) {
			contentView.setData(getData3().getGift());			
			if(contentView instanceof AppDownloadBanner) {
				((AppDownloadBanner)contentView).updateText();
			} else if(contentView instanceof AppDetailBannerView) {
				((AppDetailBannerView)contentView).bindTitle();
			} else if(contentView instanceof AppActionButton) {
				((AppActionButton)contentView).updateView();
			} else if(contentView instanceof TextPostView) {
				((TextPostView)contentView).updateVotes();
			}
		}	
		onThemeInfo(getActivity6().getDetailTheme());
	}

	@Override
	public void onThemeInfo(final DetailThemeInfo info) {
		// A null theme or type 0 is ignored, which skips both the base handling and the content
		// view.
		if(info == null || info.getType() == 0) {
			return;
		}
		super.onThemeInfo(info);
		if(contentView != null) {
			contentView.onThemeInfo(info);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if(contentView == null || getData3() == null || getData3().getGift() == null) {
			return;
		}
		// Only the two banner types receive the show event.
		if(contentView instanceof AppDownloadBanner) {
			((AppDownloadBanner)contentView).onShow();
		} else if(contentView instanceof AppDetailBannerView) {
			((AppDetailBannerView)contentView).onShow();
		}
	}




	@Override
	public void onItemChanged(long itemId) {
		// Item and key change notifications are ignored by this section.
		return;
	}

	@Override
	public void onKeyChanged(String key) {
		return;
	}

	@Override
	public void refreshState() {
		
	}

}
