/*
 * Builds and binds a banner of label entries whose layout depends on the data's style: up to five
 * colored tiles (0), fixed grids for two to eight labels (1), circle icons (2), a horizontally
 * auto-scrolling strip (3), and one or two user-arrangeable rows (4 and 5). Construction creates
 * the views and empty child holders. setupHolder then decides visibility, rebuilds when the style,
 * holder count or stored hash no longer match, and binds each LabelItemInfo to the holder at the
 * same index. For styles 4 and 5, the row arrangement is stored as JSON with the data hash under
 * the data's unique key, and saveLabelData rebuilds rows from edited lists.
 */
package com.priravan.market.ui.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.LabelOptionsManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.BannerMultipleLabelManageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as LabelOptionsManager.ILabelDataSource through getHash, getLabelData and saveLabelData.
 * Acts as ImageItem through loadImages and cancelLoadImages, which work on the child holders it
 * owns.
 */
public class BannerMultipleLabelHolder extends BannerBaseHolder<BannerMultipleLabelInfo>
        implements ImageItem, LabelOptionsManager.ILabelDataSource {
    /**
     * Caps style 0 at five tiles and is the count above which style 3 builds a scrolling strip and
     * auto-scrolls; the scroll duration in setupHolder also subtracts five.
     */
    private final int MAX_ITEM_COUNT=5;

    private ImageListAdapter mAdapter;
    private ViewGroup mParent;
    private InnerRootLayout mRootView;
    /**
     * Child holders in exactly the order their views were added; setupHolder and saveLabelData
     * bind label i to holder i, so any builder that adds views must add holders in the same order.
     * onUnRegisterAllObserver destroys and empties it before every rebuild.
     */
    private List<BaseHolder<LabelItemInfo>> mLadelItemHolders=new ArrayList<>();

    /**
     * Assigned only when style 3 has more than five labels; setupHolder calls startScroll on it
     * under the same more-than-five condition.
     */
    private AnimationScrollView mScrollLayout;
    private boolean hasDivider=false;
    /**
     * Stays -1 until createMultiLabelView records the style it built; a mismatch with the data's
     * style makes setupHolder rebuild.
     */
    private int mCurrentStyle=-1;

    /**
     * Set once the style 3 auto-scroll has started, so the animation plays at most once per holder
     * instance.
     */
    private boolean  hasScrolled=false;
    private LabelOptionsManager mOptionManager;
    /**
     * Holds the two lists returned by getLabelData, under MY_ITEMS (the user's list) and
     * RECOMMEND_ITEMS (the remainder split off or restored). Filled only by the style 4/5 paths.
     */
    private Map<String,List<LabelItemInfo> > mLabelItemMaps=new HashMap<>();
    /**
     * Used both as map keys in mLabelItemMaps and as the two JSON array names written by
     * labels2JsonString and read by parseLabelJsonData, so renaming them makes previously stored
     * JSON read back as empty lists.
     */
    public static final String MY_ITEMS="MY_ITEMS";
    public static final String RECOMMEND_ITEMS="RECOMMEND_ITEMS";
    /**
     * Rows for styles 4 and 5: one inner list per rendered line, each including any custom label
     * appended to it.
     */
    private List<List<LabelItemInfo>> mLabelItemInfos =new ArrayList<>();

    /**
     * Shorthand for a holder without a bottom divider.
     */
    public BannerMultipleLabelHolder(MarketBaseActivity activity, ViewGroup parent, BannerMultipleLabelInfo entity,
                                     ImageListAdapter adapter, boolean isInHeader) {
        this(activity, parent, entity,adapter, isInHeader, false);
    }

    /**
     * initView runs last because the builders it triggers read mOptionManager, hasDivider and
     * mAdapter, which must already be set.
     */
    public BannerMultipleLabelHolder(MarketBaseActivity activity, ViewGroup parent, BannerMultipleLabelInfo entity,
                                     ImageListAdapter adapter, boolean isInHeader, boolean hasDivider) {
        super(activity, entity, adapter, isInHeader);
        mOptionManager =LabelOptionsManager.getInstance(activity.getApplicationContext());
        this.hasDivider=hasDivider;
        mParent = parent;
        mAdapter = adapter;
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Creates the root and builds its content at once; the child holders receive their data only
     * later, in setupHolder.
     */
    public void initView() {
        mRootView = new InnerRootLayout(getActivity());
        mRootView.setClickable(false);
        createMultiLabelView();
    }

    /**
     * Builds content for the current data into mRootView, which must be empty; setupHolder and
     * saveLabelData call removeAllViews first. Does nothing when there is no data or isVisible
     * rejects the label count.
     */
    private void createMultiLabelView() {

        if(getData()==null||!isVisible()){
            return;
        }

        // Row lists and the map are cleared so styles 4/5 start from nothing; only createLabelView
        // refills them here.
        mLabelItemInfos.clear();
        mLabelItemMaps.clear();
        View labelView = null;
        // Styles outside 0 to 5 leave labelView null, so at most the divider is added.
        mCurrentStyle = getData().getStyle();
        if (mCurrentStyle == 0) {//老样式
            labelView = createOldStyleLabelView();
        } else if (mCurrentStyle == 1) {//新样式
            labelView = createNewStyleLabelView();
        } else if (mCurrentStyle == 2) {//圆形样式
            labelView = createCircleStyleLabelView();
        } else if (mCurrentStyle == 3) { //滚动样式
            labelView = createSlideStyleLabelView();
        }else if(mCurrentStyle==4||mCurrentStyle==5) { //用户标签 //推荐标签
            labelView = createLabelView();
        }

        if (labelView != null) {
            // getLabelHeightBySize reads mLabelItemInfos for styles 4/5, so the height is computed
            // after the builder has filled the rows.
            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getLabelHeightBySize());
            mRootView.addView(labelView, lp);
        }

        // Syncs stored page state. For styles other than 4/5, the stored hash is set to the data
        // hash and the JSON emptied. For 4/5, the JSON is kept only when the stored hash already
        // equals the data hash, the same condition createLabelView used to restore the saved
        // arrangement. On a mismatch the next build uses network data until saveLabelData writes
        // JSON again.
        if((mCurrentStyle!=4&&mCurrentStyle!=5)
                ||!getData().getHashCode().equals(mOptionManager.getHashByPage(getUiCode()))){
            mOptionManager.putJsonByPage(getUiCode(),"");
            mOptionManager.putHashByPage(getUiCode(),getData().getHashCode());
        }

        // The 1px line is pinned to the root's bottom edge and adds nothing to the height set in
        // setupHolder.
        if (hasDivider) {
            View line = new View(getActivity());
            line.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRootView.addView(line,layoutParams);
        }
    }

    /**
     * Chooses the source for style 4/5 rows. If the stored hash matches the data hash and stored
     * JSON exists, the saved MY_ITEMS list is laid out by processDataByUserRegular. Otherwise
     * processDataByDefaultRegular splits the network list. The flag passed on selects the width
     * rule in createLabelViewInner.
     */
    public View createLabelView(){
        String hash = mOptionManager.getHashByPage(getUiCode());
        String json = mOptionManager.getJsonByPage(getUiCode());
        LogUtils.e("createView data hash = " + getData().getHashCode() + " , sp hash = " + hash);
        boolean fromNetData=false;
        if(getData().getHashCode().equals(hash)&&!StringUtils.isEmpty(json)){
            LogUtils.e("hashCode equals json DATA is not Empty!  create  by  json Data");
            //Json 数据解析
            parseLabelJsonData(json);
            processDataByUserRegular(mLabelItemMaps.get(MY_ITEMS));
        }else{
            LogUtils.e("createView hashCode not equals or json DATA is Empty!  create  by  net Data");
            //网络数据解析
            processDataByDefaultRegular();
            fromNetData=true;
        }
        return createLabelViewInner(fromNetData);
    }



    /**
     * Turns mLabelItemInfos into vertical lines of LabelSlideItemHodler views, each 63dp tall
     * inside 4dp top and bottom padding, which matches getLabelHeightBySize for one or two lines.
     * Returns null when there are no lines, so callers add nothing.
     */
    public View createLabelViewInner(boolean fromNetData){
        // 创建标签的布局
        if (mLabelItemInfos.size() > 0) {
            LinearLayout labelLayout = new LinearLayout(getActivity());
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            int verticalPadding = mActivity.dip2px(4);
            labelLayout.setPadding(0, verticalPadding, 0, verticalPadding);

            int heightPx = mActivity.dip2px(63);

            for(int i=0;i<mLabelItemInfos.size();i++) {
                LinearLayout labelLineLayout=new LinearLayout(getActivity());
                labelLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                labelLayout.addView(labelLineLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightPx));

                for (int id=0;id<mLabelItemInfos.get(i).size(); id++) {
                    LabelItemInfo iteminfo=mLabelItemInfos.get(i).get(id);
                    // Item type 0 keeps the default click, and item type 2 opens the manage
                    // screen; a click on any other type does nothing.
                    LabelSlideItemHodler ladelItem = new LabelSlideItemHodler(getActivity(), iteminfo, getAdapter(), isInHeader){
                        @Override
                        public void onClick(View v) {
                            if(getData().getItemType()==0){
                                super.onClick(v);
                            }else if(getData().getItemType()==2){
                                // This holder becomes the data source before the activity starts;
                                // onUnRegisterAllObserver and the hidden path of setupHolder clear
                                // it again.
                                mOptionManager.setILableDataSource(BannerMultipleLabelHolder.this);
                                Intent intent=new Intent(getActivity(), BannerMultipleLabelManageActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }

                        @Override
                        public int getLableNode() {
                            return BannerMultipleLabelHolder.this.getMultipleLableNode();
                        }
                    };

                    LinearLayout.LayoutParams lp=null;
                    // Items share the line equally when data came from the network, when there are
                    // two lines, or when the single line is full. A short single line of saved
                    // labels gives each item screenWidth/lineCnt instead, leaving space at the
                    // end. Example: 1080px screen, lineCnt 5, one saved line of 4 items: each is
                    // 216px and 216px stays empty.
                    if(fromNetData
                            || (mLabelItemInfos.size()==2  || (mLabelItemInfos.size()==1&&mLabelItemInfos.get(0).size()==getData().getLineCnt()))){
                        lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                        lp.weight=1f;
                    }else{
                       lp =new LinearLayout.LayoutParams(mActivity.getScreenWidth()/getData().getLineCnt(),LayoutParams.MATCH_PARENT);
                    }

                    labelLineLayout.addView(ladelItem.getRootView(), lp);

                    mLadelItemHolders.add(ladelItem);
                }
            }
            return labelLayout;
        }
        return null;
    }


    // 新样式
    public View createNewStyleLabelView() {
        List<LabelItemInfo> labelList = ((BannerMultipleLabelInfo) getData()).getLadelList();
        if (labelList == null || labelList.size() == 0) {
            return null;
        }

        View view = null;
        switch (labelList.size()) {
            case 2:
                view = createTwoNewItemView(labelList,0);
                break;
            case 3:
                view = createThreeNewItemView(labelList);
                break;
            case 4:
                view = createFourNewItemView(labelList);
                break;
            case 5:
                view = createFiveNewItemView(labelList);
                break;
            case 6:
                view = createSixNewItemView(labelList);
                break;
            case 7:
                view = createSevenNewItemView(labelList);
                break;
            case 8:
                view = createEightNewItemView(labelList);
                break;
        }

        return view;
    }

    // 8个标签布局
    private View createEightNewItemView(List<LabelItemInfo> labelList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, mActivity.dip2px(4), mActivity.dip2px(7), mActivity.dip2px(12));

        // 创建2行
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 每行放置4个标签
            for (int id = 0; id < 4; id++) {
                RelativeLayout ladelItemLayout = new RelativeLayout(getActivity());

                LabelNewStyleItemHolder ladelItem = new LabelNewStyleItemHolder(getActivity(),
                        labelList.get(row * 4 + id), 1, mAdapter, isInHeader){

                    @Override
                    public int getLableNode() {
                        return BannerMultipleLabelHolder.this.getMultipleLableNode();
                    }
                };
                // Each tile's tint comes from the label at the same index via createStateDrawable.
                ladelItem.getContentView().setBackgroundDrawable(createStateDrawable(row * 4 + id));
                RelativeLayout.LayoutParams lpInner = new RelativeLayout.LayoutParams((int) LayoutParams.WRAP_CONTENT, (int) LayoutParams.WRAP_CONTENT);
                lpInner.addRule(RelativeLayout.CENTER_IN_PARENT);
                ladelItemLayout.addView(ladelItem.getRootView(), lpInner);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                if (id == 0) {
                    lp.leftMargin = mActivity.dip2px(7);
                } else {
                    lp.leftMargin = mActivity.dip2px(2);
                }

                mLadelItemHolders.add(ladelItem);
                rowLayout.addView(ladelItemLayout, lp);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The 4dp gap goes only between the rows, never above the first one.
            if (row != 0) {
                lp.topMargin = mActivity.dip2px(4);
            }
            layout.addView(rowLayout, lp);
        }

        return layout;
    }

    // 7个标签布局
    private View createSevenNewItemView(List<LabelItemInfo> labelList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(createThreeNewItemView(labelList), lp);
        layout.addView(createHorizontalLine(LayoutParams.MATCH_PARENT));

        LinearLayout rowPanel = new LinearLayout(getActivity());
        rowPanel.setOrientation(LinearLayout.HORIZONTAL);
        rowPanel.setPadding(0, mActivity.dip2px(4), mActivity.dip2px(7), mActivity.dip2px(12));

        // Starts at 3 because createThreeNewItemView already consumed labels 0 to 2.
        int id = 3;
        for (; id < 7; id++) {
            RelativeLayout ladelItemLayout = new RelativeLayout(getActivity());

            LabelNewStyleItemHolder ladelItem = new LabelNewStyleItemHolder(getActivity(),
                    labelList.get(id), 1, mAdapter, isInHeader){

                @Override
                public int getLableNode() {
                    return BannerMultipleLabelHolder.this.getMultipleLableNode();
                }
            };
            ladelItem.getContentView().setBackgroundDrawable(createStateDrawable(id));

            RelativeLayout.LayoutParams lpInner = new RelativeLayout.LayoutParams((int) LayoutParams.WRAP_CONTENT, (int) LayoutParams.WRAP_CONTENT);
            lpInner.addRule(RelativeLayout.CENTER_IN_PARENT);
            ladelItemLayout.addView(ladelItem.getRootView(), lpInner);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp1.weight = 1.0f;
            if (id == 3) {
                lp1.leftMargin = mActivity.dip2px(7);
            } else {
                lp1.leftMargin = mActivity.dip2px(2);
            }

            mLadelItemHolders.add(ladelItem);
            rowPanel.addView(ladelItemLayout, lp1);
        }

        layout.addView(rowPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return layout;
    }

    // 6个标签布局
    private View createSixNewItemView(List<LabelItemInfo> labelList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // 创建3行
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 每行放置2个标签
            for (int id = 0; id < 2; id++) {
                LabelNewStyleItemHolder ladelItem = new LabelNewStyleItemHolder(getActivity(),
                        labelList.get(row * 2 + id), 0, mAdapter, isInHeader){

                    @Override
                    public int getLableNode() {
                        return BannerMultipleLabelHolder.this.getMultipleLableNode();
                    }
                };
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        getActivity().getDimensionPixel(R.dimen.entry_height));
                lp.weight = 1.0f;
                rowLayout.addView(ladelItem.getRootView(), lp);

                mLadelItemHolders.add(ladelItem);

                if (id == 0) {
                    View vLine = createVerticalLine();
                    rowLayout.addView(vLine);
                }
            }

            layout.addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            if (row != 2) {
                layout.addView(createHorizontalLine(LayoutParams.MATCH_PARENT));
            }
        }

        return layout;
    }

    // 5个标签布局
    private View createFiveNewItemView(List<LabelItemInfo> labelList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(createThreeNewItemView(labelList), lp);
        layout.addView(createHorizontalLine(LayoutParams.MATCH_PARENT));
        layout.addView(createTwoNewItemView(labelList,3),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return layout;
    }

    // 创建4个标签布局
    private View createFourNewItemView(List<LabelItemInfo> labelList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // 两行
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 每行放两个标签
            for (int id = 0; id < 2; id++) {
                LabelNewStyleItemHolder ladelItem = new LabelNewStyleItemHolder(getActivity(),
                        labelList.get(row * 2 + id), 0, mAdapter, isInHeader){

                    @Override
                    public int getLableNode() {
                        return BannerMultipleLabelHolder.this.getMultipleLableNode();
                    }
                };
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        getActivity().getDimensionPixel(R.dimen.entry_height));
                lp.weight = 1.0f;
                rowLayout.addView(ladelItem.getRootView(), lp);

                mLadelItemHolders.add(ladelItem);

                if (id == 0) {
                    View vLine = createVerticalLine();
                    rowLayout.addView(vLine);
                }
            }

            layout.addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            if (row == 0) {
                layout.addView(createHorizontalLine(getActivity().getScreenWidth()));
            }
        }

        return layout;
    }

    // 以左边一个大标签，右边两个小标签的布局方式构建的标签
    private View createThreeNewItemView(List<LabelItemInfo> labelItemList) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LabelNewStyleItemHolder ladelItem = new LabelNewStyleItemHolder(getActivity(),
                labelItemList.get(0), 2, mAdapter, isInHeader){

            @Override
            public int getLableNode() {
                return BannerMultipleLabelHolder.this.getMultipleLableNode();
            }
        };
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getActivity().getDimensionPixel(R.dimen.entry_double_height) + 1);
        lp.weight = 1.0f;
        mLadelItemHolders.add(ladelItem);
        layout.addView(ladelItem.getRootView(), lp);

        View vLine = createVerticalLine();
        layout.addView(vLine);

        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 1; i < 3; i++) {
            LinearLayout.LayoutParams lpInner = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, getActivity().getDimensionPixel(R.dimen.entry_height));

            LabelNewStyleItemHolder inner = new LabelNewStyleItemHolder(getActivity(), labelItemList.get(i),
                    0, mAdapter, isInHeader){

                @Override
                public int getLableNode() {
                    return BannerMultipleLabelHolder.this.getMultipleLableNode();
                }
            };
            mLadelItemHolders.add(inner);
            panel.addView(inner.getRootView(), lpInner);
            if (i == 1) {
                View hLine = createHorizontalLine(LayoutParams.MATCH_PARENT);
                panel.addView(hLine);
            }
        }
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp2.weight = 1.0f;
        layout.addView(panel, lp2);

        return layout;
    }

    // 创建两个标签的布局,分左右
    private View createTwoNewItemView(List<LabelItemInfo> labelItemList,int position) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        for (int id = position; id < position+2; id++) {
            LabelNewStyleItemHolder ladeItem = new LabelNewStyleItemHolder(getActivity(),
                    labelItemList.get(id), 0, mAdapter, isInHeader){

                @Override
                public int getLableNode() {
                    return BannerMultipleLabelHolder.this.getMultipleLableNode();
                }
            };
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getActivity().getDimensionPixel(R.dimen.entry_height));
            lp.weight = 1.0f;
            mLadelItemHolders.add(ladeItem);
            layout.addView(ladeItem.getRootView(), lp);
            if (id == position) {
                View vLine = createVerticalLine();
                layout.addView(vLine);
            }
        }

        return layout;
    }

    // 生成水平线
    private View createHorizontalLine(int width) {
        View hLine = new View(getActivity());
        hLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        hLine.setLayoutParams(new ViewGroup.LayoutParams(width, 1));
        return hLine;
    }

    // 生成垂直线
    private View createVerticalLine() {
        View vLine = new View(getActivity());
        vLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        vLine.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return vLine;
    }

    /**
     * Builds a tile background from the label's color with its alpha replaced: opaque (0xFF)
     * normally, and 0xC8 (200 of 255) when pressed or focused, with 2dp rounded corners. Returns
     * null when no label exists at the index, which clears the view's background.
     */
    private StateListDrawable createStateDrawable(int index) {
        LabelItemInfo info = getData().getLadelItem(index);
        if (info == null) {
            return null;
        }

        int color = info.getBgPureColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {Color.argb(0xFF,
                red, green, blue)});
        drawable.setColor(Color.argb(0xFF, red, green, blue));
        drawable.setCornerRadius(getActivity().dip2px(2));
        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {
                Color.argb(0xC8, red, green, blue)});
        pressedDrawable.setColor(Color.argb(0xC8, red, green, blue));
        pressedDrawable.setCornerRadius(getActivity().dip2px(2));
        GradientDrawable focusDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {
                Color.argb(0xC8, red, green, blue)});
        focusDrawable.setColor(Color.argb(0xC8, red, green, blue));
        focusDrawable.setCornerRadius(getActivity().dip2px(2));
        // StateListDrawable takes the first entry whose states all match, so the focused and
        // pressed entries must come before the plain enabled entry. The empty state set last
        // catches everything else, including disabled views.
        stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusDrawable);
        stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressedDrawable);
        stateDrawable.addState(new int[] { android.R.attr.state_focused }, focusDrawable);
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        stateDrawable.addState(new int[] { android.R.attr.state_enabled }, drawable);
        stateDrawable.addState(new int[] {}, drawable);

        return stateDrawable;
    }

    /**
     * Style 0 is a single horizontal row, built only with at least two labels; otherwise this
     * returns null.
     */
    private View createOldStyleLabelView() {
        LinearLayout layout = null;
        if (getData() != null && getData().getLadelItemCount() >= 2) {
            layout = new LinearLayout(getActivity());
            int margin = getActivity().getDimensionPixel(R.dimen.banner_four_margin);
            layout.setPadding(mActivity.dip2px(7), margin, mActivity.dip2px(7), margin);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            fillOldStyleItem(layout);
        }

        return layout;
    }

    /**
     * Creates min(count, 5) tile holders with no data, which setupHolder binds later. Two tiles
     * use text size 11 and any other count 10. Exactly five tiles use the five-split margin
     * dimension. Example: 7 labels gives 5 tiles with the five-split margin.
     */
    private void fillOldStyleItem(LinearLayout layout) {
        int labelItemCount = Math.min(getData().getLadelItemCount(), MAX_ITEM_COUNT);

        int textSize = 10;
        if (labelItemCount == 2) {
            textSize = 11;
        }
        int splitMargin = 0;
        if (labelItemCount == 5) {
            splitMargin = getActivity().getDimensionPixel(R.dimen.banner_five_split_margin);
        } else {
            splitMargin = getActivity().getDimensionPixel(R.dimen.banner_double_split_margin);
        }
        // One LayoutParams instance is shared by every tile after the first, so they all get the
        // same left margin; the first tile gets its own params with no margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        lp.gravity = Gravity.CENTER;
        for (int id = 0; id < labelItemCount; id++) {
            ThemeLableItemHolder ladeItem = new ThemeLableItemHolder(getActivity(), null, textSize, mAdapter, isInHeader){

                @Override
                public int getLableNode() {
                    return BannerMultipleLabelHolder.this.getMultipleLableNode();
                }
            };
            ladeItem.getBodyView().setBackgroundDrawable(createStateDrawable(id));
            mLadelItemHolders.add(ladeItem);
            if (id == 0) {
                layout.addView(ladeItem.getRootView(), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
                continue;
            }
            lp.setMargins(splitMargin, 0, 0, 0);
            layout.addView(ladeItem.getRootView(), lp);
        }
    }

    /**
     * Style 2 container with 7dp vertical padding, built only with at least four labels; otherwise
     * null.
     */
    public View createCircleStyleLabelView() {
        LinearLayout layout = null;
        if (getData() != null && getData().getLadelItemCount() >= 4) {
            layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            int verticalPadding = getActivity().dip2px(7);
            layout.setPadding(0, verticalPadding, 0, verticalPadding);

            addCircleLabelView(layout);
        }

        return layout;
    }

    /**
     * Lays out data-less circle holders by count. 4 or 5 go in one row, 6 in two rows of three,
     * and 7 or 8 in two rows of four. Each row is 71dp tall, with 4dp above the second. Any other
     * count adds nothing.
     */
    public void addCircleLabelView(LinearLayout layout) {
        int labelItemCount = getData().getLadelItemCount();
        int heightPx = getActivity().dip2px(71);

        if (labelItemCount == 4 || labelItemCount == 5) {
            LinearLayout firstLineLayout = new LinearLayout(getActivity());
            firstLineLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int id = 0; id < labelItemCount; id++) {
                LabelCircleItemHolder ladelItem = new LabelCircleItemHolder(getActivity(), null, mAdapter, isInHeader){

                    @Override
                    public int getLableNode() {
                        return BannerMultipleLabelHolder.this.getMultipleLableNode();
                    }
                };
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, heightPx, 1.0f);
                firstLineLayout.addView(ladelItem.getRootView(), lp);
                mLadelItemHolders.add(ladelItem);
            }
            layout.addView(firstLineLayout, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, heightPx));
        } else if (labelItemCount == 6) {
            for (int lineNum = 0; lineNum < 2; lineNum++) {
                LinearLayout lineLayout = new LinearLayout(getActivity());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int id = 0; id < 3; id++) {
                    LabelCircleItemHolder ladelItem = new LabelCircleItemHolder(getActivity(), null, mAdapter, isInHeader){

                        @Override
                        public int getLableNode() {
                            return BannerMultipleLabelHolder.this.getMultipleLableNode();
                        }
                    };
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, heightPx, 1.0f);
                    lineLayout.addView(ladelItem.getRootView(), lp);
                    mLadelItemHolders.add(ladelItem);
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, heightPx);
                if (lineNum == 1) {
                    lp.topMargin = getActivity().dip2px(4);
                }
                layout.addView(lineLayout, lp);
            }
        } else if (labelItemCount == 7 || labelItemCount == 8) {
            for (int lineNum = 0; lineNum < 2; lineNum++) {
                LinearLayout lineLayout = new LinearLayout(getActivity());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int id = 0; id < 4 ; id++) {
                    // With seven labels the last slot of the second row is an empty weighted view,
                    // so the three real items keep the column widths of the row above. The loop
                    // then stops, leaving seven holders.
                    if (lineNum == 1 && id == 3 && labelItemCount != 8) {
                        View fakeIitem = new View(getActivity());
                        LinearLayout.LayoutParams lpFake = new LinearLayout.LayoutParams(0, heightPx, 1.0f);
                        lineLayout.addView(fakeIitem, lpFake);
                        break;
                    }
                    LabelCircleItemHolder ladelItem = new LabelCircleItemHolder(getActivity(), null, mAdapter, isInHeader){

                        @Override
                        public int getLableNode() {
                            return BannerMultipleLabelHolder.this.getMultipleLableNode();
                        }
                    };
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, heightPx, 1.0f);
                    lineLayout.addView(ladelItem.getRootView(), lp);
                    mLadelItemHolders.add(ladelItem);
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, heightPx);
                if (lineNum == 1) {
                    lp.topMargin = getActivity().dip2px(4);
                }
                layout.addView(lineLayout, lp);
            }
        }
    }

    /**
     * A strip is built only for more than five labels. With five or fewer, this returns whatever
     * mScrollLayout already holds and adds no holders.
     */
    public View createSlideStyleLabelView() {
        if (getData() == null || getData().getLadelItemCount() <= MAX_ITEM_COUNT) {
            return mScrollLayout;
        }

        mScrollLayout = new AnimationScrollView(getActivity());
        mScrollLayout.setHorizontalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int verticalPadding = getActivity().dip2px(7);
        layout.setPadding(0, verticalPadding, 0, verticalPadding);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mScrollLayout.addView(layout, lp);

        // Each item is 2/11 of the screen width, so five and a half items fit on screen. Example:
        // a 1080px screen gives 196px items, and 8 items span 1568px.
        int itemWidth = getActivity().getScreenWidth() * 2 / 11;
        int labelItemCount = getData().getLadelItemCount();
        int heightPx = getActivity().dip2px(71);
        for (int i = 0; i < labelItemCount; i++) {
            LabelSlideItemHodler ladelItem = new LabelSlideItemHodler(getActivity(), null, mAdapter, isInHeader){

                @Override
                public int getLableNode() {
                    return BannerMultipleLabelHolder.this.getMultipleLableNode();
                }
            };
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(itemWidth, heightPx);
            layout.addView(ladelItem.getRootView(), lp2);
            mLadelItemHolders.add(ladelItem);
        }

        return mScrollLayout;
    }

    /**
     * Shows the current data. It hides the holder when data is absent or isVisible rejects it;
     * otherwise it rebuilds when needed, binds labels to holders and sizes the root from
     * getLabelHeightBySize.
     */
    public void setupHolder() {
        boolean visible=false;
        List<LabelItemInfo> labelItemList = null;
        BannerMultipleLabelInfo data=getData();
        if (data != null) {
            labelItemList = data.getLadelList();
        }
        
        if (labelItemList != null&&isVisible()) {
            visible = true;
        }

        
        ViewGroup.LayoutParams lp =null;
        // Collapses the root in its parent with zero-height params of the parent's type, a
        // negative top padding equal to the measured height, and GONE. It then destroys child
        // holders and updates the back-gesture exclusion. Finally it empties the stored hash and
        // JSON for this page, so the next visible pass builds from network data.
        if (!visible) {

            if(mParent instanceof AbsListView){
                lp=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,0);
            }else if(mParent instanceof  RelativeLayout){
                lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
            }else if(mParent instanceof  LinearLayout){
                lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
            }

            mRootView.setLayoutParams(lp);
            // getCurrentRootViewHeight measures the content still attached to the root at this
            // point.
            mRootView.setPadding(0, -getCurrentRootViewHeight(), 0, 0);
            mRootView.setVisibility(View.GONE);
            onUnRegisterAllObserver();

            handleBackGestureTouchEvent();

            if(getData()!=null){
                mOptionManager.putHashByPage(getUiCode(),"");
                mOptionManager.putJsonByPage(getUiCode(),"");
                LogUtils.e("hashCode not SHOWN  reset JSON DATA...setupHolder");
            }

            mOptionManager.setILableDataSource(null);

            onLabelViewHeightChange();
           return;
        }

        mRootView.setVisibility(View.VISIBLE);
        int style = data.getStyle();
        int labelItemCount = labelItemList.size();
        // Style 0 built at most five holders, so the expected count is capped the same way for the
        // comparison below.
        if (style == 0) {
            labelItemCount = Math.min(labelItemCount, MAX_ITEM_COUNT);
        }

        LogUtils.e("hashCode setupHolder style = " + style + ",data  hash = " + data.getHashCode()
                + ",sp hash = " + mOptionManager.getHashByPage(getUiCode()));
        //判断样式是否相同
        if(style==5||style==4){
            if(!data.getHashCode().equals(mOptionManager.getHashByPage(getUiCode()))){
                    mRootView.removeAllViews();
                    onUnRegisterAllObserver();
                    createMultiLabelView();
                }
        }else {
            // Other styles rebuild when the style changed or the holder count no longer equals the
            // label count, for example style 1 data going from 5 to 6 labels. Without a rebuild, a
            // changed data hash still empties the stored JSON and stores the new hash.
            if(mCurrentStyle != style
                    || mLadelItemHolders.size() != labelItemCount){
                mRootView.removeAllViews();
                onUnRegisterAllObserver();
                createMultiLabelView();
            }else{
                if(!getData().getHashCode().equals(mOptionManager.getHashByPage(getUiCode()))){
                    LogUtils.e("hashCode not equlas  reset JSON DATA...setupHolder");
                    mOptionManager.putJsonByPage(getUiCode(),"");
                    mOptionManager.putHashByPage(getUiCode(),getData().getHashCode());
                }
            }
        }


        // Label i goes to holder i, which relies on the builders having added holders in label
        // order. A null label leaves its holder unbound.
        if (data.getStyle() == 0) {
            for (int i = 0; i < labelItemCount; i++) {
                LabelItemInfo labelItem = getData().getLadelItem(i);
                LabelItemHolder ladelItem = (LabelItemHolder) mLadelItemHolders.get(i);
                if (labelItem != null) {
                    ladelItem.setData(labelItem);
                    ladelItem.setPosition(i);
                    ladelItem.setupHolder();
                    ladelItem.loadImages();
                }
            }
        } else if (data.getStyle() == 2) {
            for (int i = 0; i < labelItemCount; i++) {
                LabelItemInfo labelItem = getData().getLadelItem(i);
                LabelCircleItemHolder ladelItem = (LabelCircleItemHolder) mLadelItemHolders.get(i);
                if (labelItem != null) {
                    ladelItem.setData(labelItem);
                    ladelItem.setPosition(i);
                    ladelItem.setupHolder();
                    ladelItem.loadImages();
                }
            }
        } else if (data.getStyle() == 1) {
            for (int i = 0; i < labelItemCount; i++) {
                LabelItemInfo labelItem = getData().getLadelItem(i);
                LabelNewStyleItemHolder ladelItem = (LabelNewStyleItemHolder) mLadelItemHolders.get(i);
                if (labelItem != null) {
                    ladelItem.setData(labelItem);
                    ladelItem.setPosition(i);
                    ladelItem.setupHolder();
                    ladelItem.loadImages();
                }
            }
        } else if(data.getStyle()==3){
            // Also bounded by the holder count, since style 3 creates no holders for five or fewer
            // labels.
            for (int i = 0; i < labelItemCount && i < mLadelItemHolders.size(); i++) {
                LabelItemInfo labelItem = getData().getLadelItem(i);
                LabelSlideItemHodler ladelItem = (LabelSlideItemHodler) mLadelItemHolders.get(i);
                if (labelItem != null) {
                    ladelItem.setData(labelItem);
                    ladelItem.setPosition(i);
                    ladelItem.setupHolder();
                    ladelItem.loadImages();
                }
            }

            handleBackGestureTouchEvent();

            // Auto-scroll starts once, only if the data enables it and there are more than five
            // labels. The duration is 300ms per label beyond five, so 8 labels scroll 900ms each
            // way.
            if(getData().isScrollEnable()&&!hasScrolled&&labelItemCount>MAX_ITEM_COUNT){
                hasScrolled=true;
                mScrollLayout.setDuration((labelItemCount-5)*300);
                mScrollLayout.startScroll();
            }
        }else if(data.getStyle()==5||data.getStyle()==4){

            // Forces a rebuild when no holders exist even though the hash check above found
            // nothing to do.
            if(mLadelItemHolders.size()==0){
                mRootView.removeAllViews();
                onUnRegisterAllObserver();
                createMultiLabelView();
            }

            for(int i=0;i<mLabelItemInfos.size();i++){
                List<LabelItemInfo> labelItemInfos=mLabelItemInfos.get(i);
                int count=labelItemInfos.size();
                for(int y=0;y<count;y++){
                    LabelItemInfo labelItemInfo= labelItemInfos.get(y);
                    LabelSlideItemHodler ladelItem = (LabelSlideItemHodler) mLadelItemHolders.get(i*count+y);
                    if (labelItemInfo != null) {
                        ladelItem.setData(labelItemInfo);
                        ladelItem.setPosition(i*count+y);
                        ladelItem.setupHolder();
                        ladelItem.loadImages();
                    }
                }
            }
        }

        // The list-view parent case also applies the header background when a divider is wanted.
        // Resetting the padding undoes the negative top padding set by the hidden path.
        int heightPx=getLabelHeightBySize();
        lp =null;
        if(mParent instanceof AbsListView){
            if(hasDivider){
                mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_lv_header_normal));
            }
            lp=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
        }else if(mParent instanceof  RelativeLayout){
            lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
        }else if(mParent instanceof  LinearLayout){
            lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
        }
        mRootView.setLayoutParams(lp);
        mRootView.setPadding(0,0,0,0);
    }

    /**
     * Key under which LabelOptionsManager keeps this page's hash and JSON; it requires non-null
     * data.
     */
    public String getUiCode(){
       return getData().getUniqKey();
    }

    /**
     * Accepted label counts per style: 0 needs 2 to 5, 1 needs 2 to 8, 2 needs 4 to 8, 3 at most
     * 16, 4 at least 3 and 5 at least 6. Any other style counts as visible whenever data exists,
     * and null data never does.
     */
    public boolean isVisible(){
        int labelCount=0;
        boolean visible = false;
        BannerMultipleLabelInfo data=getData();
        if(data!=null){
            visible = true;
            int style = data.getStyle();
            labelCount=data.getLadelItemCount();

            if(style==0&&(labelCount<2||labelCount>5)){
                visible=false;
            }else if(style==1&&(labelCount<2||labelCount>8)){
                visible=false;
            }else if(style==2&&(labelCount<4||labelCount>8)){
                visible=false;
            }else if(style ==3 &&  labelCount>16 ){
                visible=false;
            }else if(style==4&& labelCount<3){
                visible=false;
            }else if(style==5&&labelCount<6){
                visible=false;
            }
        }
        return visible;
    }

    /**
     * Always applies AbsListView params, whatever the parent type is.
     */
    public void resetLayoutParams(int width, int height) {
        if (mRootView != null) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
            mRootView.setLayoutParams(lp);
        }
    }

    /**
     * Root height in pixels for the current data, or 0 when not visible. Styles 4/5 read the built
     * rows, so they get 0 before mLabelItemInfos is filled. Example for style 1 with entry_height
     * h: 3 or 4 labels give 2h+1 (one divider pixel), and 5 or 6 give 3h+2.
     */
    public int getLabelHeightBySize() {
        int height = 0;
        BannerMultipleLabelInfo data=getData();

        if(data==null||!isVisible()){
            return height;
        }

        int labelItemCount = data.getLadelItemCount();
        if (data.getStyle() == 0) {
            height = getActivity().getDimensionPixel(R.dimen.banner_ladel_four_height);
        } else if (data.getStyle() == 2) {
            int imageWidth = getActivity().getThemeDimensionPixel(R.dimen.circle_img_width);
            int titleHeight = getActivity().getThemeDimensionPixel(R.dimen.circle_title_height);
            if (labelItemCount == 4 || labelItemCount == 5) {
                // One circle row is image plus title plus 10dp above and below; two rows use three
                // 10dp gaps.
                height = imageWidth + titleHeight + getActivity().dip2px(10) * 2;
            } else if (labelItemCount == 6 || labelItemCount == 7 || labelItemCount == 8) {
                height = (imageWidth + titleHeight) * 2 + getActivity().dip2px(10) * 3;
            }
        } else if (data.getStyle() == 3) {
            // The 71dp item height plus the strip's 7dp top and bottom padding.
            height = getActivity().dip2px(71) + getActivity().dip2px(7) * 2;
        } else if (data.getStyle() == 5||data.getStyle()==4) {
           int defaultHeight=getActivity().dip2px(63);
           if(mLabelItemInfos.size()==1){
               height=getActivity().dip2px(4)*2+defaultHeight;
           }else if(mLabelItemInfos.size()==2){
               height=getActivity().dip2px(4)*2+defaultHeight*2;
           }
        } else {
            int labelHeigh = mActivity.getDimensionPixel(R.dimen.entry_height);
            switch (labelItemCount) {
                case 2:
                default:
                    height = labelHeigh;
                    break;
                case 3:
                case 4:
                    height = labelHeigh * 2 + 1;
                    break;
                case 5:
                case 6:
                    height = labelHeigh * 3 + 2;
                    break;
                case 7:
                    height = labelHeigh * 2 + mActivity.dip2px(85) + 2;
                    break;
                case 8:
                    height = mActivity.dip2px(158);
                    break;
            }
        }
        return height;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs for both dimensions, so the result is the content's
     * natural height regardless of the current layout params.
     */
    public int getCurrentRootViewHeight() {
        mRootView.measure(0, 0);
        int height = mRootView.getMeasuredHeight();
        return height;
    }

    /**
     * Nothing is cancelled; the method is empty.
     */
    @Override
    public void cancelLoadImages() {
    }

    /**
     * Reloads images only for new-style, theme and circle holders. Slide holders load their images
     * when they are bound in setupHolder or saveLabelData.
     */
    @Override
    public void loadImages() {
        for (BaseHolder<LabelItemInfo> holder : mLadelItemHolders) {
            if (holder instanceof LabelNewStyleItemHolder) {
                LabelNewStyleItemHolder ladelItem = (LabelNewStyleItemHolder) holder;
                ladelItem.loadImages();
            } else if (holder instanceof ThemeLableItemHolder) {
                ThemeLableItemHolder ladelItem = (ThemeLableItemHolder) holder;
                ladelItem.loadImages();
            } else if (holder instanceof LabelCircleItemHolder) {
                LabelCircleItemHolder ladelItem = (LabelCircleItemHolder) holder;
                ladelItem.loadImages();
            }
        }
    }

    /**
     * Renumbers every child holder by its index in mLadelItemHolders.
     */
    public void adsDisplay() {
        for (int i = 0; i < mLadelItemHolders.size(); i++) {
            mLadelItemHolders.get(i).setPosition(i);
        }
    }

    /**
     * Calls onHolderDestroy on each child holder and empties the list, then detaches this holder
     * as data source. Every rebuild path calls it right after removeAllViews.
     */
    public void onUnRegisterAllObserver() {
        if (mLadelItemHolders.size() > 0) {
            for (BaseHolder<LabelItemInfo> holder : mLadelItemHolders) {
                holder.onHolderDestroy();
            }
            mLadelItemHolders.clear();
        }
        mOptionManager.setILableDataSource(null);
    }

    /**
     * True only for a visible style 3 strip, the one layout here that scrolls horizontally.
     */
    public boolean isInterceptTouchEvent() {
        return isVisible()&&getData().getStyle() == 3;
    }

    /**
     * While the horizontal strip is shown, the root is added to the activity's back-gesture ignore
     * list, and it is removed otherwise. Activities of other types are left untouched.
     */
    public void handleBackGestureTouchEvent() {
        if (getActivity() instanceof ActionBarActivity) {
            if (isInterceptTouchEvent()) {
                ((ActionBarActivity) getActivity()).addIgnoredView(getRootView());
            } else {
                ((ActionBarActivity) getActivity()).removeIgnoredView(getRootView());
            }
        } else if (getActivity() instanceof SearchActivity) {
            if (isInterceptTouchEvent()) {
                ((SearchActivity) getActivity()).addBackGestrueIgnoreView(getRootView());
            } else {
                ((SearchActivity) getActivity()).removeGestrueIgnoreView(getRootView());
            }
        }
    }

    /**
     * HorizontalScrollView that plays one sequence: scroll right, pause, scroll back, with a
     * settable duration per scrolling leg.
     */
    class AnimationScrollView extends HorizontalScrollView {
        private long mDuration=0;
        public AnimationScrollView(Context context) {
            super(context);
        }

        public void setDuration(long duration){
            mDuration=duration;
        }

        /**
         * Posts start() through the activity with a 1000ms delay; does nothing when the strip has
         * no child.
         */
        public void startScroll() {
            if (getChildCount() > 0) {
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                },1000);
            }
        }

        /**
         * Animates scrollX to the inner width minus the screen width over mDuration, holds 1500ms,
         * then returns to 0 over mDuration. Example: a 1568px inner row on a 1080px screen scrolls
         * to 488px.
         */
        private void start() {
            View innerView = getChildAt(0);
            int targetScrollX = innerView.getWidth() - getActivity().getScreenWidth();
            ObjectAnimator scrollToRight = ObjectAnimator.ofInt(this, "scrollX", 0, targetScrollX);
            scrollToRight.setDuration(mDuration);
            ObjectAnimator stay = ObjectAnimator.ofInt(this, "scrollX", targetScrollX, targetScrollX);
            stay.setDuration(1500);
            ObjectAnimator scrollBack = ObjectAnimator.ofInt(this, "scrollX", targetScrollX, 0);
            scrollBack.setDuration(mDuration);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(scrollToRight, stay, scrollBack);
            set.start();
        }
    }

    /**
     * Root view that reports interception to MarketViewPager.TouchInterceptor callers only for a
     * visible style 3 strip, and only for events inside the root.
     */
    class InnerRootLayout extends RelativeLayout implements MarketViewPager.TouchInterceptor {
        public InnerRootLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            return isInterceptTouchEvent() && CommonUtils.isTouchInView(ev, mRootView);
        }
    }



    /**
     * Splits the network label list into rows and fills the map. Style 4 is one line. If labels
     * exceed lineCnt, it shows the first lineCnt-1 plus a type-2 custom label, and the rest become
     * RECOMMEND_ITEMS. Example with lineCnt 5 and 8 labels: labels 0 to 3 plus custom are shown,
     * and labels 4 to 7 are recommended.
     */
    public void processDataByDefaultRegular(){
        int style = getData().getStyle();
        int perCount=getData().getLineCnt();
        List<LabelItemInfo> labelItemList= ((BannerMultipleLabelInfo) getData()).getLadelList();
        int allCount= labelItemList.size();

        if(style==4){
            List<LabelItemInfo> lineItems=new ArrayList<>();
            mLabelItemInfos.add(lineItems);
            if(allCount<=perCount){
                lineItems.addAll(labelItemList);
               mLabelItemMaps.put(MY_ITEMS,labelItemList);
            }else{
                lineItems.addAll(labelItemList.subList(0,perCount-1));
                lineItems.add(LabelItemInfo.getCustomLabel(2, getData()));

                mLabelItemMaps.put(MY_ITEMS,labelItemList.subList(0,perCount-1));
                mLabelItemMaps.put(RECOMMEND_ITEMS,new ArrayList<LabelItemInfo>());
                mLabelItemMaps.get(RECOMMEND_ITEMS).addAll(labelItemList.subList(perCount - 1, allCount));
            }
        }else if(style==5){
            // Style 5 rounds the count up to even and halves it. If half fits a line, labels split
            // into equal halves, and an odd count gets a type-1 custom label to pad the second
            // line. Example: 7 labels, lineCnt 5 gives 0-3 and 4-6 plus custom. Otherwise lines
            // hold lineCnt and lineCnt-1 labels plus a type-2 custom label. Example: 12 labels
            // gives 0-4 and 5-8 plus custom, with 9-11 recommended.
            if(allCount%2!=0){
                allCount++;
            }
            int count=allCount/2;
            if(count<=perCount){
                List<LabelItemInfo> firstLineItems=new ArrayList<>();
                firstLineItems.addAll(labelItemList.subList(0,count));
                mLabelItemInfos.add(firstLineItems);

                List<LabelItemInfo> secondLineItems=new ArrayList<>();
                secondLineItems.addAll(labelItemList.subList(count,labelItemList.size()));

                int tempCount=labelItemList.size();

                if(tempCount<allCount){
                    secondLineItems.add(LabelItemInfo.getCustomLabel(1, getData()));
                }

                mLabelItemInfos.add(secondLineItems);

                mLabelItemMaps.put(MY_ITEMS,labelItemList);
            }else{
                List<LabelItemInfo> firstLineItems=new ArrayList<>();
                firstLineItems.addAll(labelItemList.subList(0,perCount));
                mLabelItemInfos.add(firstLineItems);

                List<LabelItemInfo> secondLineItems=new ArrayList<>();
                secondLineItems.addAll(labelItemList.subList(perCount,perCount*2-1));
                secondLineItems.add(LabelItemInfo.getCustomLabel(2, getData()));
                mLabelItemInfos.add(secondLineItems);

                mLabelItemMaps.put(MY_ITEMS,labelItemList.subList(0,perCount*2-1));
                mLabelItemMaps.put(RECOMMEND_ITEMS,new ArrayList<LabelItemInfo>());
                mLabelItemMaps.get(RECOMMEND_ITEMS).addAll(labelItemList.subList(perCount*2-1, labelItemList.size()));
            }
        }

    }

    /**
     * Lays out a saved list and always ends the last line with a type-2 custom label. Fewer than
     * lineCnt marks make one line of all marks, fewer than 2*lineCnt-1 make one line of the first
     * lineCnt-1, and otherwise two lines of lineCnt and lineCnt-1. Example with lineCnt 5: 3 marks
     * give 4 items, 7 give 4 marks plus custom, 10 give 5 and 4 plus custom. marks must be
     * non-null.
     */
    public void processDataByUserRegular(List<LabelItemInfo> marks){
        int perLineCount=getData().getLineCnt();

        List<LabelItemInfo> lineItems;
        if(marks.size()<perLineCount){
             lineItems=new ArrayList<>();
            mLabelItemInfos.add(lineItems);
            lineItems.addAll(marks);
        }else{
            if(marks.size()<perLineCount*2-1){ //不足两行：单行，末尾放管理标签
                    lineItems=new ArrayList<>();
                  mLabelItemInfos.add(lineItems);
                  lineItems.addAll(marks.subList(0,perLineCount-1));
            }else {
                List<LabelItemInfo> firstLineItems=new ArrayList<>();
                mLabelItemInfos.add(firstLineItems);
                firstLineItems.addAll(marks.subList(0, perLineCount));

                lineItems = new ArrayList<>();
                mLabelItemInfos.add(lineItems);
                lineItems.addAll(marks.subList(perLineCount, perLineCount * 2 - 1));
            }
        }

        lineItems.add(LabelItemInfo.getCustomLabel(2, getData()));
    }

    /**
     * Writes both lists as a JSON object with MY_ITEMS and RECOMMEND_ITEMS arrays, one toJSONArray
     * entry per label. Null or empty lists become empty arrays. A JSONException is logged and
     * whatever was built so far is returned.
     */
    public static String labels2JsonString(List<LabelItemInfo> listTop, List<LabelItemInfo> listBottom) {
        JSONObject resObj = new JSONObject();
        try {
            JSONArray userMaxPingDescArry = new JSONArray();

            if (listTop != null && listTop.size() > 0) {
                for (LabelItemInfo pdi : listTop) {
                    userMaxPingDescArry.put(toJSONArray(pdi));
                }
            }

            resObj.put(MY_ITEMS, userMaxPingDescArry);

            JSONArray userPriPingDescArry = new JSONArray();
            if (listBottom != null && listBottom.size() > 0) {
                for (LabelItemInfo pdi : listBottom) {
                    userPriPingDescArry.put(toJSONArray(pdi));
                }
            }
            resObj.put(RECOMMEND_ITEMS, userPriPingDescArry);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return resObj.toString();
    }

    /**
     * Positional encoding of one label in nine slots: id, from id, icon URL, GIF icon URL, title,
     * launch string, timestamp, mark style and corner mark URL. parseJSONArray reads the same
     * indexes, so the two must change together.
     */
    public static JSONArray toJSONArray(LabelItemInfo pdi) {
        JSONArray result = new JSONArray();
        result.put(pdi.getId()).put(pdi.getFromId())
                .put(pdi.getIconUrl()).put(pdi.getIconGifUrl())
                .put(pdi.getTitle()).put(pdi.getLaunchStr())
                .put(pdi.getTimeStamp()).put(pdi.getMarkStyle()).put(pdi.getCornerMarkUrl());
        return result;
    }

    /**
     * Inverse of toJSONArray; missing slots fall back to the opt defaults of empty string or 0.
     * Launch info is not stored, so it is rebuilt from the launch string.
     */
    public static LabelItemInfo parseJSONArray(JSONArray info) {
        LabelItemInfo pdi = new LabelItemInfo();
        pdi.setId(info.optString(0));
        pdi.setFromId(info.optString(1));
        pdi.setIconUrl(info.optString(2));
        pdi.setIconGifUrl(info.optString(3));
        pdi.setTitle(info.optString(4));
        pdi.setLaunchStr(info.optString(5));
        pdi.setLaunchInfo(LaunchManager.getInstance().parseLaunch(pdi.getLaunchStr()));
        pdi.setTimeStamp(info.optLong(6));
        pdi.setMarkStyle(info.optInt(7));
        pdi.setCornerMarkUrl(info.optString(8));
        return pdi;
    }

    /**
     * Restores both lists from stored JSON into mLabelItemMaps, putting each list in the map
     * before filling it. A missing array leaves an empty list under its key.
     */
    public void parseLabelJsonData(String json){
        JSONObject resObj;
        try {
            resObj=new JSONObject(json);

            List<LabelItemInfo> topMark=new ArrayList<>();
            mLabelItemMaps.put(MY_ITEMS, topMark);
            JSONArray topPdiArry = resObj.optJSONArray(MY_ITEMS);
            if (topPdiArry != null && topPdiArry.length() > 0) {
                for (int i = 0; i < topPdiArry.length(); i++) {
                    JSONArray userMaxAnsDescInfo = topPdiArry.optJSONArray(i);
                    topMark.add(parseJSONArray(userMaxAnsDescInfo));
                }
            }

            List<LabelItemInfo> bottomMark=new ArrayList<>();
            mLabelItemMaps.put(RECOMMEND_ITEMS, bottomMark);
            JSONArray bottomPdiArry = resObj.optJSONArray(RECOMMEND_ITEMS);
            if (bottomPdiArry != null && bottomPdiArry.length() > 0) {
                for (int i = 0; i < bottomPdiArry.length(); i++) {
                    JSONArray userPriAnsDescInfo= bottomPdiArry.optJSONArray(i);
                    bottomMark.add(parseJSONArray(userPriAnsDescInfo));
                }
            }
        }catch (JSONException e){
            LogUtils.e(e);
        }
    }

    /**
     * Reports the current data hash; saveLabelData accepts only a hash that equals it.
     */
    @Override
    public String getHash() {
        return  getData().getHashCode();
    }

    /**
     * Returns the live map rather than a copy; saveLabelData replaces its contents.
     */
    @Override
    public Map<String, List<LabelItemInfo>> getLabelData() {
        return mLabelItemMaps;
    }

    /**
     * Applies an edited arrangement, but only when the hash still matches the data, the map is
     * non-empty and the style is 4 or 5. It copies both lists, re-lays out rows with the user
     * rule, rebuilds views with fixed widths for short lines, rebinds holders, resets the root
     * size and persists the JSON.
     */
    @Override
    public void saveLabelData(String hash, final Map<String, List<LabelItemInfo>> outMap) {

        if(!hash.equals(getData().getHashCode())){
            return;
        }

        if(outMap==null||outMap.size()==0){
            return;
        }

        int style=getData().getStyle();
        if(style!=5&&style!=4){
            return;
          }

        mLabelItemMaps.clear();
        mLabelItemInfos.clear();

        // Copies keep later changes to the caller's lists out of what is shown and written; they
        // are final so the persisting runnable can capture them.
        final List<LabelItemInfo> outtopMark=new ArrayList<>();
        final List<LabelItemInfo> outbottomMark=new ArrayList<>();

        List<LabelItemInfo> tempList=outMap.get(MY_ITEMS);
        if(tempList!=null&&tempList.size()>0){
            outtopMark.addAll(tempList);
        }

        tempList=outMap.get(RECOMMEND_ITEMS);
        if(tempList!=null&&tempList.size()>0){
            outbottomMark.addAll(tempList);
        }
        mLabelItemMaps.put(MY_ITEMS, outtopMark);
        mLabelItemMaps.put(RECOMMEND_ITEMS, outbottomMark);
        processDataByUserRegular(outtopMark);

        // With no rows built, nothing is rebuilt and nothing is persisted, although the map
        // already holds the new lists.
        if(mLabelItemInfos.size()>0){
            mRootView.removeAllViews();
            onUnRegisterAllObserver();

            View labelView = createLabelViewInner(false);
            if (labelView != null) {
                int heightPx=getLabelHeightBySize();
                LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        heightPx);
                mRootView.addView(labelView, lp);

                if (hasDivider) {
                    View line = new View(getActivity());
                    line.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mRootView.addView(line,layoutParams);
                }

                for(int i=0;i<mLabelItemInfos.size();i++){
                    List<LabelItemInfo> labelItemInfos=mLabelItemInfos.get(i);
                    int count=labelItemInfos.size();
                    for(int y=0;y<count;y++){
                        LabelItemInfo labelItemInfo= labelItemInfos.get(y);
                        LabelSlideItemHodler ladelItem = (LabelSlideItemHodler) mLadelItemHolders.get(i*count+y);
                        if (labelItemInfo != null) {
                            ladelItem.setData(labelItemInfo);
                            ladelItem.setPosition(i);
                            ladelItem.setupHolder();
                            ladelItem.loadImages();
                        }
                    }
                }

                lp =null;
                if(mParent instanceof AbsListView){
                    if(hasDivider){
                        mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_lv_header_normal));
                    }
                    lp=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
                }else if(mParent instanceof  RelativeLayout){
                    lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
                }else if(mParent instanceof  LinearLayout){
                    lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightPx);
                }
                mRootView.setLayoutParams(lp);
                mRootView.setPadding(0,0,0,0);
            }

            onLabelViewHeightChange();

            // The JSON write is handed to UnimportantTaskExecutor and uses the copied lists, which
            // this method does not change afterwards.
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mOptionManager.putJsonByPage(getUiCode(),
                            labels2JsonString(outtopMark,outbottomMark));
                }
            });
        }
    }

    /**
     * Hook called after the hidden path of setupHolder and after the saveLabelData relayout; it
     * does nothing here.
     */
    public void onLabelViewHeightChange(){
    }

    /**
     * Returned by every child holder's getLableNode override; 0 here.
     */
    public int getMultipleLableNode(){
        return 0;
    }

}
