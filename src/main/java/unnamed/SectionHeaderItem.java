/*
 * Builds a vertical block: a header row with a title and a 更多 label, and below it a frame that
 * hosts another PageRootView supplied through setContent. Whether the header acts as a forum link
 * depends on the bound data's version code being 43. refreshViews sets the row's clickability, the
 * visibility of 更多 and the title for that mode, then applies the activity's detail theme. A header
 * click opens either the forum details screen or a web page, using the AppInfo given through
 * setAppInfo.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

public class SectionHeaderItem extends BaseItem<AppBaseInfo2> implements
        View.OnClickListener, PageRootView {

    private LinearLayout rootLayout;
    private LinearLayout headerRow;
    private FrameLayout contentFrame;
    private TextView titleView;
    private TextView moreView;
    private PageRootView contentView;

    /**
     * Set by setAppInfo; header clicks do nothing while it is null.
     */
    private AppInfo appInfo;

    public SectionHeaderItem(MarketBaseActivity context, AppBaseInfo2 pInfo,
            ListItemController controller) {
        super(context, pInfo, controller);
        buildViews();
    }

    @Override
    public void initViews() {
    }

    public void buildViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(activity);
        titleView.setText("精彩内容");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(R.dimen.item_title));
        titleView.setTextColor(getActivity6().getThemeColor(R.color.app_text_primary_color));
        titleView.setLines(1);
        titleView.setEllipsize(TruncateAt.END);
        // Bottom gravity lines the title up with 更多, which also sits at the bottom of the row.
        titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        int padding = getActivity6().dpToPx(12);
        titleView.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the title all the space not taken by 更多.
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        title_params.weight = 1;
        headerRow.addView(titleView, title_params);

        moreView = new TextView(activity);
        moreView.setText("更多");
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(R.dimen.hint_textsize));
        moreView.setTextColor(getActivity6().getThemeColor(R.color.text_blue_color));
        moreView.setLines(1);
        moreView.setEllipsize(TruncateAt.END);
        moreView.setGravity(Gravity.BOTTOM);
        moreView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams more_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        headerRow.addView(moreView, more_params);

        // 组合
        LinearLayout.LayoutParams headerRow_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getActivity6()
                        .getThemeDimenPixelSize(R.dimen.detail_list_title_height));
        rootLayout.addView(headerRow, headerRow_params);
        // The listener is always set, but refreshViews makes the row clickable only in forum mode,
        // and onClick checks the mode again.
        headerRow.setOnClickListener(this);

        contentFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams contentFrame_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(contentFrame, contentFrame_params);
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isForumType() {
        // Only the value 43 selects forum mode; any other version code uses the plain header.
        return (getData3().getVersionCode() == 43);
    }

    public void refreshViews() {
        headerRow.setClickable(isForumType());
        moreView.setVisibility(isForumType() ? View.VISIBLE : View.GONE);
        DetailThemeInfo detailThemeInfo = getActivity6().getDetailTheme();
        if (isForumType()) {
            // In forum mode the data must be a GiftJsonParser, or the cast throws; an empty title
            // falls back to the themed string.
            String title = ((GiftJsonParser) getData3()).getTitle();
            titleView.setText(StringUtils.isEmpty((CharSequence) title) ? getActivity6().getThemeString(R.string.wonderful_post) : title);
        } else {
            // The plain title is the fourth tab title (index 3) when the theme has at least four.
            // With three titles, for example, it stays 精彩内容.
            if (detailThemeInfo != null
                    && detailThemeInfo.getTabTitles() != null
                    && detailThemeInfo.getTabTitles().size() >= 4) {
                String title = (String) detailThemeInfo.getTabTitles().get(3);
                titleView.setText(StringUtils.isEmpty((CharSequence) title) ? "精彩内容" : title);
            } else {
                titleView.setText("精彩内容");
            }
        }
        // The theme is applied last, so its colors override the defaults set in buildViews.
        onThemeInfo(detailThemeInfo);
    }

    public void setTitle(String title) {
        // Ignored in forum mode, where refreshViews sets the title, and for empty text.
        if (!isForumType() && !StringUtils.isEmpty((CharSequence) title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        // A null theme or type 0 keeps the default colors and background.
        if (themeInfo == null || themeInfo.getType() == 0) {
            return;
        }
        titleView.setTextColor(themeInfo.getTitleColor());
        moreView.setTextColor(themeInfo.getSubtitleColor());
        rootLayout.setBackgroundColor(themeInfo.getBackgroundColor());
    }

    @Override
    public void onShow() {
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setContent(PageRootView view) {
        // Null leaves the current content in place. Otherwise the old view is removed before the
        // new root is added, so the frame holds at most one child.
        if (view != null) {
            contentFrame.removeAllViews();
            contentView = view;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentFrame.addView(view.getRootView(), params);
        }
    }

    public PageRootView getContent() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Acts only for the header row, only in forum mode, and only with AppInfo set.
        if (v == headerRow && isForumType() && appInfo != null) {
            StatsReporter.report(18415621L);

            Intent intent = new Intent();
            // A positive forum id opens ForumDetailsActivity for a result and passes the id as a
            // string, so 57 becomes "57". Otherwise WebPageActivity loads the app description as
            // EXTRA_URL, with EXTRA_ALLOW_CHANGE_TITLE false.
            if (appInfo.getForumId() > 0) {
                intent.setClass(activity, ForumDetailsActivity.class);
                intent.putExtra("FORUM_ID",
                        appInfo.getForumId() + "");
                intent.putExtra("FORUM_TITLE",
                        appInfo.getForumTitle());
                activity.startActivityForResult(intent, 3841);
            } else {
                intent.setClass(activity, WebPageActivity.class);
                intent.putExtra("EXTRA_TITLE",
                        activity.getThemeString(2131558983));
                intent.putExtra(
                        "EXTRA_ALLOW_CHANGE_TITLE",
                        false);
                intent.putExtra("EXTRA_URL",
                        appInfo.getAppDes());
                intent.putExtra(
                        "EXTRA_POST_WEB_LOADCOMPLETE",
                        true);
                activity.startActivity(intent);
            }

        }
    }

}
