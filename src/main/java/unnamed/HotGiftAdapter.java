/*
 * Backs a gift-center list that loads pages for a set of keywords and stops paging once a response
 * reports no more data. Each row is a GiftItem. A header with a title and a "more" label is added
 * above the first flag-11 gift when that gift is at position 0 or comes right after a flag-10
 * gift. Tapping a row logs the click and opens the gift detail screen. Tapping "more" is passed to
 * an optional MoreClickListener. Keywords must be set with updateItems before a page request,
 * because requestPage reads them at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class HotGiftAdapter extends GiftListAdapter implements View.OnClickListener {
    /* 更多礼包点击监听器 */
    private MoreClickListener moreListener;
    /* 是否有更多数据 */
    private boolean hasMore3 = true;
    /* 请求用的关键字 */
    private List<String> keywords;

    public HotGiftAdapter(MarketBaseActivity activity, List<? extends GiftInfo> items,
                          ListView listView, String sourceTag, int requestType, int size, boolean hasMore2) {
        super(activity, items, listView, sourceTag, requestType, size);
        // The local flag and the base class's has-more state both start from the caller's value,
        // so the first isPageFull check agrees with the base class.
        this.hasMore3 = hasMore2;
        setHasMore(hasMore2);
        registerListeners();
    }

    @Override
    public void onStateChanged(int s) {

    }

    @Override
    protected int requestPage(List<GiftInfo> appItems, List<GiftBaseInfo2> appItems2, int start, int offset) {
        GiftCenterListRequest request = new GiftCenterListRequest(getActivity4());
        // suppressProgress works as a one-shot switch: when set, the next request goes out without
        // a source tag and the switch is cleared, so later requests get the tag again.
        if (suppressProgress) {
            suppressProgress = false;
        } else {
            request.setSourceTag(sourceTag);
        }
        int r = request.setInput(keywords, Integer.valueOf(start), Integer.valueOf(offset))
                .setOutput(appItems)
                .request();
        // Each response replaces the has-more flag, and isPageFull reads that flag to decide
        // whether paging continues.
        hasMore3 = request.hasMore();
        Logger.e("-------isHasMore------" + hasMore3);
        return r;
    }

    /**
     * 没有更多数据时直接返回 false
     */
    @Override
    protected boolean isPageFull(int count, int visibleSize) {
        if (hasMore3) {
            // While more data is available, the page-full decision is left to the base class.
            return super.isPageFull(count, visibleSize);
        }
        return hasMore3;
    }

    @Override
    protected void startDownload(GiftInfo info, int position, int fromWhere, String sourceTag) {
        if (info == null) {
            return;
        }
        GiftManager.getInstance((Context) getActivity4()).validateGift(info.getRanking(), info, 1, getActivity4(), 0);
    }

    @Override
    protected void startInstall(GiftInfo info, int position, boolean autoInstall, String fromWhere) {
        GiftManager.getInstance((Context) getActivity4()).purchaseGift(info.getRanking(), info, autoInstall, fromWhere, getActivity4(), 0);
    }

    @Override
    public int getDefaultId(int itemType) {
        switch (itemType) {
            // Flags 10 and 11 get their own ids, and onItemClick reports clicks with this id for
            // the clicked gift's flag.
            case 10:
                return 43974657;
            case 11:
                return 43974662;
            default:
                return super.getDefaultId(itemType);
        }
    }

    @Override
    public int getItemOffset(int position, int itemType) {
        // The lookup goes by item type first and then by position; for types 10 and 11, positions
        // other than 1, 2, 3 and 5 give 0.
        switch (itemType) {
            case 10:
                switch (position) {
                    case 1:
                        return 43974658;
                    case 2:
                        return 43974659;
                    case 3:
                        return 43974660;
                    case 5:
                        return 43974661;
                    default:
                        return 0;
                }
            case 11:
                switch (position) {
                    case 1:
                        return 43974663;
                    case 2:
                        return 43974664;
                    case 3:
                        return 43974665;
                    case 5:
                        return 43974666;
                    default:
                        return 0;
                }
            default:
                return super.getItemOffset(position, itemType);
        }
    }

    public void updateItems(List<String> keywords) {
        // Only stores the list; the new keywords take effect on the next page request.
        this.keywords = keywords;
    }

    public void setMoreClickListener(MoreClickListener listener) {
        this.moreListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Here the tap position is used directly as an index into items2, with no header
        // adjustment.
        if (position < 0 || position >= items2.size()) {
            return;
        }
        GiftInfo info = items2.get(position);
        AdStatistics.getInstance().reportClicked(info);
        StatsReporter.report(getDefaultId(info.getFlag()));
        Intent intent = new Intent();
        intent.setClass(getActivity4(), GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getItems().get(position));
        intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 5);
        intent.putExtra("ENTER_GIFT_TYPE", 1);
        intent.putExtra("EXTRA_BACK2PARENT", true);
        // NEW_TASK is always set; MULTIPLE_TASK is added when there is no live main activity
        // instance or it is finishing.
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getActivity4().startActivity(intent);
    }

    @Override
    protected PageRootView createItem(int position, PageRootView view) {
        Object itemInfo = getItem(position);
        // Rows whose data is not a GiftInfo get no view.
        if (!(itemInfo instanceof GiftInfo)) {
            return null;
        }
        GiftInfo info = (GiftInfo) itemInfo;
        GiftItem app;
        // Recycled GiftItem views are only given the new gift; a listener is set only when a new
        // view is created.
        if (view instanceof GiftItem) {
            app = (GiftItem) view;
            app.setInfo(info);
        } else {
            app = new GiftItem(getActivity4(), this, info);
            app.setListener((GiftItem.Listener) this);
        }
        app.updatePosition(position);
        app.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getActivity4().getDimenPixelSize(2131166026));
        bindGiftItem(position, app, info);
        return app;
    }

    @Override
    protected void bindGiftItem(int pos, GiftItem i, GiftInfo info) {
        super.bindGiftItem(pos, i, info);
        // Recycled rows may still hold a header from an earlier position, so top views are cleared
        // before deciding again. With flags [10, 10, 11, 11], only index 2 gets a header.
        i.clearTopViews();
        if (pos == 0) {
            if (info.getFlag() == 11) {
                i.addToIconContainer(createHeaderView(), new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // The header goes only where a flag-11 gift directly follows a flag-10 gift, marking
            // where the second group starts.
            GiftInfo prev = (GiftInfo) getItem(pos - 1);
            if (prev != null
                    && info.getFlag() == 11
                    && prev.getFlag() == 10) {
                i.addToIconContainer(createHeaderView(), new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // The icon is set to a square size from theme resources, between the item's before and
        // after resize hooks.
        i.beforeIconResize();
        ViewGroup.LayoutParams lp = i.getIconView().getLayoutParams();
        lp.width = lp.height = getActivity4().getThemeResources().getDimensionPixelSize(2131165683);
        i.getIconView().setLayoutParams(lp);
        i.afterIconResize();
    }

    private View createHeaderView() {
        // An outer layout wraps the header so it can take 7 dp side margins. Inside it, the
        // padding covers left, top and right but not the bottom.
        RelativeLayout root = new RelativeLayout(getActivity4());
        RelativeLayout headerView = new RelativeLayout(getActivity4());
        int padding = getActivity4().getDimenPixelSize(2131165656);
        headerView.setPadding(padding, padding, padding, 0);
        headerView.setId(R.id.top1);
        TextView title = new TextView(getActivity4());
        title.setText("热门礼包");
        title.setTextColor(getActivity4().getThemeColor(2131099864));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity4().getDimenPixelSize(2131166026));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerView.addView(title, params);

        TextView more = new TextView(getActivity4());
        more.setId(R.id.more);
        more.setText("更多礼包");
        // The "more" label sends its taps to this adapter's onClick, which passes them on to the
        // MoreClickListener.
        more.setOnClickListener(this);
        more.setTextColor(getActivity4().getThemeColor(2131099865));
        more.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity4().getDimenPixelSize(2131166026));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerView.addView(more, params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.leftMargin = params3.rightMargin = getActivity4().dpToPx(7.0F);
        root.addView(headerView, params3);
        return root;
    }

    @Override
    protected boolean isHighlighted(GiftInfo info) {
        // Only flags 10 and 11 count as highlighted; null gifts do not.
        return info != null && info.getFlag() != -1 && (info.getFlag() == 10 || info.getFlag() == 11);
    }


    /**
     * 更多点击回调接口
     */
    public interface MoreClickListener {
        void onMoreClick();
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing when no listener has been set.
        if (moreListener != null) {
            moreListener.onMoreClick();
        }
    }
}
