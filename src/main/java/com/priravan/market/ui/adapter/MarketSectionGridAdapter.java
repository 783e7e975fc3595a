/*
 * Shows paged sections of data in a grid and loads more sections as the user nears the end. The
 * constructor and setData fill mSections through filterSection and isSectionDuplicate. They set
 * hasMore from whether a full page of getSectionIncrement() sections arrived. onLoadMore asks the
 * subclass for the next page at offset mLoadedSectionCount. It then appends the page on the UI
 * thread and waits for the result. A server error swaps the footer spinner for a refresh button
 * and blocks loading until that button is tapped. setMapHolder runs one count-up animator per
 * banner id, and the pinned header is redrawn only when the first visible section changes.
 */
package com.priravan.market.ui.adapter;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionGridAdapter;
import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.ui.widget.MarketImageView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Data is the item type held in each section. SectionData must expose size(), which is used for
 * item counts.
 */
public abstract class MarketSectionGridAdapter<Data, SectionData extends SectionDataInterface<Data>> extends SectionGridAdapter
        implements AdapterView.OnItemClickListener {
    private MarketBaseActivity mActivity;
    private AppManager mAppMgr;
    private DownloadManager mDownloadMgr;
    private SettingsManager mSettingsMgr;
    public static final int DEFAULT_SECTION_INCREMENT = 10;
    protected List<SectionData> mSections;
    /**
     * Number of sections received so far, counted before filtering and duplicate removal. It is
     * the offset for the next getMoreSectionData request.
     */
    private int mLoadedSectionCount;
    /**
     * Total items across the sections last supplied. It is recomputed in the constructor and
     * setDataInner.
     */
    private int mLoadedCount = 0;
    /**
     * Set from the refresh button and the error runnable on the UI thread, and read by
     * readyForLoadMore. volatile makes each write visible to a reader on another thread.
     */
    private volatile boolean mBlockLoadMore = false;
    private volatile boolean mHasMore;
    /**
     * -1 means no section is shown in the pinned header yet, so the next onConfigurePinnedHeader
     * always redraws it.
     */
    private int mFirstVisibleSection = -1;
    private View mMoreView;

    private Button mBtnRefresh;
    private RelativeLayout mLayoutRefresh;
    private RelativeLayout mSpinnerBg;

    /**
     * Keyed by banner id, so a recycled holder bound to the same banner reuses the existing
     * animator instead of restarting the count.
     */
    protected HashMap<String, CustomValueAnimator> mAnimMap;
    private CustomValueAnimator mValueAnimator = null;
    protected HashSet<String> mIconDecorList;


    /**
     * Sections are added through appendData, but the counts come from the raw list, so filtered or
     * duplicate sections still count toward the offset and hasMore.
     */
    public MarketSectionGridAdapter(MarketBaseActivity activity,
                                    List<SectionData> mData, SectionGridView gv, boolean configurePinnedHeader) {
        super(activity);
        mActivity = activity;
        mDownloadMgr = DownloadManager.getInstance(activity);
        mAppMgr = AppManager.getInstance(activity);
        mSettingsMgr = SettingsManager.getInstance(activity);
        mSections = new ArrayList<>();
        mAnimMap = new HashMap<>();
        mIconDecorList = new HashSet<>();

        if (mData != null) {
            appendData(mData);

            mLoadedSectionCount = mData.size();
            for (SectionData section : mData) {
                mLoadedCount += section.size();
            }
            // For example, 7 initial sections with the default increment of 10 gives 7 < 10, so no
            // more pages are expected and the footer is disabled.
            if (mLoadedSectionCount < getSectionIncrement()) {
                mHasMore = false;
                setMoreEnabled(false);
            } else {
                mHasMore = true;
                setMoreEnabled(true);
            }
        }

        if (gv != null) {
            setGridView(gv);
            if (configurePinnedHeader) {
                gv.setOnItemClickListener(this);
            }
        }
        // Builds the footer once here, so mLayoutRefresh and mSpinnerBg are set before any
        // load-more error runnable uses them.
        getMoreView(0, null, null);
    }

    public MarketSectionGridAdapter(MarketBaseActivity activity,
                                    List<SectionData> mData, SectionGridView gv) {
        this(activity, mData, gv, true);
    }

    protected MarketBaseActivity getActivity() {
        return mActivity;
    }

    protected DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    protected AppManager getAppManager() {
        return mAppMgr;
    }

    protected SettingsManager getSettingsManager() {
        return mSettingsMgr;
    }

    /**
     * Tags the root view with its holder so onConfigurePinnedHeader can get it back through
     * getTag.
     */
    @Override
    public View getPinnedHeaderView() {
        SectionHeaderHolder<SectionData> h = getPinnedHeaderHolder();
        if (h != null) {
            View v = h.getRootView();
            if (v != null) {
                v.setTag(h);
            }
            return v;
        }

        return null;
    }

    public abstract SectionHeaderHolder<SectionData> getPinnedHeaderHolder();

    public void blockLoadMore() {
        mBlockLoadMore = true;
    }

    public void unblockLoadMore() {
        mBlockLoadMore = false;
    }

    protected abstract CharSequence getSectionName(int section);

    /**
     * Subclasses fill data with at most max sections starting at offset, and return an error id
     * that isMoreLoaded checks.
     */
    protected abstract int getMoreSectionData(List<SectionData> data,
                                              int offset, int max);

    public void refreshAll() {
        mActivity.refreshAdapterViewSafe(this);
    }

    /**
     * The first bind of a banner id creates a 2000 ms animator counting from 0 to the banner's
     * number. Later binds only attach the new holder. Null data returns before anything is bound.
     */
    public void setMapHolder(final BannerTopAppHolder holder, final TopAppBanner data) {
        if (data == null) {
            return;
        }

        // Guards mAnimMap and the shared mValueAnimator field while the lookup, creation and
        // insert happen as one step.
        synchronized (mAnimMap) {

            holder.setData(data);

            mValueAnimator = mAnimMap.get(data.getId());
            if (mValueAnimator == null) {

                mValueAnimator = CustomValueAnimator.ofInt(0, (int) data.getNum());
                mValueAnimator.setHolder(holder);
                mValueAnimator.setDuration(2000);
                mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {

                        if (animation instanceof CustomValueAnimator) {
                            CustomValueAnimator eva = (CustomValueAnimator) animation;
                            // Looks up the animator for the id the holder now shows. If the holder
                            // has been rebound to another banner, the lookup returns a different
                            // animator and this update is dropped.
                            CustomValueAnimator cva = mAnimMap.get(eva.getHolder().getData().getId());
                            if (cva == animation) {

                                String value = animation.getAnimatedValue().toString();
                                int len = value.length();
                                String orgin = String.valueOf(cva.getHolder().getData().getNum());
                                // Pads the animated value with leading zeros to the digit count of
                                // the target, capped at 8 digits. For example, target 1234 and
                                // animated value 56 display as "0056".
                                int lenOrgin = Math.min(orgin.length(), 8);
                                String valuePer = "";
                                if (lenOrgin > 8) {
                                    valuePer = "99999999";
                                } else {
                                    StringBuilder sBuilder = new StringBuilder();
                                    for (int i = 0; i < (lenOrgin - len); i++) {
                                        sBuilder.append("0");
                                    }
                                    sBuilder.append(value);
                                    valuePer = sBuilder.toString();
                                }

                                // When the animation finishes, the exact number is shown without
                                // padding.
                                if (animation.getAnimatedFraction() >= 1) {
                                    cva.getHolder().setPersonNum(cva.getHolder().getData().getNum() + "");
                                } else {
                                    cva.getHolder().setPersonNum(valuePer);
                                }


                            }

                        }

                    }
                });
                mAnimMap.put(data.getId(), mValueAnimator);
                mValueAnimator.start();
            } else {
                // Points the running animator at the view now on screen. If the animator has
                // already stopped, the final number is written directly.
                mValueAnimator.setHolder(holder);
                if (!mValueAnimator.isRunning()) {
                    mValueAnimator.getHolder().setPersonNum(data.getNum() + "");
                }
            }

        }
    }

    /**
     * Page size in sections for each request. A page shorter than this ends paging.
     */
    public int getSectionIncrement() {
        return DEFAULT_SECTION_INCREMENT;
    }

    /**
     * The default never reports duplicates, so every section that passes the filter is kept.
     */
    public boolean isSectionDuplicate(SectionData left, SectionData right) {
        return false;
    }

    /**
     * Returning true drops the section before the duplicate check.
     */
    protected boolean filterSection(SectionData section) {
        return false;
    }

    /**
     * Decor ids live in a synchronized set. An empty or null id always counts as absent.
     */
    public boolean isContainsDecorId(String decorId) {

        if (StringUtils.isEmpty(decorId) || mIconDecorList == null) {
            return false;
        }

        synchronized (mIconDecorList) {
            return mIconDecorList.contains(decorId);
        }

    }

    public void setDecorId(String decorId) {

        if (StringUtils.isEmpty(decorId) || mIconDecorList == null) {
            return;
        }


        synchronized (mIconDecorList) {
            mIconDecorList.add(decorId);
        }

    }

    /**
     * Scans every existing section, so each call costs O(n). Returns the section's item count when
     * it is added, otherwise 0.
     */
    private int addUniqueData(SectionData section) {
        boolean found = false;
        for (int i = 0; i < mSections.size(); i++) {
            if (isSectionDuplicate(section, mSections.get(i))) {
                found = true;
                break;
            }
        }
        if (!found) {
            if (mSections.add(section)) {
                return section.size();
            }
        }
        return 0;
    }

    /**
     * Returns the number of items added, not sections, for sections that pass both filterSection
     * and the duplicate check.
     */
    private int appendData(List<SectionData> data) {
        if (data == null) {
            return 0;
        }
        int count = 0;
        for (Iterator<SectionData> iter = data.iterator(); iter.hasNext(); ) {
            SectionData section = iter.next();
            if (!filterSection(section)) {
                count += addUniqueData(section);
            }
        }
        return count;
    }

    /**
     * Always applies the data on the UI thread, posting when called from any other thread.
     */
    public final void setData(final List<SectionData> data) {
        if (mActivity.getUIThreadId() == Process.myTid()) {
            setDataInner(data);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setDataInner(data);
                }

            });
        }
    }

    /**
     * The identity check stops a caller passing mSections itself from being cleared first, which
     * would leave nothing to append. mCanScrollUp is reset for the new data.
     */
    private void setDataInner(List<SectionData> data) {
        mCanScrollUp = false;
        if (mSections != data) {
            mSections.clear();
            appendData(data);
        }
        if (data != null) {
            mLoadedSectionCount = data.size();
            mLoadedCount = 0;
            for (SectionData section : data) {
                mLoadedCount += section.size();
            }
        } else {
            mLoadedSectionCount = 0;
            mLoadedCount = 0;
        }
        if (mLoadedSectionCount < getSectionIncrement()) {
            mHasMore = false;
            setMoreEnabled(false);
        } else {
            mHasMore = true;
            setMoreEnabled(true);
        }

        mActivity.refreshAdapterViewSafe(this);
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    protected boolean readyForLoadMore(int cellCount, int columns) {
        return !mBlockLoadMore;
    }

    @Override
    protected int onLoadMore(int cellCount, int columns) {
        final int sectionOffset = mLoadedSectionCount;
        final int sectionIncrement = getSectionIncrement();

        LogUtils.d("Req " + sectionOffset + " + " + sectionIncrement);

        List<SectionData> data = new Vector<>(sectionIncrement);
        int errId = getMoreSectionData(data, sectionOffset, sectionIncrement);
        int size = data.size();
        int appended = 0;
        if (size > 0) {
            // The offset moves forward by the raw response size even when duplicates are dropped,
            // so the next request does not fetch the same page again.
            // The list and offset are changed on the UI thread, and this thread waits for the result.
            final List<SectionData> page = data;
            final int pageSize = size;
            FutureTask<Integer> task = new FutureTask<>(new Callable<Integer>() {
                @Override
                public Integer call() {
                    mLoadedSectionCount += pageSize;
                    return appendData(page);
                }
            });
            // When already on the UI thread the task runs inline, because posting it and then
            // blocking in get() on that same thread would never finish.
            if (mActivity.getUIThreadId() == Process.myTid()) {
                task.run();
            } else {
                mActivity.post(task);
            }
            try {
                appended = task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        }

        LogUtils.d("Rsp " + size + ", Cnt " + mSections.size());

        // For example, asking for 10 sections and receiving 6 marks the list as finished.
        if (size < sectionIncrement) {
            mHasMore = false;
        } else {
            mHasMore = true;

        }

        // On a server error, mHasMore is forced back to true so the footer stays. The spinner is
        // replaced by the refresh button, and loading is blocked until onClick unblocks it.
        if (!isMoreLoaded(errId)) {

            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mHasMore = true;
                    mLayoutRefresh.setVisibility(View.VISIBLE);
                    mSpinnerBg.setVisibility(View.GONE);
                    blockLoadMore();
                }
            });

        }
        return appended;
    }

    /**
     * Subclasses can override this to treat other error ids as failures.
     */
    protected boolean isMoreLoaded(int errId) {
        return !JSONProtocol.isServerError(errId);
    }

    @Override
    public View getMoreView(int cellCount, View view, ViewGroup parent) {
        if (mMoreView == null) {
            mMoreView = getActivity().inflate(R.layout.list_load_more);

            mBtnRefresh = (Button) mMoreView.findViewById(R.id.btn_refresh);
            mLayoutRefresh = (RelativeLayout) mMoreView.findViewById(R.id.layout_refresh);

            // Restores the spinner and lifts the block, so the next readyForLoadMore check lets
            // loading retry.
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mLayoutRefresh.setVisibility(View.GONE);
                    mSpinnerBg.setVisibility(View.VISIBLE);
                    unblockLoadMore();
                }
            });

            // The loading image is added in code, centered inside the spinner background.
            MarketImageView loadingImg = new MarketImageView(getActivity());
            loadingImg.setImageDrawable(getActivity().getThemeDrawable(R.drawable.splash_loading));
            mSpinnerBg = (RelativeLayout) mMoreView.findViewById(R.id.relative_spinner_bg);
            RelativeLayout.LayoutParams parserLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parserLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSpinnerBg.addView(loadingImg, parserLayoutParams);
        }
        return mMoreView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        if (header != null && header.getTag() instanceof SectionHeaderHolder) {
            SectionHeaderHolder<SectionData> h = (SectionHeaderHolder<SectionData>) header.getTag();
            int section = getSectionForPosition(position);
            if (section != mFirstVisibleSection) {
                h.setSectionName(getSectionName(section));
                h.setItemCount(getItemCount(section));
                getGridView().layoutPinnedHeader();
                mFirstVisibleSection = section;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Resets the cached section so the pinned header is redrawn against the changed data.
        mFirstVisibleSection = -1;
        super.notifyDataSetChanged();

        // Reapplies the theme drawable to the refresh button while it is visible.
        if (mBtnRefresh != null && mLayoutRefresh.getVisibility() == View.VISIBLE) {
            mBtnRefresh.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        }
    }

    @Override
    public void cancelLoadImage(ImageItem holder) {
        super.cancelLoadImage(holder);
        VideoControlManager.cancelLoadImage(mActivity, this, holder);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        VideoControlManager.onScrollStateChanged(mActivity, this, scrollState);
    }
}
