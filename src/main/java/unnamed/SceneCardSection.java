/*
 * Builds a vertical card that shows a titled list of scene app panels, either as one fixed panel
 * or as a horizontal pager whose last page is a "more" card. The constructor picks one of three
 * modes from the item count and hasMore(), and buildLayout then stacks a top divider, a title row,
 * the body and a bottom divider into one container. In the pager modes the adapter is created only
 * when the container first attaches to a window. As pages are instantiated the adapter fills the
 * shared pageItems list, which the refresh methods (setItemId, setItemText, resumeGif,
 * refreshItemViews) then walk. Tapping the title row or the "more" label, or landing on the final
 * page, logs an action, sends a tracking request in the background, and either dispatches the
 * data's link or opens the scene list screen.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.EasyVeiwPager;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景列表卡片项
 */
public class SceneCardSection extends BaseItem<AppListResult> implements PageRootView {

    /**
     * 只显示一条场景的模式
     */
    private static final int MODE_SINGLE = 1;
    /**
     * 分页模式，hasMore() 为假
     */
    private static final int MODE_PAGER_WITHOUT_MORE_PAGE = 2;
    /**
     * 分页模式，hasMore() 为真
     */
    private static final int MODE_PAGER_WITH_SCROLL_PAGE = 3;

    private LinearLayout container;
    private TextView titleView;
    private TextView moreView;
    private View topDivider;
    private View bottomDivider;
    private EasyVeiwPager pager;
    /**
     * Only one of firstItem and singleItem is created, and only in single mode: firstItem when the
     * data reports hasMore() at construction, singleItem otherwise. Both show item 0.
     */
    private AppListPanel firstItem;
    private AppListPanel singleItem;
    /**
     * Created only in pager modes. The adapter clears it when it is built or given new data, then
     * appends every panel it instantiates, so the refresh loops reach each panel shown since the
     * last clear.
     */
    private List<AppListPanel> pageItems;

    /**
     * pager的mode，包括3种
     * 1.只显示一条场景，2.分页显示，hasMore()为假，3.分页显示，hasMore()为真
     */
    public int mode = MODE_SINGLE;
    /**
     * Stays null until the container is attached in a pager mode, so refreshData skips all pager
     * work before then.
     */
    private ScenePagerAdapter pagerAdapter;


    public SceneCardSection(MarketBaseActivity activity, AppListResult data, PageRoot root) {
        super(activity, data, root);
        // Exactly one item always gives single mode, whatever hasMore() says. For example, 1 item
        // gives mode 1, 3 items with more pages give mode 3, and 3 items without more pages give
        // mode 2. An empty list is not size 1, so it goes to a pager mode.
        if (data.getItems().size() == 1) {
            this.mode = MODE_SINGLE;
        } else if (data.hasMore()) {
            this.mode = MODE_PAGER_WITH_SCROLL_PAGE;
        } else {
            this.mode = MODE_PAGER_WITHOUT_MORE_PAGE;
        }
        // buildLayout reads mode, so the mode must be set before this call.
        buildLayout();
    }


    /**
     * 卡片高度为页宽的三倍
     */
    public int getCardHeight() {
        // Example: a themed page width of 120 px gives a 360 px body height. That height is used
        // for both the single panel and the pager.
        return getPageWidth() * 3;
    }


    /**
     * Only stores the data. The views change only when refreshData is called.
     */
    public void setData(AppListResult data) {
        super.setData(data);
    }

    private boolean mKeepLayout = false;

    /**
     * The order of the addView calls fixes the vertical order: top divider, title row, body
     * (single panel or pager), bottom divider.
     */
    public void buildLayout() {
        container = new LinearLayout(getActivity()) {

            private boolean needInvalidate = false;

            @Override
            public void requestLayout() {
                // mKeepLayout is false everywhere in this class, so every request goes through. If
                // it were true, only the first request would pass, because needInvalidate is never
                // reset.
                if (!mKeepLayout || !needInvalidate) {
                    needInvalidate = true;
                    super.requestLayout();
                }
            }


            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (mode != MODE_SINGLE) {
                    // The adapter is built once, on the first attach. Later attaches reuse it.
                    // pager is non-null here because buildLayout creates it in every non-single
                    // mode.
                    if (pagerAdapter == null) {
                        pagerAdapter = new ScenePagerAdapter(getActivity(), getData());
                        // The adapter calls this with the index of the last real page when the
                        // trailing more card is selected, which moves the pager back. Example: 4
                        // items give 5 pages; selecting page 4 calls setCurrentItem(3).
                        pagerAdapter.setPageListener(new PageSelectListener() {
                            @Override
                            public void onPageSelected(int positon) {
                                if (pager != null) {
                                    pager.setCurrentItem(positon);
                                }
                            }
                        });
                        pager.setOnPageChangeListener(pagerAdapter);
                        pager.setFirstLayout(true);
                        pager.setAdapter(pagerAdapter);

                    }
                }
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        topDivider = new View(getActivity());
        topDivider.setId(R.id.scene_list_card_dv_top);
        // 8dp strip that stays hidden until setDividerVisible(true) is called.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dpToPx(8));
        topDivider.setBackgroundDrawable(getActivity().getDrawableRes(2131231199));
        topDivider.setVisibility(View.GONE);
        container.addView(topDivider, params);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout titleContainer = new RelativeLayout(getActivity());
        titleContainer.setBackgroundDrawable(getActivity().getThemeDrawable(2131230905));
        // Tapping the title row logs the action and sends the tracking request. It then follows
        // the data's link if one exists. Otherwise it puts the related app list into the
        // SceneDataHolder singleton for the next screen and starts SceneListActivity, adding TITLE
        // only when the title is non-empty.
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.log(25165884L);
                trackEvent(getData().getReportId());
                if (getData() != null && getData().getLinkInfo() != null) {
                    LinkDispatcher.getInstance().dispatch(getData().getLinkInfo(), getPosition(), getActivity(), 1, getData().getReportId());
                } else {
                    AppListInfo appListInfo = new AppListInfo();
                    appListInfo.setRelatedAppList(getData().getRelatedAppList());
                    SceneDataHolder.getInstance().setAppListInfo(appListInfo);
                    final Intent intent = new Intent(getActivity(), SceneListActivity.class);
                    if (!StringUtils.isEmpty((CharSequence) getData().getTitle())) {
                        intent.putExtra("TITLE", getData().getTitle());
                    }
                    getActivity().startActivity(intent);
                }
            }
        });
        moreView = new TextView(getActivity());
        moreView .setId(R.id.scene_list_card_more);
        moreView.setSingleLine();
        moreView.setEllipsize(TextUtils.TruncateAt.END);
        moreView.setText("更多");
        moreView.setTextColor(getActivity().getThemeColor(2131099861));
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165648));
        moreView.setPadding(getActivity().getDimenPixelSize(2131165337), activity.dpToPx(10), getActivity().getDimenPixelSize(2131165337), 0);
        // Same flow as the title row, except that MORE_TYPE=1 is added next to TITLE, and only
        // when the title is non-empty.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.log(25165884L);
                trackEvent(getData().getReportId());
                if (getData() != null && getData().getLinkInfo() != null) {
                    LinkDispatcher.getInstance().dispatch(getData().getLinkInfo(), getPosition(), getActivity(), 1, getData().getReportId());
                } else {
                    AppListInfo appListInfo = new AppListInfo();
                    appListInfo.setRelatedAppList(getData().getRelatedAppList());
                    SceneDataHolder.getInstance().setAppListInfo(appListInfo);
                    final Intent intent = new Intent(getActivity(), SceneListActivity.class);
                    if (!StringUtils.isEmpty((CharSequence) getData().getTitle())) {
                        intent.putExtra("TITLE", getData().getTitle());
                        intent.putExtra("MORE_TYPE", 1);
                    }
                    getActivity().startActivity(intent);
                }
            }
        });
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label sits at the right edge, vertically centred. The title's 56dp right padding
        // keeps its single ellipsized line clear of it.
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(moreView, moreParams);
        titleView = new TextView(getActivity());
        titleView.setId(R.id.scene_list_card_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166028));
        titleView.setTextColor(getActivity().getThemeColor(2131099859));
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(getActivity().dpToPx(12), activity.dpToPx(10), getActivity().dpToPx(56), 0);

        moreView.setVisibility(View.VISIBLE);
        titleContainer.setClickable(true);
        moreView.setClickable(true);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(titleView, titleViewParams);
        container.addView(titleContainer, titleParams);
        // 单个card模式
        if (mode == MODE_SINGLE) {
            container.setClipChildren(true);
            if (getData().hasMore()) {
                firstItem = new AppListPanel(activity, getParent2(), getData().getItems().get(0), false, getData().hasMore(), getData());
                View rootView = firstItem.getRootView();
                container.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getCardHeight()));
            } else {
                singleItem = new AppListPanel(activity, getParent2(), getData().getItems().get(0), false, getData().hasMore(), getData());
                View rootView = singleItem.getRootView();
                container.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getCardHeight()));
            }
        } else {
            // Pager mode turns off child clipping here and padding clipping on the pager, so
            // neighbouring pages can draw into the right padding set below.
            container.setClipChildren(false);
            pager = new EasyVeiwPager(getActivity()) {

                // startX and startY hold the raw coordinates of the last down event, with -1
                // before any touch. mtouchslop is 3dp; a horizontal move must exceed it before the
                // pager claims the gesture.
                float startX = -1;
                float startY = -1;
                float dealtX = 0;
                float dealtY = 0;
                boolean mIsTracing = false;
                int mtouchslop = getActivity().dpToPx(3);
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    float X = ev.getRawX();
                    float Y = ev.getRawY();
                    switch (ev.getAction()) {
                        // On down, the parent is first told not to intercept, so the move that
                        // follows is seen here before a vertical scroller can take it.
                        case MotionEvent.ACTION_DOWN:{
                            dealtX = 0;
                            dealtY = 0;
                            startX = X;
                            startY = Y;
                            if(getParent()!=null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                            mIsTracing = false;
                        }
                        break;
                        case MotionEvent.ACTION_MOVE:{
                            // A move is skipped when the recorded start X is exactly 0, which
                            // leaves mIsTracing as it was.
                            if(startX==0){
                                break;
                            }
                            dealtX = Math.abs(X - startX);
                            dealtY = Math.abs(Y - startY);
                            // The pager claims the gesture only when it is mostly horizontal and
                            // past the slop. Example: with 3dp at 9 px, dx=20 and dy=5 claims it;
                            // dx=20 and dy=25 hands it back to the parent for vertical scrolling.
                            if (dealtX > dealtY && dealtX > mtouchslop) {
                                mIsTracing = true;
                                if(getParent()!=null)
                                 getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                mIsTracing = false;
                                if(getParent()!=null)
                                  getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            Logger.e("!! ViewPager onInterceptTouchEvent ACTION_MOVE dealtX "+dealtX+", dealtY "+dealtY+",mIsTracing "+mIsTracing);
                        }
                        break;

                        // Up, cancel and any other action end tracking and let the parent
                        // intercept again.
                        default:
                            mIsTracing = false;
                            if(getParent()!=null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                    }
                    boolean ret = super.onInterceptTouchEvent(ev);
                    Logger.e("!!ViewPager onInterceptTouchEvent ret "+ret+",mIsTracing "+mIsTracing+", getScrollX "+getScrollX());
                    // Intercepts if the base pager wants to, or if this code has claimed a
                    // horizontal drag.
                    return ret||mIsTracing;

                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // When mScrollState is 0 and the event falls outside this view (per
                    // MarketViewPager.isTouchInView), the claim is dropped so the parent regains
                    // the touch.
                    if(mScrollState==0&&!MarketViewPager.isTouchInView(ev,this)){
                        mIsTracing = false;
                        if(getParent()!=null)
                            getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };
            pager.setId(R.id.scene_pager);
            pager.setOffscreenPageLimit(2);
            pager.setClipToPadding(false);
            // The right padding depends on hasMore(); see getPagePadding.
            pager.setPadding(0, 0, getPagePadding(getData().hasMore()), 0);
            pageItems = new ArrayList<AppListPanel>();
            container.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getCardHeight()));
        }

        bottomDivider = new View(getActivity());
        bottomDivider.setId(R.id.scene_list_card_dv_bottom);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dpToPx(8));
        bottomDivider.setBackgroundDrawable(getActivity().getDrawableRes(2131231199));
        container.addView(bottomDivider, params1);
    }

    protected void trackEvent(String arge) {
        // Returns early when there is no data, no activity, the activity is finishing, or the
        // report id is empty. Nothing is sent in those cases.
        if (getData() == null || activity == null || activity.isFinishing() || StringUtils.isEmpty((CharSequence) arge)) {
            return;
        }
        // The action path is read here on the calling thread, before the runnable runs, so the
        // request carries the path current at tap time.
        final String PATH = ActionLogger.getPath();
        final String event = arge;
        Runnable sendTrack = new Runnable() {
            @Override
            public void run() {
                PostLaunchResultRequest request = new PostLaunchResultRequest(activity, "");
                request.setParams((Object) event);
                request.setParams(0, 1, getData().getReportId() == null ? "" : getData().getReportId(), activity.getCooperation());
                request.setPath(PATH);
                // The request is built and sent on BackgroundExecutor, off the calling thread. The
                // report id falls back to an empty string when null.
                request.send();
            }
        };
        BackgroundExecutor.execute(sendTrack);
    }

    /**
     * Registers the whole card with the host activity so that its own swipe or back gesture
     * handling ignores touches here. Activities that are neither type register nothing.
     * refreshData calls this on every refresh.
     */
    public void addGestureIgnoredView() {
        if (getActivity() instanceof ActionBarActivity) {
            ActionBarActivity homeActivity = (ActionBarActivity) getActivity();
            homeActivity.addIgnoredView(container);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(container);
        }

    }

    public void setDividerVisible(boolean visible) {
        // Returns early when the divider already has the requested visibility.
        if (((visible ? View.VISIBLE : View.GONE) == topDivider.getVisibility())) {
            return;
        }
        if (topDivider != null && visible) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Example: if the dimension is 16 px and 28dp is 84 px, the padding is 100 px when there is a
     * next page and 32 px (twice the dimension) when there is not.
     */
    public int getPagePadding(boolean hasNext) {
        if (hasNext) {
            return getActivity().getDimenPixelSize(2131165723) + getActivity().dpToPx(28);
        } else {
            int pad = getActivity().getDimenPixelSize(2131165723);
            return pad + pad;
        }
    }

    public int getPageWidth() {
        return getActivity().getThemeDimenPixelSize(2131165736);
    }

    public void refreshData() {
        if (getData() != null) {
            // The title is set on every refresh, before the body is updated.
            titleView.setText(getData().getTitle());
            if (mode == MODE_SINGLE) {
                // Rebinds item 0 to the panel chosen at construction and redraws all its rows. The
                // null and size checks guard against a missing panel or an emptied list.
                if (getData().hasMore()) {
                    if (firstItem != null && getData().getItems().size() > 0) {
                        firstItem.bindDataWithPage(getData().getItems().get(0), getData());
                        firstItem.updateAllItems();
                    }
                } else {
                    if (singleItem != null && getData().getItems().size() > 0) {
                        singleItem.bindDataWithPage(getData().getItems().get(0), getData());
                        singleItem.updateAllItems();
                    }
                }

            } else if (pagerAdapter != null) {
                // This is an identity check. Only a new data object triggers the swap, which hides
                // the current page views, rebinds the adapter, notifies it on the UI thread and
                // jumps without animation to the page saved in the data.
                if (pagerAdapter.getData() != getData()) {
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        pager.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                    pagerAdapter.setData(getData());
                    runOnUiThread(pagerAdapter);
                    pager.setCurrentPage(getData().getPage(), false);
                }
                // The panels are refreshed even when the data object is unchanged.
                refreshItemViews();

            }
            addGestureIgnoredView();
        }
    }

    public void runOnUiThread(final DataPagerAdapter adapter) {
        // Notifies directly when already on the UI thread; otherwise posts the same call to the UI
        // thread through the activity.
        if (android.os.Process.myTid() == getActivity().getUiThreadId()) {
            adapter.notifyDataChanged();
        } else {
            getActivity().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataChanged();
                }
            });
        }
    }

    public void setItemId(long id) {
        // In single mode the call goes to whichever panel hasMore() selects. In pager mode it goes
        // to every panel instantiated so far.
        if (mode == MODE_SINGLE) {
            if (getData().hasMore()) {
                firstItem.refreshItemByAppId(id);
            } else {
                singleItem.refreshItemByAppId(id);
            }
        } else {
            if (pageItems != null && pageItems.size() > 0) {
                for (AppListPanel panel : pageItems) {
                    panel.refreshItemByAppId(id);
                }
            }
        }
    }

    /**
     * Same routing as setItemId, matching rows by package text instead of app id.
     */
    public void setItemText(String text) {
        if (mode == MODE_SINGLE) {
            if (getData().hasMore()) {
                firstItem.refreshItemByPackage(text);
            } else {
                singleItem.refreshItemByPackage(text);
            }

        } else {
            if (pageItems != null && pageItems.size() > 0) {
                for (AppListPanel panel : pageItems) {
                    panel.refreshItemByPackage(text);
                }
            }
        }
    }

    @Override
    public void resumeGif() {

        // Same routing as setItemId, with null checks on both the data and the panels.
        if (mode == MODE_SINGLE) {
            if (getData() != null && getData().hasMore()) {
                if (firstItem != null) {
                    firstItem.resumeGif();
                }
            } else {
                if (singleItem != null) {
                    singleItem.resumeGif();
                }
            }
        } else {
            if (pageItems != null && pageItems.size() > 0) {
                for (AppListPanel panel : pageItems) {
                    panel.resumeGif();
                }
            }
        }

    }

    /**
     * Same routing as setItemId, telling each panel that its data changed. Unlike resumeGif, it
     * does not null-check the single-mode panels.
     */
    public void refreshItemViews() {
        if (mode == MODE_SINGLE) {
            if (getData() != null && getData().hasMore()) {
                firstItem.onDataChanged();
            } else {
                singleItem.onDataChanged();
            }

        } else {
            if (pageItems != null && pageItems.size() > 0) {
                for (AppListPanel panel : pageItems) {
                    panel.onDataChanged();
                }
            }
        }
    }


    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void initViews() {

    }

    /**
     * The adapter holds one page per item plus a trailing more card. Panels are cached per
     * position in two sparse arrays, one used when hasMore is true and one when it is false, so a
     * panel built with one flag is never rebound under the other. It is also the pager's
     * page-change listener.
     */
    class ScenePagerAdapter extends DataPagerAdapter implements EasyVeiwPager.OnPageChangeListener {
        private MarketBaseActivity activity;
        private SparseArray<AppListPanel> firstViews = new SparseArray<AppListPanel>();
        private SparseArray<AppListPanel> secondViews = new SparseArray<AppListPanel>();
        private RelativeLayout moreCard;
        private PageSelectListener pageListener;
        private AppListResult data;
        private List<AppListInfo> items;
        private boolean hasMore;


        public ScenePagerAdapter(MarketBaseActivity mContext, AppListResult data) {
            this.activity = mContext;
            this.data = data;
            this.hasMore = data.hasMore();
            this.items = data.getItems();
            // Building the adapter empties the section's shared panel list, so it only refills as
            // pages are instantiated.
            pageItems.clear();
        }

        @Override
        public void notifyDataChanged() {
            super.notifyDataChanged();
        }

        public void setData(AppListResult data) {
            this.data = data;
            this.hasMore = data.hasMore();
            this.items = data.getItems();
            // Swapping data clears the shared panel list but keeps both caches, so panels at the
            // same positions are rebound rather than rebuilt.
            pageItems.clear();
        }

        public AppListResult getData() {
            return data;
        }


        public void setPageListener(PageSelectListener listener) {
            this.pageListener = listener;
        }


        public View createMoreView() {
            // The more card is built once and cached. Later data changes do not rebuild it, so its
            // left margin keeps the hasMore() value seen at first creation.
            if (moreCard == null) {
                // Card width is a fixed text width plus the page padding dimension.
                int w = SceneCardSection.this.getActivity().getResources().getDimensionPixelSize(2131166026)
                        + SceneCardSection.this.getActivity().getDimenPixelSize(2131165723);

                moreCard = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                moreCard.setLayoutParams(rparams);
                LinearLayout moreContainer = new LinearLayout(getActivity());
                moreContainer.setOrientation(LinearLayout.VERTICAL);

                TextView t = new TextView(getActivity());
                t.setText("左滑查看全部");
                t.setTextColor(getActivity().getThemeColor(2131099857));
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(2131166025));

                t.setLines(6);
                moreContainer.addView(t, new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelSize(2131166026), LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelSize(2131166026), LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView iv = new ImageView(getActivity());
                iv.setImageResource(2131230831);
                moreContainer.addView(iv, iparams);

                RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mparams.addRule(RelativeLayout.CENTER_VERTICAL);
                mparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (data.hasMore()) {
                    // Example: 28dp at 84 px minus a 16 px padding dimension gives a 68 px left
                    // margin. Without more pages the card sits flush left.
                    mparams.leftMargin = SceneCardSection.this.getActivity().dpToPx(28) - SceneCardSection.this.getActivity().getDimenPixelSize(2131165723);
                } else {
                    mparams.leftMargin = 0;
                }
                moreCard.addView(moreContainer, mparams);
            }
            return moreCard;

        }

        public View getMoreView() {
            return moreCard;
        }

        @Override
        public int getCount() {
            // The extra page is the more card, so an empty list still yields one page.
            return items.size() + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any position at or past the item count is the more card, which is removed through
            // its cached instance.
            if (position < items.size()) {
                container.removeView((View) object);
            } else {
                container.removeView(getMoreView());
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView;
            if (position < items.size()) {
                // Reuses the cached panel for this position if there is one and rebinds it to the
                // current item, hasMore flag and data. Otherwise it creates and caches a new
                // panel.
                if (hasMore) {
                    AppListPanel item = firstViews.get(position);
                    if (item == null) {
                        item = new AppListPanel(activity, getParent2(), items.get(position), false, hasMore, data);
                        firstViews.put(position, item);
                    } else {
                        item.bindDataWithOptions(items.get(position), hasMore, data);
                    }
                    // Each instantiation appends to the shared list, so a reused panel is added
                    // again after every instantiation.
                    pageItems.add(item);
                    item.updateAllItems();
                    rootView = item.getRootView();

                } else {
                    AppListPanel item = secondViews.get(position);
                    if (item == null) {
                        item = new AppListPanel(activity, getParent2(), items.get(position), false, hasMore, data);
                        secondViews.put(position, item);
                    } else {
                        item.bindDataWithOptions(items.get(position), hasMore, data);
                    }
                    pageItems.add(item);
                    item.updateAllItems();
                    rootView = item.getRootView();
                }
                // A cached panel's root view may still belong to an earlier parent. Android throws
                // if a view that already has a parent is added, so it is detached first.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                rootView.setVisibility(View.VISIBLE);
                container.addView(rootView);

            } else {
                rootView = createMoreView();
                rootView.setVisibility(View.VISIBLE);
                container.addView(rootView);
            }
            return rootView;
        }

        @Override
        public void onPageSelected(int i) {
            // Landing on the more card moves back to the last real page and then runs the same
            // open-all flow as the "more" label.
            if (i == getCount() - 1) {
                pageListener.onPageSelected(i - 1);
                ActionLogger.log(25165884L);
                trackEvent(getData().getReportId());
                if (getData() != null && getData().getLinkInfo() != null) {
                    LinkDispatcher.getInstance().dispatch(getData().getLinkInfo(), getPosition(), getActivity(), 1, getData().getReportId());
                } else {
                    AppListInfo appListInfo = new AppListInfo();
                    appListInfo.setRelatedAppList(getData().getRelatedAppList());
                    SceneDataHolder.getInstance().setAppListInfo(appListInfo);
                    final Intent intent = new Intent(getActivity(), SceneListActivity.class);
                    if (!StringUtils.isEmpty((CharSequence) getData().getTitle())) {
                        intent.putExtra("TITLE", getData().getTitle());
                        intent.putExtra("MORE_TYPE", 1);
                    }
                    getActivity().startActivity(intent);
                }
            } else {
                // Saves the page index in the data, so refreshData can restore it with
                // setCurrentPage after the data is swapped.
                getData().setPage(i);
            }

        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public void onPageScrollStateChanged(int i) {


        }
    }

    /**
     * Callback the adapter uses to ask the section to move its pager, receiving the target page
     * index.
     */
    public interface PageSelectListener {
        void onPageSelected(int i);
    }
}
