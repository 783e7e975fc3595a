/*
 * Builds a search bar: a themed RelativeLayout holding an icon and a single-line, non-focusable
 * TextView whose hint shows the current suggested keyword. Tapping the box or the text reports a
 * stat, reports an ad click when the view's tag is a BaseInfo, and opens SearchActivityFromMain,
 * passing the trimmed hint as the keyword when KeywordManager holds any keywords.
 * setSearchKeywords swaps the hint and replays a grow-and-fade-in animation.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivityFromMain;

public class SearchBarView extends LinearLayout implements View.OnClickListener {

    private TextView editView;
    private ImageView iconView;
    private RelativeLayout rootLayout;
    private AnimationSet animationSet = new AnimationSet(true);
    protected MarketBaseActivity activity;

    public SearchBarView(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        // getPlayer builds the whole view tree and the hint animation; every other method relies
        // on the views it creates.
        getPlayer();
    }

    private void getPlayer() {
        rootLayout = new RelativeLayout(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);


            }
        };
        rootLayout
                .setBackgroundDrawable(activity
                        .getThemeDrawable(R.drawable.title_searchbox_bg));
        rootLayout.setOnClickListener(this);
        iconView = new ImageView(activity);
        // The id lets the text view's RIGHT_OF rule refer to the icon.
        iconView.setId(R.id.hint_icon);
        iconView.setImageDrawable(activity
                .getThemeDrawable(R.drawable.title_search_icon_default));
        iconView.setClickable(false);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                activity.getDimenPixelSize(R.dimen.searchbar_icon_height));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.leftMargin = activity.getThemeDimenPixelSize(R.dimen.theme_searchbar_edit_margin_left);
        rootLayout.addView(iconView, iconParams);
        editView = new TextView(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        editView.setHint(R.string.search_default_hint);
        editView.setId(R.id.hint_edit);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(R.dimen.search_view_text_size));
        editView.setHintTextColor(activity.getThemeColor(R.color.theme_search_hint_color));
        // Without focus or a cursor no keyboard appears; the text acts as a button whose clicks
        // reach onClick.
        editView.setFocusable(false);
        editView.setCursorVisible(false);
        editView.setLines(1);
        editView.setEllipsize(TextUtils.TruncateAt.END);
        editView.setTag(new ActionItem(-1, -1, null, null));
        editView.setOnClickListener(this);
        editView.setBackgroundDrawable(null);
        editView.setPadding(activity.dpToPx(3.0f), 0, 0, 0);
        editView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                activity.getDimenPixelSize(R.dimen.searchbar_icon_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the text just right of the icon, vertically centred.
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        params.rightMargin = activity.getThemeDimenPixelSize(R.dimen.theme_searchbar_edit_margin_right);
        rootLayout.addView(editView, params);
        LayoutParams rootViewLayoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                activity.getDimenPixelSize(R.dimen.searchbar_icon_height));
        setGravity(Gravity.CENTER);
        // One dp of margin on each side of the box.
        rootViewLayoutParams.leftMargin = rootViewLayoutParams.rightMargin
                = activity.dpToPx(1.0f);
        addView(rootLayout, rootViewLayoutParams);

        // Grows from half to full size around the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
                1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // setDuration on an AnimationSet applies to every child, so both the scale and the fade
        // run for 500 ms, overriding the 400 and 100 ms set above.
        animationSet.setDuration(500);
    }

    public TextView getEditView() {
        return editView;
    }

    @Override
    public void onClick(View v) {
        // Only the box and the text view register this listener, so both lead to the same search
        // screen.
        if (v == editView || v == rootLayout) {
            StatsReporter.report(27262981L);
            if (getTag() instanceof BaseInfo) {
                AdStatistics.getInstance().reportClicked((BaseInfo) getTag());
            }
            Intent intent = new Intent();
            intent.setClass(activity, SearchActivityFromMain.class);
            // The keyword extra is null when KeywordManager holds no keywords.
            intent.putExtra("SEARCH_KEYWORDS", KeywordManager.getInstance(activity).getKeywords().size() > 0 ? getSearchKeywords() : null);
            intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);

            activity.startActivity(intent);
        }
    }



    private String getSearchKeywords() {
        if (editView != null) {
            // Returns the hint, which holds the suggested keyword, with surrounding spaces
            // trimmed.
            return editView.getHint().toString().trim();
        }
        return "";
    }

    public void setTwoDimcodeVisible(int visible) {
        AppPrefs.getInstance(activity).getZero();
    }

    public void setSearchKeywords(String keywords) {
        editView.setHint(keywords);
        // Each call restarts the animation on the text view.
        editView.startAnimation(animationSet);
    }

    public View getRootLayoutView() {
        return rootLayout;
    }

    public void setRootViewMargin(int topMargin) {
        // The existing params are edited in place, so the new margin shows on the next layout
        // pass.
        LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
        params.topMargin = topMargin;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }
}
