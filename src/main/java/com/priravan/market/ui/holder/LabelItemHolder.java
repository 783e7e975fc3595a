/*
 * Builds and drives one label entry in a list. The entry has a fixed-size icon slot holding a
 * static IconView and a GifImageView, a title, and a corner-mark view and red-point view in the
 * top right. setupHolder sets the title, then handleData picks mMarkType from the launch-page
 * change records, and showMark makes one of the two marks visible. loadImages must run after that,
 * because it loads the corner image only for types 1 to 3. AsyncImageLoader calls back
 * onLoadStart, loadInBackground and onLoadComplete here, and clicks write records back to
 * LaunchPageChangeManager so a new or red mark clears on the next setup.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.LaunchPageChangeManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchPageChangeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.Map;

/**
 * Holder for one label entry: an icon (static or gif), a title of up to two lines, and either a corner mark
 * image or a red point. It observes launch-page changes and, for follow entries, the
 * follow-message preference.
 */
public class LabelItemHolder extends BaseHolder<LabelItemInfo> implements ImageItem, AsyncImageLoader.ImageLoader,
        LaunchPageChangeManager.LaunchPageChangeObserver, DataPref.DataPrefObserver {

    private IconView mImgIcon;
    private GifImageView mGifIcon;
    private View mCornerIcon;
    private ImageView mRedPoint;
    /**
     * Set by getCachedImage when the icon is found in memory; onLoadComplete reads and clears it
     * to decide between a direct and a lazy set, and loadImages and cancelLoadImages reset it.
     */
    private boolean mLoaded;
    private TextView mTxtitle;
    private LinearLayout mBodyView;
    private RelativeLayout mRootView;
    private boolean mBlockLayout = false;
    private int mMarkType = 0; // 角标类型：0 无，1/2/3 显示角标图，4 显示红点
    private AsyncImageLoader mLoader;
    private LaunchManager mLaunchManager;
    /**
     * Layout variant from the constructor: 10 gives a vertical icon-over-title body with no
     * selector background, and any other value gives a horizontal row with a left margin before
     * the title.
     */
    private int mType;

    public LabelItemHolder(MarketBaseActivity activity, LabelItemInfo data, int type, ImageListAdapter adapter,
            boolean isRootHolder) {
        super(activity, data, adapter, isRootHolder);
        mLoader = AsyncImageLoader.getInstance(activity);
        mLaunchManager = LaunchManager.getInstance();

        // 在列表中显示时，标记列表含有gif图标
        if (adapter != null) {
            adapter.setHasGifView(true);
        }

        // 注册启动项变更包括栏目或者分发的观察者
        LaunchPageChangeManager.getInstance(activity).registerLaunchPageChangeObsever(this);

        // Must be stored before initView, which reads mType to choose the orientation, the title
        // size and the title layout params.
        mType = type;
        initView();
    }

    private void initView() {
        mRootView = new RelativeLayout(mActivity);
        mBodyView = new LinearLayout(getActivity()) {

            private boolean mLayouted = false;
        };

        int titleColor = getActivity().getThemeColor(R.color.banner_ladel_four_color);
        int orientation = LinearLayout.HORIZONTAL;
        if (mType == 10) {
            orientation = LinearLayout.VERTICAL;
        } else {
            mBodyView.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(
                    R.drawable.bg_entry_txtshutcut_selector)));
        }
        mBodyView.setOrientation(orientation);
        mBodyView.setGravity(Gravity.CENTER);

        RelativeLayout layout = new RelativeLayout(getThemeContext());
        // Once this view has been laid out, its requestLayout calls are dropped, so swapping the
        // drawable in the fixed mImgSize slot does not ask the row to lay out again; a later size
        // change made on this view alone would not be applied either.
        mImgIcon = new IconView(getThemeContext()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(isChanged, left, top, right, bottom);
            }
        };
        mImgIcon.setId(R.id.list_icon);
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);
        int mImgSize = getActivity().getThemeDimensionPixel(R.dimen.banner_ladel_four_icon_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImgSize, mImgSize);
        layout.addView(mImgIcon, params);

        // gif动画
        mGifIcon = new GifImageView(getThemeContext()) {
            // Same one-time layout guard as the static icon.
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(isChanged, left, top, right, bottom);
            }
        };
        mGifIcon.setId(R.id.list_gif_icon);
        mGifIcon.setGifViewParams(mImgSize, mImgSize);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(mImgSize, mImgSize);
        // Both icon views sit in the same mImgSize square of the inner layout, and the gif view is
        // added last, so it draws on top of the static icon.
        layout.addView(mGifIcon, gifParams);

        // The inner layout gets the same square size as the icons, so it neither grows nor crops
        // them.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(mImgSize, mImgSize);
        iconParams.gravity = Gravity.CENTER;
        mBodyView.addView(layout, iconParams);

        mTxtitle = new TextView(getActivity());
        mTxtitle.setGravity(Gravity.CENTER);
        mTxtitle.setMaxLines(2); // five entries share the row: a name of two words shows whole
        mTxtitle.setEllipsize(TextUtils.TruncateAt.END);
        mTxtitle.setTextColor(titleColor);
        mBodyView.setOnClickListener(new LaunchOnClickListener());

        LinearLayout.LayoutParams titleParam;
        if (mType == 10) {
            titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mTxtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.banner_ladel_four_title_size));
        } else {
            titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mTxtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.banner_ladel_title_size));
            titleParam.leftMargin = getActivity().getDimensionPixel(R.dimen.banner_double_split_margin);
        }
        titleParam.gravity = Gravity.CENTER;
        mBodyView.addView(mTxtitle, titleParam);

        // The body is 61dp tall, with 5dp side margins and 8dp top and bottom margins inside the
        // root, so the mark views aligned to the root's top right overlap its corner.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                mActivity.dip2px(61));
        int margin = mActivity.dip2px(5);
        int topMargin = mActivity.dip2px(8);
        param.setMargins(margin, topMargin, margin, topMargin);
        mRootView.addView(mBodyView, param);
        mCornerIcon = new View(mActivity);
        // Placeholder background until setCornerImage receives the downloaded corner image;
        // loadImages clears it to null before loading.
        mCornerIcon.setBackgroundResource(R.drawable.ic_app_default);
        int markWidth = getActivity().getDimensionPixel(R.dimen.entry_mark_width);
        RelativeLayout.LayoutParams markParam = new RelativeLayout.LayoutParams(markWidth, markWidth);
        markParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRootView.addView(mCornerIcon, markParam);

        mRedPoint = new ImageView(mActivity);
        RelativeLayout.LayoutParams redPointParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRedPoint.setImageResource(R.drawable.bg_msg_bubble);

        redPointParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        redPointParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redPointParam.topMargin = mActivity.dip2px(5);
        redPointParam.rightMargin = mActivity.dip2px(2);
        mRootView.addView(mRedPoint, redPointParam);
    }

    /**
     * Handles taps on the body; they are ignored when there is no data or launch param, or when
     * isDoubleClick(500) reports a repeat tap.
     */
    private class LaunchOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getData() == null || getData().getLaunchParam() == null) {
                return ;
            }
            if (CommonUtils.isDoubleClick(500)) {
                return;
            }

            // Id "-1" launches nothing: it closes the other activities and switches MainActivity
            // to page 4, but only when MainActivity exists, is not finishing and is in the
            // foreground, and it skips path analysis and mark clearing.
            if ("-1".equals(getData().getId())) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null && !activity.isFinishing()
                        && MarketBaseActivity.getForegroundActivity() == activity) {
                    MarketBaseActivity.finishAll(activity);
                    activity.selectPage(4, 0, false);
                }
                return;
            }
            PathAnalysis.append(getLableNode());

            // 标记点击，清除new、msg信息
            if (mMarkType == 3) {
                // Clearing happens before the launch: type 3 records the item id, so isShowNew
                // answers false on the next setup.
                saveNewInfo();
            } else if (mMarkType == 4) {
                // Type 4 stores the current time for this launch param, so the item stamp is no
                // longer newer than the stored one.
                saveOrUpdateRedPointInfo();
            }

            // 广告点击
            AdsAnalyze.getInstance().clicked(getData());
            getData().adsInfoCopy(getData().getLaunchParam());
            // The last argument joins from-id and id with a comma; for example, from-id 12 and id
            // 34 give "12,34".
            mLaunchManager.launch(getData().getLaunchParam(), getPosition(), getActivity(),
                    2, getData().getFromId() + ","+ getData().getId());
        }
    }

    public View getBodyView() {
        return mBodyView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    protected View getImageView() {
        return mImgIcon != null ? mImgIcon : null;
    }

    protected View getTitle() {
        return mTxtitle != null ? mTxtitle : null;
    }

    /**
     * Hands both icon views and the gif url to the shared setGifIcon; lazy comes from
     * onLoadComplete and is false when the icon came from memory.
     */
    public void setIconImage(Drawable drawable, boolean lazy) {
        if (mImgIcon == null) {
            return;
        }
        blockLayoutRequest();
        setGifIcon(mImgIcon, mGifIcon, drawable, lazy, getIconGifUrl(), getAdapter(), true);
        unblockLayoutRequest();
    }

    public void setCornerImage(Drawable drawable) {
        if (mCornerIcon == null) {
            return;
        }
        mCornerIcon.setBackgroundDrawable(drawable);
    }

    public void setTitle(String text) {
        if (mTxtitle != null) {
            blockLayoutRequest();
            // A pure white background (0xffffffff) switches the title to black; any other value
            // leaves whatever color the title already has.
            if (getData().getBgPureColor() == 0xffffffff) {
                mTxtitle.setTextColor(0xff000000);
            }
            mTxtitle.setText(text);
            unblockLayoutRequest();
        }
    }

    private String getIconGifUrl() {
        return getData() != null ? getData().getIconGifUrl() : null;
    }

    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * Runs after data is bound and again from notifyDataChange. The order matters: the title
     * first, then the timestamp for flag 57278464, then handleData to pick mMarkType, then
     * showMark to apply it.
     */
    public void setupHolder() {
        if (getData() == null) {
            return;
        }
        setTitle(getData().getTitle());
        LaunchBaseInfo launchParam = getData().getLaunchParam();

        // For flag 57278464, a set follow-message red dot stamps the item with the current time,
        // so isShowRedPoint sees it as newer than the stored record. The holder also registers for
        // preference changes, and onHolderDestroy undoes this.
        if (launchParam != null && launchParam.getFlag() == 57278464) {
            // 关注有红点时，时间戳设置为当前时间
            if (DataPrefBranch.getInstance(getActivity()).isFollowMsgRedDot()) {
                getData().setTimeStamp(System.currentTimeMillis());
            }
            // 注册关注红点的观察者
            DataPref.getInstance(getActivity()).registerDataPrefObserver(this);
        }
        // 处理栏目+分发的在启动信息
        handleData();
        // 显示标记，new、update、角标图
        showMark();
    }

    /**
     * Chooses mMarkType. A zero timestamp goes straight to the corner-mark rules; a nonzero one
     * tries the red point (type 4) first and falls back to those rules when no red point is due.
     */
    private void handleData() {
        LabelItemInfo labelItem = getData();
        if (labelItem == null) {
            return;
        }
        // 获取所有的启动项
        Map<String, LaunchPageChangeInfo> info = LaunchPageChangeManager.getInstance(mActivity)
                .getLaunchPageChangeInfos();

        if (labelItem.getTimeStamp() == 0) {
            // 时间戳为0，只处理角标类型
            checkMarkType(info, labelItem);
        } else {
            if (isShowRedPoint(info, labelItem)) {
                mMarkType = 4;
            } else {
                checkMarkType(info, labelItem);
            }
        }
    }

    /**
     * 处理角标的类型
     */
    private void checkMarkType(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo item) {
        if (item == null) {
            return;
        }

        // 角标为空，显示的内容为空
        if (StringUtils.isEmpty(item.getCornerMarkUrl())) {
            mMarkType = 0;
            return;
        }

        // Styles 1 and 2 show their corner image whenever a url is present. Style 3 is a new mark,
        // shown only until a record for the item id exists, and any other style shows nothing.
        int markId = item.getMarkStyle();
        if (markId == 1) {
            mMarkType = 1;
        } else if (markId == 2) {
            mMarkType = 2;
        } else if (markId == 3) {
            if (isShowNew(infos, item)) {
                mMarkType = 3;
            } else {
                mMarkType = 0;
            }
        } else {
            mMarkType = 0;
        }
    }

    /**
     * new的处理
     */
    private boolean isShowNew(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo item) {
        if (item == null) {
            return false;
        }

        // With no records at all, every style-3 item counts as new; otherwise it is new only while
        // no record is keyed by its id, which saveNewInfo writes on click.
        if (infos == null || infos.size() <= 0) {
            return true;
        }
        LaunchPageChangeInfo info = infos.get(String.valueOf(item.getId()));
        return info == null;
    }

    /**
     * 判断是否显示红点
     */
    private boolean isShowRedPoint(Map<String, LaunchPageChangeInfo> infos, LabelItemInfo item) {
        // 参数判断
        if (item == null) {
            return false;
        }
        LaunchBaseInfo launchInfo = item.getLaunchParam();
        if (launchInfo == null) {
            return false;
        }

        // Red-point records are keyed by the hash of the launch param's string form, the same code
        // that saveRedPointFirst and saveOrUpdateRedPointInfo store.
        int launchKey = launchInfo.toString().hashCode();
        LaunchPageChangeInfo changeInfo = null;
        if (infos != null && infos.size() > 0) {
            changeInfo = infos.get(String.valueOf(launchKey));
        }
        if (changeInfo != null) {
            // For example, an item stamp of 2000 against a stored 1500 shows the red point; once a
            // click stores the current time, the item stamp is older and the point hides.
            if (item.getTimeStamp() > changeInfo.getTimeStamp()) {
                // 说明需要显示红点
                return true;
            } else {
                return false;
            }
        } else {
            // First sighting of this launch param: its stamp is saved as the baseline either way,
            // but only flag 57278464 shows the red point right away, while other entries need a
            // later, larger stamp.
            if (launchInfo.getFlag() == 57278464) {
                saveRedPointFirst(item);
                // 说明第一次存储，显示红点
                return true;
            } else {
                saveRedPointFirst(item);
                return false;
            }
        }
    }

    /**
     * 按角标类型显示角标图或红点
     */
    private void showMark() {
        // Types 1 to 3 show only the corner image, 4 shows only the red point and 0 shows neither;
        // hidden views are INVISIBLE, so they keep their place in the layout.
        switch (mMarkType) {
        case 0:
            mCornerIcon.setVisibility(View.INVISIBLE);
            mRedPoint.setVisibility(View.INVISIBLE);
            break;
        case 1:
        case 2:
        case 3:
            mCornerIcon.setVisibility(View.VISIBLE);
            mRedPoint.setVisibility(View.INVISIBLE);
            break;
        case 4:
            mCornerIcon.setVisibility(View.INVISIBLE);
            mRedPoint.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public Drawable getCachedImage(Object url) {
        // A memory hit for the icon url sets mLoaded, so onLoadComplete sets the icon directly
        // instead of lazily and skips the display analysis.
        Drawable drawable = ImageMemCache.getImage(url);
        if (drawable != null && url != null) {
            if (url.equals(getIconKey()) && !mLoaded) { // 图标加载
                mLoaded = true;
            } else if (url.equals(getCornerMarkKey())) { // 角标图

            }
        }
        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object url) {
        if (url == null) {
            return null;
        }
        // The gif url is served by getGifIcon. Every other url is cached on disk under the string
        // form of its hashCode, read locally first and downloaded only on a miss.
        if (url.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        }
        String key = String.valueOf(url.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), key, false);
        if (drawable != null) {
            return drawable;
        }
        drawable = AsyncImageLoader.downloadImage(getActivity(), key, (String) url, false);
        return drawable;
    }

    private boolean shouldDisplayImage() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    @Override
    public boolean onLoadStart(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only the icon, corner-mark and gif urls of the current data are accepted, and loads for
        // any other url are refused.
        if (obj.equals(getIconKey()) || obj.equals(getCornerMarkKey()) || obj.equals(getIconGifUrl())) {
            return true;
        }
        return false;
    }

    private Object getIconKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getIconUrl();
    }

    private Object getCornerMarkKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getCornerMarkUrl();
    }

    @Override
    public void onLoadComplete(Object obj, Drawable drawable) {
        if (obj == null) {
            return;
        }
        // Icon and corner images are put in ImageMemCache and kept there; the gif result is
        // applied only when ImageMemCache already holds a gif for that url.
        if (obj.equals(getIconKey())) {
            ImageMemCache.putImage(obj, drawable);
            ImageMemCache.keepImage(drawable);
            // If mLoaded is true, the icon came from memory: it is set at once and the flag is
            // reset. Otherwise it is set lazily, and the display is reported when the holder is
            // showing.
            if (mLoaded) {
                setIconImage(drawable, false);
                mLoaded = false;
            } else {
                setIconImage(drawable, true);
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            // Cleared once the static icon completes; loadImages sets it back to true whenever
            // ImageMemCache holds no gif for the url.
            isGifAnim = false;
        } else if (obj.equals(getCornerMarkKey())) { // 修改角标
            ImageMemCache.putImage(obj, drawable);
            ImageMemCache.keepImage(drawable);
            setCornerImage(drawable);
        } else if (obj.equals(getIconGifUrl())) {
            if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
                setIconImage(drawable, false);
            }
        }
    }

    @Override
    protected boolean isImageInMem() {
        // True when either the static icon or the gif for this item is already in memory.
        boolean isImageMem = ImageMemCache.getImage(getIconKey()) != null;
        return isImageMem ? true : ImageMemCache.getGifIcon(getIconGifUrl()) != null;
    }

    @Override
    public void loadImages() {
        // Pending loads are cancelled and the icon cleared before new loads start, so a rebound
        // holder does not go on showing the previous image.
        mLoader.cancel(getIconKey(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        setIconImage(null, false);
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null ? true : false;
        // The static icon is skipped only when the gif url is a gif file that is already cached. A
        // gif file is always requested, so an uncached gif loads alongside the static icon.
        if (!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
            mLoader.load(getIconKey(), this);
        }
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.load(getIconGifUrl(), this);
        }

        // Relies on mMarkType already being computed by setupHolder; the red-point and empty types
        // have no image to fetch.
        if (mMarkType == 1 || mMarkType == 2 || mMarkType == 3) {
            // 角标图
            mLoader.cancel(getCornerMarkKey(), this);
            setCornerImage(null);
            mLoader.load(getCornerMarkKey(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        // Cancels the same keys that loadImages requests, including the corner image only for
        // types 1 to 3.
        mLoader.cancel(getIconKey(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }

        if (mMarkType == 1 || mMarkType == 2 || mMarkType == 3) {
            // 角标图
            mLoader.cancel(getCornerMarkKey(), this);
        }
    }

    /**
     * 保存新信息
     */
    private void saveNewInfo() {
        // Precondition: the item id must parse as a long, since Long.valueOf throws otherwise.
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setAid(Long.valueOf(getData().getId()));
        // 保存信息
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }

    private void saveRedPointFirst(LabelItemInfo item) {
        // The baseline record holds the hash of the launch param string plus the item's current
        // stamp, and is written with save rather than update.
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setCode(item.getLaunchParam().toString().hashCode());
        info.setTimeStamp(item.getTimeStamp());
        LaunchPageChangeManager.getInstance(mActivity).saveLaunchPageChangeInfo(info);
    }

    /**
     * 保存或更新红点信息
     */
    private void saveOrUpdateRedPointInfo() {
        // Stamping the current time makes the stored record at least as new as the item, so
        // isShowRedPoint returns false until the item carries a later stamp.
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setCode(getData().getLaunchParam().toString().hashCode());
        info.setTimeStamp(System.currentTimeMillis());
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }

    @Override
    public void onDataPrefChange(String key, Object oldValue, Object newValue) {
        // A true value stamps the current time so the red point can show. False sets the stamp to
        // 1, which keeps handleData on the red-point path, but since 1 is not larger than any
        // stored stamp of 1 or more, it falls back to the corner-mark rules.
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            if (((Boolean) newValue).booleanValue()) {
                getData().setTimeStamp(System.currentTimeMillis());
            } else {
                getData().setTimeStamp(1);
            }
            notifyDataChange(); // 发通知显示消息的红点
        }
    }

    @Override
    public void notifyDataChange() {
        // The rebuild runs 500 ms later on the activity, with setupHolder before loadImages so the
        // corner image loads for the newly chosen mark type.
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                setupHolder();
                loadImages();
            }
        }, 500);
    }

    @Override
    public void onHolderDestroy() {
        // The data-pref unregistration repeats the flag check used when registering in
        // setupHolder.
        LaunchPageChangeManager.getInstance(mActivity).unRegisterLaunchPageChangeObsever(this);
        LaunchBaseInfo launchParam = getData().getLaunchParam();
        if (launchParam != null && launchParam.getFlag() == 57278464) {
            DataPref.getInstance(mActivity).unregisterDataPrefObserver(this);
        }
    }

    /**
     * Returns 0, the value appended to PathAnalysis on each click that launches.
     */
    public int getLableNode() {
        return 0;
    }
}
