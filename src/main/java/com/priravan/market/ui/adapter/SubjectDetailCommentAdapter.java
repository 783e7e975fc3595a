/*
 * Turns grouped subject-detail entries (app rows, text or image banners, and type-3 rows built by
 * CommentAdapter) into a sectioned list, choosing a holder for each entry from its type info and
 * the view type derived from it. Sections are pruned of entries that
 * AppInfoListAdapter.filterInstalled flags, and section headers are either a zero-height top
 * header (cid Integer.MAX_VALUE) or a named comment header, with the pinned header rebound as the
 * first visible section changes. startObserveAppState registers this adapter with the download and
 * app managers and stopObserveAppState unregisters it. Their callbacks call refreshItem or
 * refreshAll, and the two-argument refreshItem overrides post refreshState to each displayed
 * AppInfoHolder that matches by aid or package name. Row clicks and operation-button clicks open
 * detail screens or drive DownloadManager, recording path-analysis nodes on the way.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerTextInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SubjectCategoryActivity;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerImageHolder;
import com.priravan.market.ui.holder.BannerTextHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.SectionHeaderCommentHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.SubjectDetailPinnerHeaderHolder;

import java.util.List;

public class SubjectDetailCommentAdapter extends CommentsListActivity.CommentAdapter
        implements DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver,
        DownloadManager.InstallObserver, BaseAppItemHolder.OnOperationClickListener,
        IconItemHolder.OnBodyBottomStateListener, DownloadRecommendWidgetHolder.DownRecommendRefreshListener,
        SectionListView.OnPinnedHeaderClickListenerWithEvent {
    public static final int PINNER_HEADER_HEIGHT_DIP = 35;
    /**
     * Set by stopObserveAppState; when true, the next startObserveAppState refreshes the adapter
     * view before registering again, so state changes missed while unregistered get redrawn.
     */
    private boolean mObserveStopped;
    /**
     * Holds the last body background read from an AppInfoHolder in getHolder. It is compared by
     * reference to decide whether to install a new tiled background, and it is shared by all
     * holders this adapter builds.
     */
    protected Drawable mCurDrawable;
    /**
     * Section index the pinned header was last configured for. Starting at -1 makes the first
     * onConfigurePinnedHeader call with any real section count as a change.
     */
    private int mFirstVisibleSection = -1;
    /**
     * Returned by getNonHeaderItemViewType for banners of type 19; VIEW_TYPE_BANNER_IMG below is
     * returned for type 20.
     */
    private static final int VIEW_TYPE_BANNER_TEXT = 22;
    private static final int VIEW_TYPE_BANNER_IMG = 23;

    public SubjectDetailCommentAdapter(MarketBaseActivity context,
                                       List<SubjectDetailCommentGroupInfo> data,
                                       SubjectInfoNew subjectInfo, ListView listView,
                                       String pathId, String nodeId) {
        // subjectInfo goes to CommentAdapter as the last argument, after the list view and pathId.
        super(context, data, listView, pathId, subjectInfo);
    }

    /**
     * Latches the inherited mCanScrollUp flag to true once the list has content beyond its bottom
     * edge (direction 1 in canScrollList). Adapter views that are not ListView instances are left
     * alone.
     */
    public void enforeCanScrollUp() {
        final AbsListView listView = getListView();
        if (!(listView instanceof ListView)) {
            return;
        }

        // Only recomputed while still false, so once set here it stays true.
        if (!mCanScrollUp) {
            // Any exception from measuring the children is logged and leaves mCanScrollUp false,
            // so a later call can try again.
            try {
                mCanScrollUp = canScrollList(1, (ListView) listView);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

    }

    /**
     * A positive direction reports whether more content lies below the visible area; any other
     * value checks above it. An empty adapter gives false in both directions.
     */
    private boolean canScrollList(int direction, ListView list) {
        // This is the adapter's item count, not the number of child views currently attached to
        // the list.
        int childCount = getCount();
        if (childCount == 0) {
            return false;
        }

        final int firstPosition = list.getFirstVisiblePosition();
        final int lastPosition = list.getLastVisiblePosition();

        // Example: with 20 items and last visible position 12, the first test is 12 < 19, so the
        // list can still scroll down no matter where the child's bottom is.
        if (direction > 0) {
            final int lastBottom = list.getChildAt(firstPosition).getBottom();
            // The content area ends at the height minus the bottom padding; a child whose bottom
            // lies past that edge is partly clipped.
            final int lastEnd = list.getHeight() - list.getPaddingBottom();
            // The last visible position is zero-based, so the last item sits at getCount() - 1.
            // Any position below that means items remain past the visible ones.
            return (lastPosition < childCount - 1) || (lastBottom > lastEnd);
        } else {
            // Upward case example: firstPosition 0, child top -10, top padding 0 gives -10 < 0, so
            // the list can still scroll up.
            final int firstTop = list.getChildAt(firstPosition).getTop();
            final int firstStart = list.getPaddingTop();
            return (firstPosition > 0) || (firstTop < firstStart);
        }
    }

    @Override
    protected boolean filterSection(SubjectDetailCommentGroupInfo section) {
        // A null section gives the same result as a section that still has items.
        if (section == null) {
            return false;
        }

        List<SubjectDetailCommentInfo> sectionIds = section.getItems();
        if (sectionIds != null && sectionIds.size() > 0) {
            // Walking from the end keeps the indexes of entries not yet visited stable while items
            // are removed.
            for (int i = sectionIds.size() - 1; i >= 0; i--) {
                SubjectDetailCommentInfo item = sectionIds.get(i);
                if (AppInfoListAdapter.filterInstalled(getContext(), item.getAppInfo())) {
                    sectionIds.remove(i);
                }
            }
            if (sectionIds.size() != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void startObserveAppState() {
        if (mObserveStopped) {
            // Only after a previous stop; the refresh runs before the observers are registered
            // again.
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
    }

    @Override
    public void stopObserveAppState() {
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        // Marks that callbacks may have been missed, so startObserveAppState knows to refresh.
        mObserveStopped = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (getListView() instanceof ListView) {
            // Converts the list position to an adapter position. Example: with two header views a
            // tap at 5 becomes 3, and taps on the headers themselves go negative and return below.
            position = position - ((ListView) getListView()).getHeaderViewsCount();
        }

        if (position < 0) {
            return;
        }

        // getItem can return objects other than SubjectDetailCommentInfo, such as section entries;
        // only comment-info entries react to the click.
        Object item = getItem(position);
        if (!(item instanceof SubjectDetailCommentInfo)) {
            return;
        }

        SubjectDetailCommentInfo listItemInfo = (SubjectDetailCommentInfo) item;
        int typeInfo = listItemInfo.getTypeInfo();
        switch (typeInfo) {
            case 1:
                AppInfo appInfo = listItemInfo.getAppInfo();
                if (appInfo == null) {
                    return;
                }
                // The source position is stored before the historical-version check, so it is
                // updated even when the click then does nothing.
                appInfo.setSrcPosition(position);
                if (appInfo.isHistoricalVersion()) {
                    return;
                }
                PathAnalysis.append(42991617L);
                AdsAnalyze.getInstance().clicked(appInfo);
                // Apps whose getAppFrom() is 2 open through enterThirdWapDetail; all others open
                // AppDetailsActivity with data type 1 and the AppInfo as extra.
                if (appInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                } else {
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", appInfo);
                    getActivity().startActivity(intent);
                }
                break;

            case 2:
                // Only a banner at the adapter position equal to the first group's size reacts.
                // Example: if group 0 holds 4 entries, only position 4 can open
                // SubjectCategoryActivity, and only when the banner is a BannerImageInfo.
                int topCount = ((SubjectDetailCommentGroupInfo) getData().get(0)).size();
                if (position == topCount) {
                    BannerInfo bannerInfo = listItemInfo.getBannerInfo();
                    if (bannerInfo instanceof BannerImageInfo) {
                        PathAnalysis.append(42991629L);
                        Intent intent = new Intent(getActivity(), SubjectCategoryActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public SectionHeaderHolder<SubjectDetailCommentGroupInfo> getPinnedHeaderHolder() {
        SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder holder = new SectionHeaderCommentHolder
                .SubjectDetailSectionHeaderCommentHolder(getActivity(),
                new SubjectDetailCommentGroupInfo());
        holder.setSectionNameVisible(View.INVISIBLE);
        return holder;
    }

    @Override
    protected ImageItem getSectionHeader(int position, int sectionIndex, ImageItem holder) {
        SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder sectionHolder = null;
        SubjectDetailPinnerHeaderHolder topHeader = null;

        SubjectDetailCommentGroupInfo data = (SubjectDetailCommentGroupInfo) getData().get(sectionIndex);
        // The top section gets a SubjectDetailPinnerHeaderHolder whose root is given height 0, so
        // it takes no space as a list row; onConfigurePinnedHeader binds the same section's data
        // when the pinned header carries that holder.
        if (data.getCid() == Integer.MAX_VALUE) {
            if (holder instanceof SubjectDetailPinnerHeaderHolder) {
                topHeader = (SubjectDetailPinnerHeaderHolder) holder;
                topHeader.setData(data);
            } else {
                // A freshly built top header gets null data here and only receives the group
                // through setData when reused or pinned.
                topHeader = new SubjectDetailPinnerHeaderHolder(getActivity(), null);
            }
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView
                    .LayoutParams.MATCH_PARENT, 0);
            topHeader.getRootView().setLayoutParams(layoutParams);
            return topHeader;
        }
        LogUtils.e("pps:" + position);
        if (holder instanceof SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder) {
            sectionHolder = (SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder) holder;
            sectionHolder.setData(data);
        } else {
            sectionHolder = new SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder(
                    getActivity(), data);
        }

        sectionHolder.setSectionName(getSectionName(sectionIndex));
        // Sections with cid 2 show an item count taken from the group's comment number rather than
        // from its item list.
        if (data.getCid() == 2) {
            sectionHolder.setSectionItemCountVisible(true);
            sectionHolder.setItemCount(data.getGroupCommentNum());
        }
        // Every named section header gets the same top-normal background, whether reused or new.
        Drawable drawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_normal);
        sectionHolder.getRootView().setBackgroundDrawable(drawable);
        return sectionHolder;
    }

    @Override
    protected int getNonHeaderItemViewType(int position, int sectionIndex, int itemIndex) {
        int viewType = super.getNonHeaderItemViewType(position, sectionIndex, itemIndex);
        if (viewType != 3) {
            return viewType;
        }

        Object item = getItem(position, sectionIndex, itemIndex);
        if (!(item instanceof SubjectDetailCommentInfo)) {
            return viewType;
        }

        SubjectDetailCommentInfo listItemInfo = (SubjectDetailCommentInfo) item;
        int typeInfo = listItemInfo.getTypeInfo();
        switch (typeInfo) {
            case 1:
                AppInfo appInfo = listItemInfo.getAppInfo();
                if (appInfo != null && appInfo.getDisplayType() == 9) {
                    viewType = 9;
                }
                break;

            case 2:
                BannerInfo bannerInfo = listItemInfo.getBannerInfo();
                if (bannerInfo != null) {
                    if (bannerInfo.getType() == 19) {
                        viewType = VIEW_TYPE_BANNER_TEXT;
                    } else if (bannerInfo.getType() == 20) {
                        viewType = VIEW_TYPE_BANNER_IMG;
                    }
                }
                break;

            default:
                break;
        }
        return viewType;
    }

    @Override
    protected int getNonHeaderItemViewTypeCount() {
        // Grows the base count by four to cover the view types this class adds in
        // getNonHeaderItemViewType.
        return super.getNonHeaderItemViewTypeCount() + 4;
    }

    @Override
    protected ImageItem getHolder(int position, int sectionIndex, int itemIndex, ImageItem holder) {
        Object item = getItem(position, sectionIndex, itemIndex);
        if (!(item instanceof SubjectDetailCommentInfo)) {
            return null;
        }

        SubjectDetailCommentInfo listItemInfo = (SubjectDetailCommentInfo) item;
        // Recomputed here so the app branch can pick the download-recommend layout and the banner
        // branch can pick image or text.
        int viewType = getNonHeaderItemViewType(position, sectionIndex, itemIndex);
        BannerInfo bannerInfo;
        BannerImageHolder imageHolder;
        BannerTextHolder textHolder;

        int typeInfo = listItemInfo.getTypeInfo();
        switch (typeInfo) {

            case 1:
                AppInfo appInfo = listItemInfo.getAppInfo();
                // instanceof is false for null, so this returns null when the entry carries no
                // AppInfo.
                if (!(appInfo instanceof AppInfo)) {
                    return null;
                }
                if (viewType == 9) {
                    // View type 9 rows are built by the base download-recommend holder instead of
                    // a plain AppInfoHolder.
                    return getItemDownloadRecommendHolder(position, sectionIndex,
                            itemIndex, holder);
                }

                AppInfoHolder mHolder = null;
                // The operation-click listener is attached only when a holder is created; reused
                // holders already carry it.
                if (holder instanceof AppInfoHolder) {
                    mHolder = (AppInfoHolder) holder;
                    mHolder.setData(appInfo);
                } else {
                    mHolder = new AppInfoHolder(getActivity(), this, appInfo);
                    mHolder.setOnOperationClickListener(this);
                }
                mHolder.setPosition(position);
                // Apply a tiled body background whenever the current one has changed
                Drawable curDrawable = mHolder.getBodyView().getBackground();
                // mCurDrawable takes the background read before replacement, so each check
                // compares against the body background seen on the previously processed holder,
                // not the tiled one just installed.
                if (curDrawable != mCurDrawable) {
                    mCurDrawable = curDrawable;
                    mHolder.setBodyBackgroundDrawable(
                            GraphicUtils.getRepeatDrawble(getActivity()
                                    .getThemeDrawable(R.drawable.bg_list_item)));
                }
                // Text, size, download count and download state are filled before the root
                // background is set.
                setupItemHolder(position, mHolder, appInfo);
                Drawable drawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_item);
                mHolder.getRootView().setBackgroundDrawable(drawable);
                return mHolder;

            case 2:
                bannerInfo = listItemInfo.getBannerInfo();
                if (viewType == VIEW_TYPE_BANNER_IMG) {
                    if (!(bannerInfo instanceof BannerImageInfo)) {
                        return null;
                    }
                    BannerImageInfo bannerImageInfo = (BannerImageInfo) bannerInfo;
                    if (holder instanceof BannerImageHolder) {
                        imageHolder = (BannerImageHolder) holder;
                        imageHolder.setData(bannerImageInfo);
                    } else {
                        imageHolder = new BannerImageHolder(getActivity(),
                                bannerImageInfo, this, false);
                    }

                    // The image banner's background depends on its neighbour: position 0 gets
                    // none; after another image banner it gets the top-item drawable when the
                    // position equals the section's item count, otherwise top-normal; after any
                    // non-banner row it gets top-item; after a text banner it gets none.
                    int prevPos = position - 1;
                    // Also evaluated at position 0 with prevPos -1, but the result is only used
                    // when prevPos is at least 0.
                    int prevViewType = getContentItemViewType(prevPos);
                    if (position == 0) {
                        imageHolder.getRootView().setBackgroundDrawable(getActivity().getResDrawable(R.drawable.nothing));
                    } else if (prevPos >= 0) {
                        if (prevViewType == VIEW_TYPE_BANNER_IMG) {
                            if (position == (getItemCount(sectionIndex))) {
                                // last item of the section
                                Drawable imgDrawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_item);
                                imageHolder.getRootView().setBackgroundDrawable(imgDrawable);
                            } else {
                                Drawable imgDrawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_normal);
                                imageHolder.getRootView().setBackgroundDrawable(imgDrawable);
                            }
                        } else if (prevViewType != VIEW_TYPE_BANNER_TEXT) {
                            Drawable imgDrawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_item);
                            imageHolder.getRootView().setBackgroundDrawable(imgDrawable);
                        } else {
                            Drawable imgDrawable = getActivity().getResDrawable(R.drawable.nothing);
                            imageHolder.getRootView().setBackgroundDrawable(imgDrawable);
                        }
                    }
                    // The same dimension supplies both the top and the bottom margin.
                    int rightMargin = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
                    // top is -1 for the first position, 0 right after a text banner and the
                    // spacing otherwise. Example: a banner at position 3 following an app row gets
                    // the full spacing on top.
                    int top = prevPos >= 0 ? prevViewType == VIEW_TYPE_BANNER_TEXT ? 0
                            : rightMargin : -1;
                    // bottom is -1 when position + 1 exceeds the section item count plus one or
                    // when the next row is a text banner; otherwise the spacing. Example: with 5
                    // items, position 5 gives 6 > 6 false, so the next row's type decides.
                    int bottom = position + 1 > getItemCount(sectionIndex) + 1 ? -1
                            : getContentItemViewType(position + 1) == VIEW_TYPE_BANNER_TEXT ? -1
                            : rightMargin;
                    // setMargin is bracketed by unblockLayoutRequest and blockLayoutRequest, so
                    // the holder is left blocked again afterwards; when both sides are -1 the
                    // margins are not touched.
                    if (top != -1 || bottom != -1) {
                        imageHolder.unblockLayoutRequest();
                        imageHolder.setMargin(top, bottom);
                        imageHolder.blockLayoutRequest();
                    }

                    imageHolder.setPosition(position);
                    return imageHolder;
                } else if (viewType == VIEW_TYPE_BANNER_TEXT) {
                    if (!(bannerInfo instanceof BannerTextInfo)) {
                        return null;
                    }
                    BannerTextInfo bannerTextInfo = (BannerTextInfo) bannerInfo;
                    if (holder instanceof BannerTextHolder) {
                        textHolder = (BannerTextHolder) holder;
                        textHolder.setData(bannerTextInfo);
                    } else {
                        textHolder = new BannerTextHolder(getActivity(),
                                bannerTextInfo, this, false);
                    }
                    // A text banner sits flush against a preceding image banner, so its background
                    // is cleared in that case and left as top-item otherwise.
                    textHolder.setupItemHolder();
                    Drawable drawableText = getActivity().getResDrawable(R.drawable.bg_feature_list_top_item);
                    textHolder.getRootView().setBackgroundDrawable(drawableText);
                    final int prevPos = position - 1;
                    if (prevPos >= 0 && getContentItemViewType(prevPos) == VIEW_TYPE_BANNER_IMG) {
                        Drawable drawablePrevPos = getActivity().getResDrawable(R.drawable.nothing);
                        textHolder.getRootView().setBackgroundDrawable(drawablePrevPos);
                    }
                    textHolder.setPosition(position);
                    return textHolder;
                }
                break;

            case 3:
                // Type-3 entries are built entirely by CommentAdapter.
                return super.getHolder(position, sectionIndex, itemIndex, holder);

            default:
                break;
        }
        // Reached for banners whose view type is neither banner type and for unknown type info.
        return null;
    }

    @Override
    protected Object getItemInnerInfo(int position, int section, int item) {
        Object object = getItem(position, section, item);
        if (!(object instanceof SubjectDetailCommentInfo)) {
            return null;
        }

        SubjectDetailCommentInfo subjectCommentInfo = (SubjectDetailCommentInfo) object;
        return subjectCommentInfo.getAppInfo();
    }

    /**
     * Fills an app row from its AppInfo and finishes by syncing the button state with
     * DownloadManager's current state for the app's aid. A null item or holder leaves the row
     * untouched.
     */
    protected void setupItemHolder(int position, AppInfoHolder holder, AppInfo item) {
        if (item == null || holder == null) {
            return;
        }
        holder.setTitle(item.getAppName());
        // Identification images are cleared first so a reused holder does not keep a previous
        // app's image; the container after it is shown only if the holder reports one.
        holder.clearIdentifieImage();

        holder.setCenterInfo(AppManager.getDownloadSizeText(getActivity(), item.getAppSize(),
                item.getAid(), item.getPackageName(), item.getAppVersionCode()));
        // The download count is shown with a themed suffix string appended directly.
        holder.setCenterRightInfo(item.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums));

        holder.setTxtBottomInfo(item.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        holder.setCenterWithImgContainerVisible(holder.hasIndentification());

        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(item.getAid()));
    }

    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        if (header == null) {
            return;
        }

        Object tag = header.getTag();
        if (tag instanceof SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder) {
            SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder holder =
                    (SectionHeaderCommentHolder.SubjectDetailSectionHeaderCommentHolder) tag;
            int section = getSectionForPosition(position);
            // The first section's name stays hidden in the pinned header; later sections show
            // theirs.
            if (section == 0) {
                holder.setSectionNameVisible(View.INVISIBLE);
            } else {
                holder.setSectionNameVisible(View.VISIBLE);
            }
            if (section != mFirstVisibleSection) {
                // The name is only set for an index inside mSections, but mFirstVisibleSection is
                // still updated so an out-of-range section is not retried on every call.
                if (mSections != null && section >= 0 && section < mSections.size()) {
                    holder.setSectionName(getSectionName(section));
                    holder.setSectionItemCountVisible(false);
                }
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
        } else if (tag instanceof SubjectDetailPinnerHeaderHolder) {
            SubjectDetailPinnerHeaderHolder holder = (SubjectDetailPinnerHeaderHolder) tag;
            int section = getSectionForPosition(position);
            // Unlike the comment header, the top header is rebound with its group's data on every
            // call; only the relayout waits for a section change.
            if (mSections != null && section >= 0 && section < mSections.size()) {
                SubjectDetailCommentGroupInfo data = (SubjectDetailCommentGroupInfo) getData().get(section);
                holder.setData((data));
                holder.setupHolder();
            }
            if (section != mFirstVisibleSection) {
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
        }
    }

    @Override
    protected void refreshItem(long aid, Integer status) {
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                ImageItem ih = holders.get(i);
                if (ih instanceof AppInfoHolder) {
                    final AppInfoHolder ihToRefresh = (AppInfoHolder) ih;
                    if (aid == ihToRefresh.getData().getAid()) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                ihToRefresh.refreshState(status);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected void refreshItem(String packageName, Integer status) {
        // A null package name can match no holder, so nothing is scanned.
        if (packageName == null) {
            return;
        }
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                ImageItem ih = holders.get(i);
                if (ih instanceof AppInfoHolder) {
                    final AppInfoHolder ihToRefresh = (AppInfoHolder) ih;
                    if (packageName.equals(ihToRefresh.getData().getPackageName())) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                ihToRefresh.refreshState(status);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo download) {
        refreshItem(download.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int state, int failedState) {
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall()
                && state == 5) {
            // ignore the installing state while root quick install is enabled
            return;
        }

        // A single aid refreshes just that row; zero or several aids refresh the whole list.
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long downloadSize, long fileSize) {
        refreshItem(aid);
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        refreshAll();
    }

    @Override
    protected void setupDownRecommendHolder(int position, AppInfoHolder holder, AppInfo item) {
        super.setupDownRecommendHolder(position, holder, item);
        holder.setCenterRightInfo(item.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums));

        Drawable drawable = getActivity().getResDrawable(R.drawable.bg_feature_list_top_item);
        holder.getRootView().setBackgroundDrawable(drawable);
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean isUpdate) {
        refreshItem(info.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isUpdate) {
        refreshItem(packageName);
    }

    @Override
    public void onAppUpdateChecked(int total, int progress, String currUpdatePackage,
                                   boolean finished) {
        // Every update-check callback redraws the whole list, whatever its progress.
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean isSuccess) {
        if (!isSuccess) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    protected int getOperatorClickNode(int status) {
        int pathNodeId = 0;
        switch (status) {
            case 0:
                pathNodeId = 42991618;
                break;

            case 5:
                pathNodeId = 42991619;
                break;

            case 8:
                pathNodeId = 42991620;
                break;

            default:
                break;
        }
        return pathNodeId;
    }

    @Override
    protected boolean downloadRecomEnabled() {
        return true;
    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
    }

    @Override
    public void onShow(IconItemHolder<?> holder) {
    }

    @Override
    public void onInformingUpdateCountChanged(int count) {
    }

    @Override
    public void onPinnedHeaderClick(View header, int section, MotionEvent motionEvent) {
        if (header == null) {
            return;
        }
        View footerView = header.findViewById(R.id.subjectnew_holder_footer_middle);
        if (footerView != null && CommonUtils.inRangeOfView(footerView, motionEvent, false)) {
            footerView.performClick();
        }
        View approvalView = header.findViewById(R.id.subjectnew_holder_header_approval);
        if (approvalView != null && CommonUtils.inRangeOfView(approvalView,
                motionEvent, false)) {
            Object tag = approvalView.getTag();
            // The tagged holder is marked as clicked from the pinned header before performClick,
            // so its click handling can tell this apart from a tap on a list row.
            if (tag instanceof SubjectDetailPinnerHeaderHolder) {
                ((SubjectDetailPinnerHeaderHolder) tag).setPinnerHeaderClick(true);
            }
            approvalView.performClick();
        }
    }

    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        // The end and more views get the top-normal background only when hosted by
        // SpecialSubDetailNewActivity; other activities keep the base look.
        View view = super.getEndView(position, convertView, parent);
        if (getActivity() instanceof SpecialSubDetailNewActivity) {
            view.setBackgroundResource(R.drawable.bg_feature_list_top_normal);
        }
        return view;
    }

    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        View view = super.getMoreView(position, convertView, parent);
        if (getActivity() instanceof SpecialSubDetailNewActivity) {
            view.setBackgroundResource(R.drawable.bg_feature_list_top_normal);
        }
        return view;
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }

        final AppInfoHolder appItem = (AppInfoHolder) holder;
        final AppInfo appInfo = appItem.getData();
        long aid = appInfo.getAid();
        switch (appItem.getState()) {
            case 0:// 点击去下载
                appInfo.setSrcPosition(holder.getPosition());
                // Apps whose getAppFrom() is 2 go to the third-party detail page instead, with no
                // path node, download or expansion.
                if (appInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                    break;
                }
                // The state is still 0 here, so this records the state-0 node.
                PathAnalysis.append(getOperatorClickNode(appItem.getState()));
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                expandRecommend(holder, appInfo, aid);// 展开推荐
                break;

            case 8:// 重新下载
                PathAnalysis.append(getOperatorClickNode(appItem.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                expandRecommend(holder, appInfo, aid);// 展开推荐
                break;

            case 6:// 继续下载
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                expandRecommend(holder, appInfo, aid);// 展开推荐
                break;

            case 7:
                getDownloadManager().pauseDownload(aid);
                break;

            case 1:// 暂停下载
                getDownloadManager().pauseDownload(aid);
                expandRecommend(holder, appInfo, aid);// 展开推荐
                break;

            case 2:// 立即安装
                getDownloadManager().installDownloaded(aid, false, false);
                break;

            case 5:// 放入下载队列
                PathAnalysis.append(getOperatorClickNode(appItem.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                expandRecommend(holder, appInfo, aid);// 展开推荐
                break;

            case 4:// 打开
                getActivity().startActivityForBackupLauncher(appInfo.getPackageName(),
                        appInfo.getAid());
                // File type 3 also records the open in the bookshelf table, off the click path
                // through UnimportantTaskExecutor.
                if (appInfo.getFileType() == 3) {
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only a nonzero result from updateTimestamp reloads the e-book list
                            // and then notifies the open, in that order, so the notification
                            // follows the reload.
                            if (TableMyBookshelf.getInstance(getActivity())
                                    .updateTimestamp(appInfo.getAid()) != 0) {
                                getDownloadManager().initEbookDBList();
                                getDownloadManager().notifyEbookOpen(appInfo.getAid());
                            }
                        }
                    });
                }
                break;

            case 9:// 补丁下载
                getDownloadManager().patchDeltaDownload(aid);
                break;

            default:
                break;
        }
    }
}
