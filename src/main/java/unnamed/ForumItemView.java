package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

/**
 * Forum post row built on AppDetailActionBar. Its content area holds one of three child views,
 * chosen by the post item's style, and the bar's actions open the post, open the forum or report a
 * share. contentView keeps the chosen child so that refresh can rebind it with the item and
 * register this view as its listener again. onShow forwards to the child for two of the three
 * types. All three state-change callbacks end in the child's onDataChanged when it is an
 * AsyncIconHolder.
 */
public class ForumItemView extends AppDetailActionBar<ItemParser>
{
    /**
     * Set by createContentView; it stays null for an unknown style or a missing item, and then
     * refresh, onShow and the state callbacks add nothing.
     */
    private BaseItem contentView;

    public ForumItemView(MarketBaseActivity activity, ItemParser data,
            boolean independent) {
        super(activity, data, independent);
    }

    @Override
    protected View createContentView()
    {
        if (getData() != null && getData().getItem() != null)
        {
            // Style 1 gives a download banner, 2 a detail view and 3 an action button; any other
            // style gives no content view.
            switch (getData().getItem().getStyle())
            {
                // 图文混排(下载)
                case 1:
                {
                    AppDownloadBanner downloadBanner = new AppDownloadBanner(
                            getActivity(), getData().getItem());
                    // Each child reports back through setListener; refresh registers this view
                    // again after rebinding.
                    downloadBanner.setListener(this);
                    contentView = downloadBanner;
                    return downloadBanner.getRootView();
                }
                // 文章展示
                case 2:
                {
                    AppDetailBannerView detailView = new AppDetailBannerView(
                            getActivity(), getData().getItem());
                    detailView.setListener(this);
                    contentView = detailView;
                    return detailView.getRootView();
                }
                // 封面展示
                case 3:
                {
                    AppActionButton actionButton = new AppActionButton(
                            getActivity(), getData().getItem());
                    actionButton.setListener(this);
                    contentView = actionButton;
                    return actionButton.getRootView();
                }
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public void onPreShare()
    {
        StatsReporter.reportClick(25165907L);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void refresh() {
        // The bar refreshes first; then the child gets the current item and its own type-specific
        // update.
        super.refresh();
        if (contentView != null)
        {
            // A missing item returns here, so the child keeps its old data.
            if (getData() == null || getData().getItem() == null) return;
            contentView.setData(getData().getItem());
            if (contentView instanceof AppDownloadBanner)
            {
                AppDownloadBanner downloadBanner = (AppDownloadBanner)contentView;
                downloadBanner.updateText();
                downloadBanner.setListener(this);
            }
            else if (contentView instanceof AppDetailBannerView)
            {
                AppDetailBannerView detailView = (AppDetailBannerView)contentView;
                detailView.bindTitle();
                detailView.setListener(this);
            }
            else if (contentView instanceof AppActionButton)
            {
                AppActionButton actionButton = (AppActionButton)contentView;
                actionButton.updateView();
                actionButton.setListener(this);
            }
        }
    }

    @Override
    protected void openPost()
    {
        if (getData() != null)
        {
            StatsReporter.reportClick(25165902L);
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            // The post is passed as a CommonInfo built from the item summary.
            intent.putExtra("POST_INFO", CommonInfo.fromSummary(getData().getItem()));
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected String getShareContent()
    {
        return getData().getShareContent();
    }

    @Override
    protected String getShareTitle()
    {
        return getData().getShareTitle();
    }

    @Override
    protected void onLogin()
    {
        // Opens the forum's detail screen with its id and title, after reporting the click.
        if (getData() != null)
        {
            StatsReporter.reportClick(25165901L);
            Intent intent = new Intent(getActivity(), ForumDetailsActivity.class);
            intent.putExtra("FORUM_ID", getData().getForumId());
            intent.putExtra("FORUM_TITLE", getData().getForumTitle());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onShow()
    {
        // The bar is shown first; AppActionButton children get no onShow call.
        super.onShow();
        if (contentView != null)
        {
            if (null == getData() || null == getData().getItem()) return;
            if (contentView instanceof AppDownloadBanner)
            {
                ((AppDownloadBanner) contentView).onShow();
            }
            else if (contentView instanceof AppDetailBannerView)
            {
                ((AppDetailBannerView) contentView).onShow();
            }
        }
    }

    /**
     * 刷新每条post的下载状态
     */
    @Override
    public void refreshState() {
        // All three callbacks do the same thing, whatever id or key they receive.
        if (contentView == null)
        {
            return;
        }
        else if (contentView instanceof AsyncIconHolder) {
            ((AsyncIconHolder) contentView).onDataChanged();
        }
    }

    /**
     * 刷新针对于某个论坛的状态
     */
    @Override
    public void onItemChanged(long id) {
        // The id is not used; any item change notifies the child.
        if (contentView == null)
        {
            return;
        }
        else if (contentView instanceof AsyncIconHolder) {
            ((AsyncIconHolder) contentView).onDataChanged();
        }
    }

    /**
     * 刷新针对相应package的状态
     */
    @Override
    public void onKeyChanged(String key) {
       // The key is not used; any key change notifies the child.
       if (contentView == null)
       {
           return;
       }
       else if (contentView instanceof AsyncIconHolder) {
           ((AsyncIconHolder) contentView).onDataChanged();
       }
    }

}
