/*
 * Builds a vertical block with a list header, a daily-prize row and, once banners arrive, a list
 * of banner entries. The constructor runs initViews to set up the header and the prize row;
 * tapping the row reports a stats event and starts LotteryActivity. setBannerView creates the list
 * and its adapter on the first call and afterwards only passes new data to the adapter. Each call
 * then posts a step that fixes the list's height to its full content height. After construction,
 * callers can show or hide the prize row and set its one-line description.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.LotteryActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class LotteryBannerView extends LinearLayout {

    private MarketBaseActivity activity;
    private RelativeLayout bannerContainer, prizeLayout;
    private LinearLayout headerLayout;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;

    private ListView bannerList;
    private TextView descpView;
    private ImageView arrowView;

    private Rect paddingRect = new Rect();

    private AppInfoListAdapter bannerAdapter;

    public LotteryBannerView(MarketBaseActivity activity) {
        super(activity);

        this.activity = activity;
        initViews();
    }

    private void initViews() {

        setOrientation(LinearLayout.VERTICAL);

        // 设置分区
        headerLayout = new LinearLayout(activity);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(headerLayout, linearParams);

        MarketBaseActivity.createListHeader(activity, headerLayout,
                16384);

        // Copies the bg_prize_relative drawable's padding into paddingRect, which then pads
        // bannerContainer on every side but the bottom, set to 0.
        activity.getThemeDrawable(R.drawable.bg_prize_relative).getPadding(
                paddingRect);

        int paddi = activity.getThemeDimenPixelSize(R.dimen.activity_margin_side);

        bannerContainer = new RelativeLayout(activity);
        // Lets the container's background show the pressed and focused states of its children,
        // such as the tappable prize row.
        bannerContainer.setAddStatesFromChildren(true);
        bannerContainer.setBackgroundDrawable(activity
                .getThemeDrawable(R.drawable.bg_prize_relative));
        bannerContainer.setPadding(paddingRect.left, paddingRect.top,
                paddingRect.right, 0);

        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(bannerContainer, linearParams);

        // DailyPrizeView
        prizeLayout = new RelativeLayout(activity);
        // The right padding is the side margin; paddi is reused below as the gap before the
        // description.
        prizeLayout.setPadding(0, 0, paddi, 0);

        RelativeLayout dailyPrizeLayout = new RelativeLayout(activity);
        // This id is the anchor for the description's RIGHT_OF rule below.
        dailyPrizeLayout.setId(17);
        int width = activity.getThemeDimenPixelSize(R.dimen.daily_prize_width);
        relativeParams = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        prizeLayout.addView(dailyPrizeLayout, relativeParams);

        TextView label = new TextView(activity);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(R.dimen.top_textSize));
        label.setId(17);
        label.setIncludeFontPadding(false);
        label.setTextColor(activity.getThemeColor(R.color.lottery_title));
        label.setText("每日抽奖");
        // This second setTextSize overrides the one above, so the label ends at normal_text_size.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimenPixelSize(R.dimen.normal_text_size));
        label.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.lottery_label_bg));
        label.setGravity(Gravity.CENTER_VERTICAL);
        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dailyPrizeLayout.addView(label, relativeParams);
        
        View indi = new View(activity);
        indi.setId(19);
        indi.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.lottery_del_de));
        // The divider has a height of 0, so it takes no space but still serves as the bottom
        // anchor for the arrow's ABOVE rule.
        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dailyPrizeLayout.addView(indi, relativeParams);
        
        arrowView = new ImageView(activity);
        arrowView.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_daily_prize_selector));
        relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.ABOVE, indi.getId());
        // Places the arrow at the title block's right edge, 30dp above the bottom divider.
        relativeParams.bottomMargin = activity.dpToPx(30.0F);
        dailyPrizeLayout.addView(arrowView, relativeParams);


        ImageView coin = new ImageView(activity);
        // This id anchors the description's LEFT_OF rule, which keeps the text between the title
        // block and the coin.
        coin.setId(18);
        coin.setImageDrawable(activity.getThemeDrawable(R.drawable.daily_prize_icon));
        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prizeLayout.addView(coin, relativeParams);

        descpView = new TextView(activity);
        descpView.setText("");
        descpView.setTextColor(activity
                .getThemeColor(R.color.text_secondary_color));
        descpView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getThemeDimenPixelSize(R.dimen.daily_prize_text_size));
        // The description is focusable in touch mode and kept to one line of at most 15 ems;
        // longer text is cut with an ellipsis at the end.
        descpView.setFocusable(true);
        descpView.setFocusableInTouchMode(true);
        descpView.setGravity(Gravity.LEFT);
        descpView.setSingleLine();
        descpView.setMaxEms(15);
        descpView.setEllipsize(TextUtils.TruncateAt.END);

        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.RIGHT_OF,
                dailyPrizeLayout.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, coin.getId());
        relativeParams.leftMargin = paddi;
        prizeLayout.addView(descpView, relativeParams);

        prizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap records a stats event with a fixed id before opening LotteryActivity.
                StatsReporter.onEvent(38797318L);

                Intent intent = new Intent(activity, LotteryActivity.class);
                activity.startActivity(intent);

            }
        });

        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(prizeLayout, relativeParams);
    }

    public void setDailyPrizeViewVisible(boolean isVisible) {
        if (prizeLayout != null) {
            // GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
            prizeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setBannerView(List<BannerInfo> banners) {

        // banners.size() is called first, so a null list throws NullPointerException before
        // anything else runs.
        Logger.e(banners.size() + "===============");
        // A null adapter marks the first call. The list and adapter are made once and appended
        // below the banner container, and app-state observing starts. Later calls only hand the
        // banners to setData with a null app list.
        if (bannerAdapter == null) {

            bannerList = new MarketListView(activity) {
            };

            // The adapter gets no app list, only banner data. Its overrides return no next-page
            // request and no center text.
            bannerAdapter = new AppInfoListAdapter(activity, null, banners,
                    bannerList) {

                @Override
                protected JSONProtocol getNextPageData(List<AppInfo> dataList,
                        List<BannerInfo> bannerData, int what, int startIndex) {
                    return null;
                }

                @Override
                protected void onItemDataFilterOut() {
                }

                @Override
                protected CharSequence getCenterInfoText(int position,
                        AppInfo applicationInfo) {
                    return null;
                }

            };

            addView(bannerList, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bannerList.setAdapter(bannerAdapter);
            bannerAdapter.startObserveAppState();

        } else {
            bannerAdapter.setData(null, banners);
        }

        // measure the list after layout and fix its height to the full content height
        post(new Runnable() {

            @Override
            public void run() {

                // An AT_MOST spec with a very large size lets the list report its whole content
                // height rather than a scrolled window. That height is then fixed as the layout
                // height, so the list can sit inside an outer scroller without scrolling itself.
                // The rows are measured at the list's real width, so wrapped text counts.
                int widthMeasureSpec = bannerList.getWidth() > 0
                        ? MeasureSpec.makeMeasureSpec(bannerList.getWidth(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        0xFFFFFF,
                        MeasureSpec.AT_MOST);
                bannerList.measure(widthMeasureSpec, heightMeasureSpec);

                Logger.e("bannerList.getMeasuredHeight() ===:"
                        + bannerList.getMeasuredHeight());
                // Replaces the layout params on every call, with full width and the measured
                // content height in pixels.
                bannerList.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, bannerList
                                .getMeasuredHeight()));

                // Setting the adapter again after the height is fixed makes the list rebuild its
                // rows for the new size.
                bannerList.setAdapter(bannerAdapter);
            }
        });

    }

    public void setDailyPrizeViewDescp(CharSequence value) {
        if (descpView != null) {
            descpView.setText(value);
        }
    }

    /**
     * Only stops the app-state observing that setBannerView started. Before the first
     * setBannerView call there is no adapter, and this does nothing.
     */
    public void refreshBanner() {
        if (bannerAdapter != null) {
            bannerAdapter.stopObserveAppState();
        }

    }

    /**
     * Each constant carries an int code kept in a private field.
     */
    public enum ShortcutType {
        TASKCENTER(0), RECEIVEGIFT(1), ACCOUNT_SAFE(2), ACCOUNT_PWDMODIFY(3), ACCOUNT_FEEDBACK(
                4), ACCOUNT_COLLECT(4);

        private int code;

        private ShortcutType(int code) {
            this.code = code;
        }
    }

}
