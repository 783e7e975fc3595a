/*
 * Builds one banner block: a title row with a "more" link, then either one fixed page of app rows
 * or a horizontal pager of such pages that ends in a swipe-to-see-all page. The constructor picks
 * the layout type from the number of item lists and the show-order flag, and initView builds the
 * views from that type. For the multi-page layout the pager adapter is created only when the root
 * view is first attached. setupHolder then binds the data, and the refreshState and
 * refreshGifState methods fan out to the page holders. The title row, the "more" text and reaching
 * the end page all post a launch result, then either launch the banner's launch info or open
 * SceneListActivity with every app cached in BannerManager.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.os.Process;
import android.text.TextUtils.TruncateAt;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.net.protocol.PostLaunchResultProtocol;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.EasyPagerAdpter;
import com.priravan.market.ui.widget.EasyVeiwPager;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

public class MutilLinesBaseHolder extends BaseHolder<BannerMutilLineInfo> implements  ImageItem {

    /**
     * The three layout types: one fixed page, a pager without rank numbers, and a pager with rank
     * numbers (value 3). The constructor sets one of them and initView branches on it.
     */
    public static final int VIEW_TYPE_SINGLE_PAGE = 1;
    public static final int VIEW_TYPE_MUTIL_PAGE_NO_RANK = 2;
    public static final int VIEW_TYPE_MUTIL_PAGE_WITH_RANK = VIEW_TYPE_MUTIL_PAGE_NO_RANK + 1;
    public int type = VIEW_TYPE_SINGLE_PAGE;
    private LinearLayout mRootView;
    private TextView mTitle;
    private TextView mMore;
    private EasyVeiwPager viewPager;
    private MutilViewPagerAdapter pageAdapter;
    private List<MutilLinePageHolder> mutilPageCache;
    private MutilLinePageHolder viewHoldersCache;
    private MutilLinePageHolder viewHoldersNoRank;
    private View topLine;
    private View bottomLine;
    /**
     * While true, the root view's requestLayout is dropped once a first layout request has gone
     * through; see blockLayoutRequest and unblockLayoutRequest.
     */
    private boolean mBlockLayout = false;

    /**
     * A single item list gives VIEW_TYPE_SINGLE_PAGE whatever the show-order flag is. Two or more
     * lists give the ranked or unranked pager. type must be set before initView runs, because
     * initView chooses which views to build from it.
     */
    public MutilLinesBaseHolder(MarketBaseActivity activity, BannerMutilLineInfo data, ImageListAdapter adapter) {
        super(activity, data, adapter);
        if (data.getItems().size() == 1) {
            type = VIEW_TYPE_SINGLE_PAGE;
        } else {
            if (data.isShowOrder()) {
                type = VIEW_TYPE_MUTIL_PAGE_WITH_RANK;
            } else {
                type = VIEW_TYPE_MUTIL_PAGE_NO_RANK;
            }
        }
        initView();
    }

    /**
     * Page and pager height is three item heights; with a 72px list item height that is 216px.
     */
    public int getHeight() {
        return getItemHeight() * 3;
    }

    /**
     * Only stores the data through the superclass; views are not rebound until setupHolder is
     * called.
     */
    @Override
    public void setData(BannerMutilLineInfo data) {
        super.setData(data);
    }

    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    public void initView() {
        // The root overrides requestLayout and onAttachedToWindow so it can drop repeated layout
        // requests and create the pager adapter lazily.
        mRootView = new LinearLayout(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                // The first request always passes and sets mLayouted. After that, requests pass
                // only while mBlockLayout is false.
                if (!mLayouted || !mBlockLayout) {
                    mLayouted = true;
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);

            }

            // The adapter is built on the first attach, not in initView. Its constructor clears
            // mutilPageCache, which initView creates, so initView must already have run. Until
            // this point setupHolder skips the pager branch because pageAdapter is still null.
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (type != VIEW_TYPE_SINGLE_PAGE) {
                    if (pageAdapter == null) {
                        pageAdapter = new MutilViewPagerAdapter(getActivity(), getData());
                        // Reaching the end page calls rollBack, which moves the pager back to the
                        // last real page before the launch or the list screen starts.
                        pageAdapter.setCallBack(new CallBack() {

                            @Override
                            public void rollBack(int pos) {
                                if (viewPager != null) {
                                    viewPager.setCurrentItem(pos);
                                }
                            }
                        });
                        // The adapter is also the page-change listener, so its onPageSelected can
                        // react when the user reaches the end page.
                        viewPager.setOnPageChangeListener(pageAdapter);
                        viewPager.setFirstLayout(true);
                        viewPager.setAdapter(pageAdapter);
                    }
                }
            }
        };
        mRootView.setOrientation(LinearLayout.VERTICAL);
        topLine = new View(getActivity());
        topLine.setId(R.id.forum_scan_inner_top_line);
        LinearLayout.LayoutParams topLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().dip2px(8));
        topLine.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        topLine.setVisibility(View.GONE);
        mRootView.addView(topLine, topLineParam);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout titleRL = new RelativeLayout(getActivity());
        titleRL.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));
        titleRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click flow as the "more" text, except that the intent built here never
                // carries the MORE_TYPE extra.
                PathAnalysis.append(25165884);
                postLaunchResult(getData().getId());
                // A launch info on the banner takes priority and returns early. Without one, all
                // the banner's apps are handed to SceneListActivity through the BannerManager
                // cache rather than through the intent.
                if (getData() != null && getData().getLaunchInfo() != null) {
                    LaunchManager.getInstance().launch(getData().getLaunchInfo(), MutilLinesBaseHolder.this.getPosition(), MutilLinesBaseHolder.this.getActivity(), 1,
                            MutilLinesBaseHolder.this.getData().getId());
                    return;
                }
                //查看更多
                NewListAppInfo data = new NewListAppInfo();
                data.setAllAppInfos(getData().getAllAppInfo());
                BannerManager.getInstance().setSceneListCache(data);
                Intent intent = new Intent(getActivity(), SceneListActivity.class);
                if (!StringUtils.isEmpty(getData().getName())) {
                    intent.putExtra("TITLE", getData().getName());
                }
                getActivity().startActivity(intent);

            }
        });
        mMore = new TextView(getActivity());
        mMore.setId(R.id.txt_banner_desc);
        mMore.setSingleLine();
        mMore.setEllipsize(TruncateAt.END);
        mMore.setText("更多");
        mMore.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        mMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        // Left and right padding come from banner_multi_padding and the top padding is 10dp, so
        // the text keeps clear of the row edges.
        mMore.setPadding(getActivity().getDimensionPixel(R.dimen.banner_multi_padding),mActivity.dip2px(10), getActivity().getDimensionPixel(R.dimen.banner_multi_padding),
                0);
        mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PathAnalysis.append(25165884);
                postLaunchResult(getData().getId());
                if (getData() != null && getData().getLaunchInfo() != null) {
                    LaunchManager.getInstance().launch(getData().getLaunchInfo(), MutilLinesBaseHolder.this.getPosition(), MutilLinesBaseHolder.this.getActivity(), 1,
                            MutilLinesBaseHolder.this.getData().getId());
                    return;
                }
                // 查看更多
                NewListAppInfo data = new NewListAppInfo();
                data.setAllAppInfos(getData().getAllAppInfo());
                BannerManager.getInstance().setSceneListCache(data);
                Intent intent = new Intent(getActivity(), SceneListActivity.class);
                if (!StringUtils.isEmpty(getData().getName())) {
                    intent.putExtra("TITLE", getData().getName());
                    // MORE_TYPE is added only together with TITLE, so a banner with an empty name
                    // opens the list with neither extra.
                    intent.putExtra("MORE_TYPE", 1);
                }
                getActivity().startActivity(intent);
            }
        });
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRL.addView(mMore, moreParams);

        mTitle = new TextView(getActivity());
        mTitle.setId(R.id.banner_single_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
        mTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTitle.setLines(1);
        mTitle.setEllipsize(TruncateAt.END);
        // The 56dp right padding keeps long titles from running under the "more" text, which is
        // aligned to the right of the same RelativeLayout.
        mTitle.setPadding(getActivity().dip2px(12), mActivity.dip2px(10), getActivity().dip2px(56), 0);
        mMore.setVisibility(View.VISIBLE);
        titleRL.setClickable(true);
        mMore.setClickable(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRL.addView(mTitle, titleParams);
        mRootView.addView(titleRL, layoutParams);
        // Only one of viewHoldersCache (ranked) and viewHoldersNoRank is created; the other stays
        // null, and later calls choose between them with the same show-order test.
        if (type == VIEW_TYPE_SINGLE_PAGE) {
            mRootView.setClipChildren(true);
            if (getData().isShowOrder()) {
                viewHoldersCache = new MutilLinePageHolder(mActivity, getAdapter(), getData().getItems().get(0), false,  getData().isShowOrder(), getData());
                View root = viewHoldersCache.getRootView();
                mRootView.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeight()));
            } else {
                viewHoldersNoRank = new MutilLinePageHolder(mActivity, getAdapter(), getData().getItems().get(0), false,  getData().isShowOrder(), getData());
                View root = viewHoldersNoRank.getRootView();
                mRootView.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeight()));
            }
        } else {
            // Children are not clipped here so that the next page, which extends into the pager's
            // right padding, stays visible.
            mRootView.setClipChildren(false);
            viewPager = new EasyVeiwPager(getActivity()) {
                // 首次按下时X的位置
                float lastX = -1;
                // 首次按下时Y的位置
                float lastY = -1;
                // X方向移动值
                float dealtX = 0;
                // Y方向移动值
                float dealtY = 0;
                // 是否正在横向拖动
                boolean mIsTracing = false;
                // 按下及移动的临界点
                int mTouchSlop = getActivity().dip2px(3);

                // Intercepts when the superclass would, or when a horizontal drag is being
                // tracked. ACTION_DOWN always asks the parent not to intercept. On a move, a
                // horizontal change larger than both the vertical change and the 3dp slop keeps
                // the parent blocked; otherwise the parent is allowed to take the gesture back for
                // vertical scrolling. For example, with dx 10px, dy 4px and a 6px slop, mIsTracing
                // becomes true.
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    float curX = ev.getRawX();
                    float curY = ev.getRawY();

                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            dealtX = 0;
                            dealtY = 0;
                            lastX = curX;
                            lastY = curY;
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            mIsTracing = false;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves are measured only while lastX is nonzero. lastX starts at -1
                            // and is reset on every ACTION_DOWN.
                            if (lastX != 0) {
                                dealtX = Math.abs(curX - lastX);
                                dealtY = Math.abs(curY - lastY);
                                if (dealtX > dealtY && dealtX > mTouchSlop) {
                                    mIsTracing = true;
                                    if (getParent() != null) {
                                        getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                } else {
                                    mIsTracing = false;
                                    if (getParent() != null) {
                                        getParent().requestDisallowInterceptTouchEvent(false);
                                    }
                                }
                                LogUtils.e("!! ViewPager onInterceptTouchEvent ACTION_MOVE dealtX " + dealtX + ", dealtY " + dealtY + ","
                                        + "mIsTracing " + mIsTracing);
                            }
                            break;
                        // Up, cancel and any other action end the tracking and hand interception
                        // back to the parent.
                        default:
                            mIsTracing = false;
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                            break;
                    }
                    boolean ret = super.onInterceptTouchEvent(ev);
                    LogUtils.e("!!ViewPager onInterceptTouchEvent ret "
                            + ret + ",mIsTracing " + mIsTracing + ", getScrollX " + getScrollX());
                    if (!ret && !mIsTracing) {
                        return false;
                    }
                    return true;
                }

                // When the pager is idle and the event falls outside its bounds, tracking is
                // cleared and the parent may intercept again, so a stale block from an earlier
                // gesture does not stay in place.
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // 0: 空闲状态
                    if (mScrollState == 0
                            && !MarketViewPager.isTouchInView(ev, this)) {
                        mIsTracing = false;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(mIsTracing);
                        }
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };
            viewPager.setId(R.id.banner_scrollview);
            // Two pages on each side of the current one are kept alive, so the holders for nearby
            // pages stay attached.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setClipToPadding(false);
            // With clipToPadding off, this right padding shows part of the next page. For example,
            // with a list_icon_padding_right of 12px and 28dp equal to 56px, a ranked pager gets
            // 68px and an unranked one 24px; see getPageShowWidth.
            viewPager.setPadding(0, 0, getPageShowWidth(getData().isShowOrder()), 0);

            mutilPageCache = new ArrayList<>();
            mRootView.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeight()));
        }

        bottomLine = new View(getActivity());
        bottomLine.setId(R.id.forum_scan_inner_bottom_line);
        LinearLayout.LayoutParams bottomLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().dip2px(8));
        bottomLine.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        mRootView.addView(bottomLine, bottomLineParam);
    }

    /**
     * Does nothing when there is no data, the activity is null or finishing, or the id is empty.
     * The request itself runs on UnimportantTaskExecutor, off the calling thread.
     */
    protected void postLaunchResult(final String id) {
        if (getData() == null || mActivity == null || mActivity.isFinishing() || StringUtils.isEmpty(id)) {
            return;
        }
        // The analysis path is read now, on the calling thread, so the request carries the path as
        // it was at click time and not as it is when the task runs.
        final String path = PathAnalysis.getPath();

        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                PostLaunchResultProtocol proc = new PostLaunchResultProtocol(mActivity, "");
                proc.setExtra(id);
                // A null banner id is sent as an empty string. The id parameter goes separately
                // into the extra field.
                proc.setInput(0, 1, getData().getId() != null ? getData().getId() : "", mActivity.getCooperation());
                proc.setPath(path);
                proc.request();
            }
        });
    }

    /**
     * Registers the root view with the hosting activity's back-gesture ignore list so that swiping
     * the pager does not trigger a back gesture. Other activity types are left unchanged. It is
     * called on every setupHolder.
     */
    public void handleBackGestureTouchEvent() {
        if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(mRootView);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(mRootView);
        }
    }

    public void setTopLIneVisible(boolean b) {
        int newVisible = b ? View.VISIBLE : View.GONE;// 0 显示
        // Returns early when the requested visibility is already set, which avoids a needless
        // visibility change.
        if (newVisible == topLine.getVisibility()) {
            return;
        }
        if (topLine != null && b) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }

    /**
     * Pager adapter with one page per item list plus a trailing end view. Page holders are cached
     * per position in separate maps for ranked and unranked mode, and every instantiated holder is
     * also appended to the outer mutilPageCache used by the refresh methods.
     */
    private class MutilViewPagerAdapter extends EasyPagerAdpter implements EasyVeiwPager.OnPageChangeListener {
        private BannerMutilLineInfo data;
        private RelativeLayout endRootView;
        private boolean isRanking;
        private List<NewListAppInfo> pageDatas;
        private CallBack callBack;
        private MarketBaseActivity mActivity;
        private SparseArray<MutilLinePageHolder> rankHolders;
        private SparseArray<MutilLinePageHolder> normalHolders;

        /**
         * Reads the rank flag and page list from the data once. mutilPageCache is cleared because
         * holders from earlier data no longer match.
         */
        public MutilViewPagerAdapter(MarketBaseActivity activity, BannerMutilLineInfo data) {
            rankHolders = new SparseArray<>();
            normalHolders = new SparseArray<>();
            mActivity = activity;
            this.data = data;
            this.isRanking = data.isShowOrder();
            pageDatas = data.getItems();
            mutilPageCache.clear();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Swaps in new data and clears mutilPageCache. The cached holders in rankHolders and
         * normalHolders are kept and rebound to the new data in instantiateItem.
         */
        public void setData(BannerMutilLineInfo data) {
            this.data = data;
            this.isRanking = data.isShowOrder();
            this.pageDatas = data.getItems();
            mutilPageCache.clear();
        }

        public BannerMutilLineInfo getData() {
            return data;
        }

        public void setCallBack(CallBack call) {
            callBack = call;
        }

        /**
         * Built once and reused afterwards. Its width is text_size_17_pt plus
         * list_icon_padding_right. In ranked mode the left margin is 28dp minus that padding, for
         * example 56 - 12 = 44px, which lines the content up with the ranked page offset.
         */
        public View createEndView() {
            if (endRootView == null) {
                int width = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_17_pt) +
                        getActivity().getDimensionPixel(R.dimen.list_icon_padding_right);
                endRootView = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                endRootView.setLayoutParams(rootParams);
                //内部容器
                LinearLayout innerLayout = new LinearLayout(getActivity());
                innerLayout.setOrientation(LinearLayout.VERTICAL);

                //文字
                TextView textView = new TextView(getActivity());
                textView.setText("左滑查看全部");
                textView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.text_size_16_pt));
                // Six fixed lines make the short label wrap into a narrow vertical column inside
                // the text_size_17_pt wide view.
                textView.setLines(6);
                innerLayout.addView(textView, new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_17_pt),
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                //箭头
                LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_17_pt),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView arrow = new ImageView(getActivity());
                arrow.setImageResource(R.drawable.arrow_left_sigle);
                innerLayout.addView(arrow, arrowParam);

                //居中
                RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                innerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (data.isShowOrder()) {
                    innerParams.leftMargin = getActivity().dip2px(28) - getActivity().getDimensionPixel(R.dimen.list_icon_padding_right);
                } else {
                    innerParams.leftMargin = 0;
                }
                endRootView.addView(innerLayout, innerParams);
            }
            return endRootView;
        }

        public View getEndTxt() {
            return endRootView;
        }

        /**
         * One page per item list plus the end page; for example, three lists give a count of 4,
         * and index 3 is the end view.
         */
        @Override
        public int getCount() {
            return pageDatas.size() + 1;
        }

        /**
         * Indexes at or beyond the list size are the end page, so the cached end view is removed
         * rather than the object passed in.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < pageDatas.size()) {
                container.removeView((View) object);
            } else {
                container.removeView(getEndTxt());
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Because of this, every notifyDataSetChanged after setData makes the pager destroy and
         * re-instantiate all pages. The holders themselves are reused from the position maps.
         */
        @Override
        public int getItemPosition(Object object) {
            // -2: 位置无效，强制重建
            return -2;
        }

        /**
         * Reuses the holder cached for this position when there is one and rebinds it. The view is
         * detached from any former parent before it is added, because an Android view can have
         * only one parent. It is also made visible again, which undoes the INVISIBLE that
         * setupHolder applies before a data swap.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < pageDatas.size()) {
                View view;
                if (isRanking) {
                    MutilLinePageHolder holder = rankHolders.get(position);
                    if(holder == null) {
                        holder = new MutilLinePageHolder(mActivity, getAdapter(), pageDatas.get(position), false, isRanking,  data);
                        rankHolders.put(position, holder);
                    } else {
                        holder.setData(pageDatas.get(position), isRanking, data);
                    }
                    mutilPageCache.add(holder);
                    holder.setupHolder();
                    view = holder.getRootView();
                } else {
                    MutilLinePageHolder holder = normalHolders.get(position);
                    if(holder == null) {
                        holder = new MutilLinePageHolder(mActivity, getAdapter(), pageDatas.get(position), false, isRanking,  data);
                        normalHolders.put(position, holder);
                    } else {
                        holder.setData(pageDatas.get(position), isRanking, data);
                    }
                    mutilPageCache.add(holder);
                    holder.setupHolder();
                    view = holder.getRootView();
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setVisibility(View.VISIBLE);
                container.addView(view);

                return view;
            } else {
                View view = createEndView();
                view.setVisibility(View.VISIBLE);
                container.addView(view);
                return view;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Selecting the end page (for example index 3 of 4) first rolls the pager back to index 2,
         * then runs the same launch or list flow as the title row. Any other page index is saved
         * in the data so that setupHolder can restore it later.
         */
        @Override
        public void onPageSelected(int pos) {
            if (pos == getCount() - 1) {
                callBack.rollBack(pos - 1);
                PathAnalysis.append(25165884);
                postLaunchResult(getData().getId());
                if (getData() != null && getData().getLaunchInfo() != null) {
                    LaunchManager.getInstance().launch(getData().getLaunchInfo(), getPosition(), getActivity(), 1, getData().getId());
                    return;
                }
                NewListAppInfo data = new NewListAppInfo();
                data.setAllAppInfos(getData().getAllAppInfo());
                BannerManager.getInstance().setSceneListCache(data);
                Intent intent = new Intent(getActivity(), SceneListActivity.class);
                if (!StringUtils.isEmpty(getData().getName())) {
                    intent.putExtra("TITLE", getData().getName());
                    intent.putExtra("MORE_TYPE", 1);
                }
                getActivity().startActivity(intent);
            } else {
                getData().setCurrentInde(pos);
            }
        }
    }

    /**
     * Returns the right-hand peek width: list_icon_padding_right plus 28dp when ranked, and twice
     * that padding when unranked.
     */
    public int getPageShowWidth(boolean isRanking) {
        if (isRanking) {
            return getActivity().getDimensionPixel(R.dimen.list_icon_padding_right) + getActivity().dip2px(28);
        }
        return getActivity().getDimensionPixel(R.dimen.list_icon_padding_right) * 2;
    }

    public int getItemHeight() {
        return getActivity().getThemeDimensionPixel(R.dimen.list_item_height);
    }

    /**
     * Binds the title and the page content. In single-page mode, the holder that initView created
     * is rebound to the first item list. In pager mode, work happens only once the adapter exists
     * and the data object has changed by reference. Then the current children are hidden, the
     * adapter gets the new data and is refreshed, and the pager jumps without animation to the
     * page index saved in the data. refreshState runs in pager mode whenever the adapter exists.
     */
    public void setupHolder() {
        if (getData() != null) {
            mTitle.setText(getData().getName());
            if (type == VIEW_TYPE_SINGLE_PAGE) {
                if (getData().isShowOrder()) {
                    if (viewHoldersCache != null && getData().getItems().size() > 0) {
                        viewHoldersCache.setData(getData().getItems().get(0), getData());
                        viewHoldersCache.setupHolder();
                    }
                } else {
                    if (viewHoldersNoRank != null && getData().getItems().size() > 0) {
                        viewHoldersNoRank.setData(getData().getItems().get(0), getData());
                        viewHoldersNoRank.setupHolder();
                    }
                }

            } else {
                if (pageAdapter != null) {
                    if (pageAdapter.getData() != getData()) {
                        for (int i = 0; i < viewPager.getChildCount(); i++) {
                            viewPager.getChildAt(i).setVisibility(View.INVISIBLE);
                        }
                        pageAdapter.setData(getData());
                        refreshAdapterSafe(pageAdapter);
                        viewPager.setCurrentItem(getData().getCurrentInde(), false);
                    }
                    refreshState();
                }
            }
            handleBackGestureTouchEvent();
        }
    }


    /**
     * Calls notifyDataSetChanged directly when the current thread id equals the activity's UI
     * thread id. Otherwise it posts the call through the activity, so the adapter is always
     * notified on the UI thread.
     */
    public void refreshAdapterSafe(final EasyPagerAdpter adapter) {
        if (Process.myTid() == getActivity().getUIThreadId()) {
            adapter.notifyDataSetChanged();
        } else {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Passes the resource id to the single page holder chosen by the show-order flag, or to every
     * holder collected in mutilPageCache in pager mode.
     */
    public void refreshState(long resourceId) {
        if (type == VIEW_TYPE_SINGLE_PAGE) {
            if (getData().isShowOrder()) {
                viewHoldersCache.refreshState(resourceId);
            } else {
                viewHoldersNoRank.refreshState(resourceId);
            }

        } else {
            if (mutilPageCache != null && mutilPageCache.size() > 0) {
                for (MutilLinePageHolder holder : mutilPageCache) {
                    holder.refreshState(resourceId);
                }
            }
        }
    }

    /**
     * Same dispatch as the resource-id overload, keyed by package name instead.
     */
    public void refreshState(String packageName) {
        if (type == VIEW_TYPE_SINGLE_PAGE) {
            if (getData().isShowOrder()) {
                viewHoldersCache.refreshState(packageName);
            } else {
                viewHoldersNoRank.refreshState(packageName);
            }

        } else {
            if (mutilPageCache != null && mutilPageCache.size() > 0) {
                for (MutilLinePageHolder holder : mutilPageCache) {
                    holder.refreshState(packageName);
                }
            }
        }
    }

    /**
     * Same dispatch again, but it skips holders that are null and, in single-page mode, checks for
     * missing data first.
     */
    @Override
    public void refreshGifState() {
        if(type == VIEW_TYPE_SINGLE_PAGE){
            if(getData() != null && getData().isShowOrder()){
                if(viewHoldersCache != null){
                    viewHoldersCache.refreshGifState();
                }
            }else{
                if(viewHoldersNoRank != null){
                    viewHoldersNoRank.refreshGifState();
                }
            }
        }else{
            if (mutilPageCache != null && mutilPageCache.size() > 0) {
                for (MutilLinePageHolder holder : mutilPageCache) {
                    holder.refreshGifState();
                }
            }
        }
    }

    /**
     * Refreshes state with no key, using the single-page holder or every cached pager holder. With
     * no data in single-page mode, it falls through to the unranked holder.
     */
    public void refreshState() {
        if (type == VIEW_TYPE_SINGLE_PAGE) {
            if (getData() != null && getData().isShowOrder()) {
                viewHoldersCache.refreshState();
            } else {
                viewHoldersNoRank.refreshState();
            }
        } else {
            if (mutilPageCache != null && mutilPageCache.size() > 0) {
                for (MutilLinePageHolder holder : mutilPageCache) {
                    holder.refreshState();
                }
            }
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Both image hooks are left empty; the page holders handle their own rows.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }

    /**
     * Lets the adapter ask the holder to move the pager to a given page. onPageSelected uses it to
     * step back from the end page.
     */
    public interface CallBack {
        public void rollBack(int position);
    }
}
