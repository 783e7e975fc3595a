/*
 * Builds and updates one banner row for a promotional action: a title row, an image sized from the
 * screen width at a fixed height-to-width ratio, and a bottom bar holding a time text and a
 * clickable state label. The constructor builds the whole view tree once. setupHolder then
 * re-sizes the image and starts a countdown measured against server time. The inner CountDown
 * timer renders the remaining time with coloured spans, and when it finishes it calls
 * setupCountDown again, so a not-yet-started action moves on to a running countdown and then to
 * the over state. Images arrive through the AsyncImageLoader callbacks in this class, backed by
 * ImageMemCache. Colours set by changeUITheme feed into the countdown rendering.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketGridView;

/**
 * banner 广告条目
 */
public class ActionInfoHolder extends BaseHolder<ActionInfo> implements
        MarqueeItem, ImageItem, AsyncImageLoader.ImageLoader {

    /**
     * Outermost view returned by getRootView; its only child is container, and changeUITheme
     * paints its background.
     */
    protected RelativeLayout mRootView;

    /**
     * Holds the top row, image area, bottom bar and divider; its height is kept at top height plus
     * image height plus bottom height.
     */
    protected RelativeLayout container;

    // 图片高宽比
    protected static final float IMAGE_RATIO = 0.3377193F;

    protected RelativeLayout imgLayout;
    protected TextView mTime;
    /**
     * Both initView and adjustImageSize recompute these from the screen width, the padding and the
     * grid column count.
     */
    protected int mWidth;
    protected int mImgHeight;

    protected IconView mActionImg;
    protected TextView act_name;
    protected TextView act_state;
    protected View mStateIcon;
    protected AsyncImageLoader mLoader;
    private AbsListView mListView;
    private ImageListAdapter mAdapter;
    /**
     * Key of the load currently requested; onLoadStart compares against it and cancel uses it, so
     * it must be updated whenever a new load starts.
     */
    private Object mImageKey;
    /**
     * setupCountDown clears both timers before it creates one, so at most one of these two is
     * running afterwards.
     */
    private CountDown mCountDownBgein;
    private CountDown mCountDownEnd;
    /**
     * Set by getCachedImage on a memory hit and read by onLoadComplete to show that image without
     * a fade.
     */
    private boolean mLoadFromMem;

    /**
     * A value of -1 means no theme colour is set, and the default colour resources are used
     * instead; CountDown and the over state both check it.
     */
    protected int themeBtnColor = -1;
    protected int themeColor = -1;

    // 广告活动为未开始状态
    private static final int STATUS_NOT_START = 1;

    // 广告活动为进行中状态
    private static final int STATUS_BEGINNING = 2;

    // 广告活动为结束状态
    private static final int STATUS_OVER = 3;

    protected View btmLine;

    /**
     * mAdapter and mListView are assigned before initView runs, because initView reads mListView
     * to split the width across grid columns.
     */
    public ActionInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            ActionInfo data, AbsListView listView) {
        super(activity, data, adapter);
        mAdapter = adapter;
        mListView = listView;
        mLoader = AsyncImageLoader.getInstance(activity);
        initView();
    }

    /**
     * Shows the image and fades it in at most once per image key; a fade request for the key that
     * already faded returns without touching the view.
     */
    public void setActImg(Drawable image, boolean fadeIn) {
        if (mActionImg != null) {
            if (fadeIn) {
                // 已经使用了animation，此时false；没有则都为true
                boolean needFade = mFadeIconKey != getImageKey();
                if (needFade) {
                    fadeIn = true;
                } else {
                    fadeIn = false;
                }
                if (!fadeIn) {
                    return;
                }
                // Remembered so that a later fade request with this key is skipped.
                mFadeIconKey = getImageKey();
            }
            mActionImg.setForegroundDrawable(image, fadeIn);
        }
    }

    public void setTime(CharSequence text) {
        if (null != mTime) {
            mTime.setText(text);
        }
    }

    /**
     * Cancels both timers and drops their references so that their ticks stop rewriting mTime.
     */
    private void clearCountDown() {
        if (mCountDownBgein != null) {
            mCountDownBgein.cancel();
            mCountDownBgein = null;
        }
        if (mCountDownEnd != null) {
            mCountDownEnd.cancel();
            mCountDownEnd = null;
        }
    }

    /**
     * Call this when the row is discarded so that a running timer stops updating its view.
     */
    public void onDestory() {
        clearCountDown();
    }

    /**
     * Picks the phase from server time: if the begin time is still ahead, it counts down to the
     * begin; otherwise, if the end time is still ahead, it counts down to the end; otherwise it
     * shows the over text. Each timer's onFinish calls back here to advance the phase.
     */
    protected void setupCountDown() {
        long now = JSONProtocol.currentServerTMS();

        /*
         * 进行中 大于开始时间，小于结束时间,状态为进行中
         * 未开始 开始时间大于当前时间，结束时间都大于当前时间，为未开始状态
         * 已经结束 结束时间小于当前时间，为已经结束状态
         */
        LogUtils.d(getData().getActionName() + ",currentTms=" + now + ",DEnd-value=" +
                (getData().getEndTime() - now) + ",DStart-value=" +
                (getData().getBeginTime() - now));
        // Example: begin = now + 90000 gives a 90-second timer to the start; once that expires,
        // the end-time branch takes over.
        if (getData().getBeginTime() > now) {
            clearCountDown();

            // use server time as current time
            long tms = getData().getBeginTime() - now;
            // Ticks every second; the string resource becomes the prefix of the displayed text.
            mCountDownBgein = new CountDown(tms, 1000, R.string.banner_action_begin);
            mCountDownBgein.start();
            // 广告活动处于未开始状态

        } else if (getData().getEndTime() > now) {
            clearCountDown();
            // use server time as current time
            long tms = getData().getEndTime() - now;
            mCountDownEnd = new CountDown(tms, 1000, R.string.banner_action_end);
            mCountDownEnd.start();
            // 广告活动处于进行中状态

        } else if (now >= getData().getEndTime()) {
            // No timer is started in the over state; the text colour, the time text and the state
            // label are set once here, and the compound drawables are removed.
            clearCountDown();
            // 广告活动处于结束状态
            mTime.setTextColor((themeColor == -1) ?
                    getActivity().getThemeColor(R.color.action_end_txt) : themeColor);
            setTime(getActivity().getThemeString(R.string.banner_action_over));
            setActState(getActivity().getThemeString(R.string.banner_action));
            mTime.setCompoundDrawables(null, null, null, null);
        }
        // Runs in every phase, including the over state.
        mStateIcon.setVisibility(View.VISIBLE);
    }

    protected void initView() {
        mRootView = new RelativeLayout(getActivity());

        int padding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);

        // 底部高度
        int h_bot = getThemeResources().getDimensionPixelSize(R.dimen.act_item_bottom_height);

        // 顶部区域高度
        int h_top = getThemeResources().getDimensionPixelSize(R.dimen.act_item_top_height);

        // Example: screen width 1080 with padding 20 gives 1040; a grid with 2 columns gives 520,
        // and (int)(520 * 0.3377193) gives an image height of 175.
        mWidth = getActivity().getScreenWidth() - 2 * padding;
        if (mListView instanceof MarketGridView) {
            // 如果是GridView，宽度按列数均分
            int col = ((MarketGridView) mListView).getNumColumns();
            if (col > 0) {
                mWidth = mWidth / col;
            }
        }
        mImgHeight = (int) (mWidth * IMAGE_RATIO);

        container = new RelativeLayout(getActivity());

        // The container height is fixed here and is later recomputed by adjustImageSize using the
        // same sum.
        mRootView.addView(container, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                h_top + h_bot + mImgHeight));

        // 顶部名称部分
        LinearLayout top = new LinearLayout(getActivity());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams hll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        act_name = new TextView(getActivity());
        act_name.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        act_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_18_pt));
        // The id lets the image area be placed BELOW this row by a RelativeLayout rule.
        top.setId(R.id.action_item_time);
        top.addView(act_name, hll);
        RelativeLayout.LayoutParams mTimeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h_top);
        mTimeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTimeParams.setMargins(getActivity().dip2px(12), 0, getActivity().dip2px(12), 0);
        container.addView(top, mTimeParams);

        // 中间部分
        imgLayout = new RelativeLayout(getActivity());
        imgLayout.setId(R.id.action_holder_img_layout);
        mActionImg = new IconView(getThemeContext());
        mActionImg.setId(R.id.action_item_image);
        mActionImg.setStyle(16, false);
        mActionImg.setStyle(1, false);
        mActionImg.setDefaultResource(R.drawable.ic_app_default);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(mWidth,
                mImgHeight);

        imgLayout.addView(mActionImg, ivParams);
        View slideBounds = getBounds();
        // The bounds view is laid over the image with the same parameters, so both occupy the same
        // rectangle.
        imgLayout.addView(slideBounds, ivParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(mWidth,
                mImgHeight);

        // 设置容器不同，则需要设置相应的左右边距
        imgParams.addRule(RelativeLayout.BELOW, top.getId());
        // The equal left and right margins match the 2 * padding taken off the screen width.
        imgParams.rightMargin = padding;
        imgParams.leftMargin = padding;

        container.addView(imgLayout, imgParams);

        // 底部 状态部分
        View bottom = inflate(R.layout.action_item_bottom);

        bottom.setId(100);
        mStateIcon = bottom.findViewById(R.id.state_timecount);
        mStateIcon.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_time));

        // In the bottom layout, the time text is the view with id act_name, while the act_name
        // field holds the separately created title view in the top row.
        mTime = (TextView) bottom.findViewById(R.id.act_name);
        act_state = (TextView) bottom.findViewById(R.id.act_state);
        if (mTime != null)
            mTime.setEllipsize(TextUtils.TruncateAt.END);
        // The label gets its own pressed state and its own click handling, independent of the row.
        act_state.setDuplicateParentStateEnabled(false);
        act_state.setClickable(true);
        act_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActionInfo actinfo = getData();
                // A holder without data ignores the click.
                if (actinfo == null) {
                    return;
                }

                // Records a path event whose code depends on the hosting activity and, for the
                // tabbed list, on its list type; any other activity records none.
                if (getActivity() instanceof ShortCutActivity) {
                    PathAnalysis.append(44040193L);
                } else if (getActivity() instanceof ActionListWithTabActivity) {
                    if (((ActionListWithTabActivity) getActivity()).getListType() == 1) {
                        PathAnalysis.append(53739521L);
                    } else if (((ActionListWithTabActivity) getActivity()).getListType() == 2) {
                        PathAnalysis.append(53805057L);
                    } else {
                        PathAnalysis.append(1441793L);
                    }
                }

                AdsAnalyze.getInstance().clicked(actinfo);
                // When a launch parameter exists, adsInfoCopy is applied to it before it is handed
                // to LaunchManager; otherwise the action's URL is opened in ActionWebPageActivity.
                if (actinfo.getLaunchParam() != null) {
                    actinfo.adsInfoCopy(actinfo.getLaunchParam());
                    LaunchManager.getInstance().launch(
                            actinfo.getLaunchParam(),
                            getActivity(),
                            1,
                            "" + actinfo.getActId());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActionWebPageActivity.class);
                    intent.putExtra("ACTION_NAME", actinfo.getActionName());
                    intent.putExtra("ACTION_URL", actinfo.getActUrl());
                    intent.putExtra("ACTION_ID", actinfo.getActId());
                    intent.putExtra("ACTION_FROM", 1);
                    // From the shortcut activity, the web page starts in a new task that clears
                    // activities above it and carries the back-to-parent extra.
                    if (getActivity() instanceof ShortCutActivity) {
                        intent.putExtra("EXTRA_BACK2PARENT", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    getActivity().startActivity(intent);
                }
            }
        });
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h_bot);
        // Placing the bar BELOW the image needs the image area's id set in initView.
        bottomParams.addRule(RelativeLayout.BELOW, imgLayout.getId());
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottom.setPadding(getActivity().dip2px(12), 0, getActivity().dip2px(12), 0);
        container.addView(bottom, bottomParams);

        btmLine = new View(mActivity);
        btmLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        // 底部添加一条线
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // The one-pixel divider sits at the bottom of the container; changBtmLine shows or hides
        // it.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(btmLine, param);

        // The constructor passes data to the base class, so this resize runs now; it returns early
        // only when data or a view is missing.
        adjustImageSize();
    }

    /**
     * Recomputes width and image height as initView does, and writes them into the existing layout
     * params of the image area, the image and the container.
     */
    private void adjustImageSize() {
        if (getData() == null || mRootView == null || mListView == null || imgLayout == null) {
            return;
        }
        int padding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        mWidth = getActivity().getScreenWidth() - 2 * padding;
        if (mListView instanceof MarketGridView) {
            // 如果是GridView，宽度按列数均分
            int col = ((MarketGridView) mListView).getNumColumns();
            if (col > 0) {
                mWidth = mWidth / col;
            }
        }

        mImgHeight = (int) (mWidth * IMAGE_RATIO);

        // The params are edited in place and set again so that the new size is applied.
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();
        if (imgParams != null) {
            imgParams.width = mWidth;
            imgParams.height = mImgHeight;
            imgLayout.setLayoutParams(imgParams);
        }

        // The bounds view shares these parameters with the image, so both follow the new size.
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) mActionImg.getLayoutParams();
        if (ivParams != null) {
            ivParams.width = mWidth;
            ivParams.height = mImgHeight;
            mActionImg.setLayoutParams(ivParams);
        }

        // Only the height changes; the width stays MATCH_PARENT.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (containerParams != null) {
            containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

            // 底部高度
            int h_bot = getThemeResources().getDimensionPixelSize(R.dimen.act_item_bottom_height);

            // 顶部区域高度
            int h_top = getThemeResources().getDimensionPixelSize(R.dimen.act_item_top_height);
            containerParams.height = mImgHeight + h_top + h_bot;
            container.setLayoutParams(containerParams);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden divider takes no space.
     */
    protected void changBtmLine(boolean isShow) {
        if (null == btmLine) {
            return;
        }
        if (isShow) {
            btmLine.setVisibility(View.VISIBLE);
        } else {
            btmLine.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the sizes are refreshed first, then the countdown is started for the current
     * data; without data, nothing happens.
     */
    public void setupHolder() {
        if (getData() == null) {
            return;
        }
        adjustImageSize();

        setupCountDown();
    }

    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        if (themeInfo == null) {
            return;
        }
        // Style type 0 keeps the default colours and returns before any theme colour is stored.
        if (themeInfo.getStyleType() == 0) {
            return;
        }

        if (act_name != null) {
            act_name.setTextColor(themeInfo.getTitleColor());
        }

        if (act_state != null) {
            act_state.setTextColor(themeInfo.getButtonColor());
        }

        // These fields are read by CountDown on each tick and by the over state.
        themeColor = themeInfo.getDesColor();
        themeBtnColor = themeInfo.getButtonColor();

        // Rerunning setupCountDown replaces the timer; the new CountDown has an empty last-text
        // cache, so its next tick repaints with the new colours.
        if (null != mTime) {
            // 按新主题色重新设置倒计时显示
            setupCountDown();
        }
        if (btmLine != null) {
            btmLine.setBackgroundColor(themeInfo.getDetailBackgroundColor());
        }

        setBoundGone();

        mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
    }

    /**
     * A null name leaves the current title unchanged.
     */
    public void setActName(CharSequence actName) {
        if (actName != null) {
            act_name.setText(actName);
        }
    }

    public void setActState(CharSequence actState) {
        if (null != act_state) {
            act_state.setText(actState);
        }
    }

    @Override
    public Object getHolder() {
        return this;
    }

    /**
     * The file name is the hash code of the key; a local file is tried first, then a download. The
     * key must be a non-null String, because it is cast for the download.
     */
    public Drawable loadInBackground(Object image) {
        String fileName = String.valueOf(image.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
        if (drawable != null) {
            return drawable;
        }
        drawable = AsyncImageLoader.downloadImage(getActivity(), fileName, (String) image, false);
        return drawable;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * With no theme colour, the not-started and running states share one colour and the over state
     * uses another; any other status value changes nothing.
     */
    public void setActStateColor(int status) {
        if (null == mTime) {
            return;
        }
        if (themeColor == -1) {
            switch (status) {
                case STATUS_NOT_START:
                case STATUS_BEGINNING:
                    mTime.setTextColor(getActivity().getThemeColor(R.color.action_to_start_txt));
                    break;

                case STATUS_OVER:
                    mTime.setTextColor(getActivity().getThemeColor(R.color.action_end_txt));
                    break;

                default:
                    break;

            }
        } else {
            mTime.setTextColor(themeColor);
        }
    }

    /**
     * Renders the remaining time as the prefix string followed by hours, minutes and seconds, with
     * the numbers and the unit labels coloured differently.
     */
    private class CountDown extends CountDownTimer {
        private int mStringId;
        /**
         * The last text that was shown; a tick producing the same text skips rebuilding the spans
         * and resetting the view.
         */
        private String mLastTime;

        public CountDown(long millisInFuture, long countDownInterval, int stringId) {
            super(millisInFuture, countDownInterval);
            mStringId = stringId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 93784000 ms gives 93784 s, which is day 1, hour 2, minute 3, second 4; the
            // last branch folds the days in, showing hour 26, minute 3 and second 4.
            long second = millisUntilFinished / 1000;
            long day = second / (24 * 3600);
            long hour = second % (24 * 3600) / 3600;
            long minute = second % 3600 / 60;
            second = second % 60;
            StringBuilder sb = new StringBuilder();
            String prePart = getActivity().getString(mStringId);
            sb.append(prePart);
            sb.append(" ");
            // Leading zero units are omitted: with only seconds left, only seconds are shown;
            // under an hour, minutes and seconds are shown.
            if (day == 0 && hour == 0 && minute == 0) {
                String secondFormat = getActivity().getString(R.string.date_second,
                        second);
                sb.append(secondFormat);
            } else if (day == 0 && hour == 0) {
                String minuteFormat = getActivity().getString(R.string.date_minute, minute);
                String secondFormat = getActivity().getString(R.string.date_second,
                        second);
                sb.append(minuteFormat);
                sb.append(" ");
                sb.append(secondFormat);
            } else if (day == 0) {
                String hourFormat = getActivity().getString(R.string.date_hour, hour);
                String minuteFormat = getActivity().getString(R.string.date_minute, minute);
                String secondFormat = getActivity().getString(R.string.date_second,
                        second);

                sb.append(hourFormat);
                sb.append(" ");
                sb.append(minuteFormat);
                sb.append(" ");
                sb.append(secondFormat);
            } else {
                // Days are never shown separately; they are added to the hours, so 2 days and 5
                // hours displays as 53 hours.
                hour += 24 * day;
                String hourFormat = getActivity().getString(R.string.date_hour, hour);
                String minuteFormat = getActivity().getString(R.string.date_minute, minute);
                String secondFormat = getActivity().getString(R.string.date_second,
                        second);

                sb.append(hourFormat);
                sb.append(" ");
                sb.append(minuteFormat);
                sb.append(" ");
                sb.append(secondFormat);
            }
            String time = sb.toString();
            if (!time.equals(mLastTime)) {
                mLastTime = time;
                SpannableStringBuilder ssb = new SpannableStringBuilder(time);
                int textColor = 0;
                int colorColor = 0;
                if (themeBtnColor == -1) {
                    textColor = getActivity().getColorRes(R.color.banner_action_desc_text);
                } else {
                    textColor = themeBtnColor;
                }
                if (themeColor == -1) {
                    colorColor = getActivity().getColorRes(R.color.action_item_bottom_name);
                } else {
                    colorColor = themeColor;
                }
                // The prefix takes the description colour; with no theme it takes the default name
                // colour.
                ssb.setSpan(new ForegroundColorSpan(colorColor),
                        0,
                        prePart.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // The span layout mirrors the text layout chosen above, so each number is coloured
                // starting from where the previous unit label ended.
                if (day != 0 || hour != 0 || minute != 0) {
                    if (day == 0 && hour == 0) {
                        int end = spanText(minute,
                                prePart.length() + 1,
                                ssb,
                                textColor,
                                colorColor,
                                time,
                                3);
                        spanText(second, end, ssb, textColor, colorColor, time, 2);
                    } else {
                        int end = spanText(hour,
                                prePart.length() + 1,
                                ssb,
                                textColor,
                                colorColor,
                                time,
                                4);
                        end = spanText(minute, end, ssb, textColor, colorColor, time, 3);
                        spanText(second, end, ssb, textColor, colorColor, time, 2);
                    }
                } else {
                    spanText(second,
                            prePart.length() + 1,
                            ssb,
                            textColor,
                            colorColor,
                            time,
                            2);
                }
                // At 1000 hours or more, which is about 41.7 days, a fixed long-time string
                // replaces the countdown.
                if (hour >= 1000) {
                    setTime(getActivity().getThemeString(R.string.long_time));
                } else {
                    setTime(ssb);
                }
            }
        }

        @Override
        public void onFinish() {
            // Re-evaluates the phase, so the end of the begin countdown starts the end countdown,
            // and the end of that shows the over state.
            setupCountDown();
        }
    }

    /**
     * Checks both the 3G key and the WiFi URL, since either may have been cached.
     */
    protected boolean isImageInMem() {
        return null != ImageMemCache.getImage(getImageKey())
                || null != ImageMemCache.getImage(getData().getImageWifiUrl());
    }

    /**
     * Key of the last image shown with a fade; setActImg uses it to fade each key only once.
     */
    private Object mFadeIconKey;

    /**
     * The 3G image URL serves as the image key; the WiFi URL is passed separately to the loader.
     */
    public Object getImageKey() {
        return getData().getImage3GUrl();
    }

    /**
     * Cancels the load for the previous key and clears the image before requesting the new key, so
     * the old picture does not remain while the new one loads.
     */
    public void loadImages() {
        mLoader.cancel(mImageKey, this);
        setActImg(null, false);

        mLoadFromMem = false;
        mImageKey = getImageKey();

        mLoader.load(mImageKey, getData().getImageWifiUrl(), this);
    }

    public void cancelLoadImages() {
        mLoader.cancel(mImageKey, this);
    }

    /**
     * Returns the memory-cached image for the tag and records a hit in mLoadFromMem, so the
     * completion callback skips the fade.
     */
    public Drawable getCachedImage(Object imageTag) {
        Drawable mem = ImageMemCache.getImage(imageTag);
        if (mem != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }
        return mem;
    }

    /**
     * A result whose tag no longer matches the current data's key is dropped; a matching result is
     * cached and kept in memory before it is shown.
     */
    public void onLoadComplete(Object imageTag, Drawable image) {
        if (imageTag.equals(getImageKey())) {
            ImageMemCache.putImage(imageTag, image);
            ImageMemCache.keepImage(image);
            if (mLoadFromMem) {
                setActImg(image, false);
                mLoadFromMem = false;
            } else {
                setActImg(image, true);
            }
        }
    }

    /**
     * Only the load for the current key may proceed, and only while images should be loaded.
     */
    public boolean onLoadStart(Object imageTag) {
        return imageTag.equals(mImageKey) ? shouldLoadImages() : false;
    }

    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    public boolean shouldLoadImages() {
        return shouldRefreshImages();
    }

    /**
     * The settings switch must allow icons; when there is an adapter, it must also allow
     * refreshing.
     */
    public boolean shouldRefreshImages() {
        return mAdapter != null ? shouldDisplayImages() && mAdapter.shouldRefreshImage()
                : shouldDisplayImages();
    }

    /**
     * Colours the digits of value starting at start, then colours the next nextStep characters
     * (the unit label and separator), clamped to the text length. It returns where that run ends,
     * which is where the next number is expected to begin. Example: value 26 at start 8 colours 8
     * to 10 and, with nextStep 4, 10 to 14.
     */
    private int spanText(long value, int start, SpannableStringBuilder ssb,
            int textColor, int colorColor, String time, int nextStep) {
        start += ("" + value).length();
        ssb.setSpan(new ForegroundColorSpan(textColor),
                start - ("" + value).length(),
                start,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The clamp keeps the final seconds label from running past the end of the text.
        int end = (start + nextStep > time.length()) ? time.length() : start + nextStep;
        ssb.setSpan(new ForegroundColorSpan(colorColor),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return end;
    }

    /**
     * Returns no views, so this row supplies no marquee text.
     */
    @Override
    public TextView[] getMarqueeTextViews() {
        return null;
    }
}
