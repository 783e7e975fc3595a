/*
 * Adds a one-line news strip under the screenshot card: a tag label, a single-line title and a
 * trailing image, filled from the first entry of the app's news list. createExtraView2 builds the
 * strip, and tapping it opens AreaListWebPageActivity with the package name and that entry's type,
 * name and url. refresh rebinds the card, then shows the strip and rebinds it from the new list,
 * or hides it when the list is empty; refreshPadding applies the same test to thumbLayout's bottom
 * padding. refresh and resetThumbs dereference the views createExtraView2 creates, so they need it
 * to have run first.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

public class AreaNewsCard extends AppScreenshotCard {

    private LinearLayout container;
    private TextView tagView;
    private TextView newsTitleView;
    /**
     * The entry the strip shows and the click handler reads. It is set to a blank AreaItemInfo
     * when there is no news, so resetThumbs and the listener never dereference null.
     */
    private AreaItemInfo areaItem;

    public AreaNewsCard(MarketBaseActivity activity, AdapterHost adapterHost, AppInfo data) {
        super(activity, adapterHost, data);
    }

    @Override 
    public void bindItem(Object data) {
        // Casts without a check, so any non-AppInfo argument throws ClassCastException.
        refresh((AppInfo)data);
    }

    @Override
    protected View createExtraView2() {
        container = new LinearLayout(getActivity6());
        // Only element 0 is used. A null list and an empty list both fall to the hidden branch.
        if(getData3().getNewsList() != null && getData3().getNewsList().size() >= 1) {
            areaItem = (AreaItemInfo)getData3().getNewsList().get(0);
        } else {
            // The placeholder keeps resetThumbs, which runs at the end of this method, from
            // failing on null while the strip stays hidden.
            areaItem = new AreaItemInfo();
            container.setVisibility(View.GONE);
        }
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundResource(2131230905);
        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener reads areaItem when tapped, not when built, so after refresh swaps
                // the entry a tap opens the new one.
                StatsReporter.onEvent(50462734L);
                Intent intent = new Intent(getActivity6(), AreaListWebPageActivity.class);
                intent.putExtra("EXTRA_LAUNCH", true);
                intent.putExtra("EXTRA_PACKAGENAME", getData3().getPackageName());
                intent.putExtra("EXTRA_TYPE", areaItem.getType4());
                intent.putExtra("EXTRA_TITLE", areaItem.getAname());
                intent.putExtra("EXTRA_URL", areaItem.getUrl2());
                getActivity6().startActivity(intent);
            }
        });
        container.setPadding(getActivity6().dpToPx(10.0f), getActivity6().dpToPx(10.0f), getActivity6().dpToPx(10.0f), getActivity6().dpToPx(10.0f));
        tagView = new TextView(getActivity6());
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(Color.WHITE);
        tagView.setPadding(getActivity6().dpToPx(3.0f), 0, getActivity6().dpToPx(3.0f), 0);
        newsTitleView = new TextView(getActivity6());
        newsTitleView.setSingleLine();
        newsTitleView.setEllipsize(TextUtils.TruncateAt.END);
        newsTitleView.setTextColor(getActivity6().getThemeColor(2131099890));
        // dpToPx already converts 14 dp to pixels, so the size is set in raw px and the result is
        // 14 dp.
        newsTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().dpToPx(14.0f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(tagView, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getActivity6().dpToPx(5.0f);
        layoutParams.rightMargin = getActivity6().dpToPx(5.0f);
        // Weight 1 lets the title take the space left between the tag and the image, so a long
        // title is ellipsized and does not push the image out.
        layoutParams.weight = 1.0f;
        container.addView(newsTitleView, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(getActivity6());
        imageView.setImageResource(2131230832);
        container.addView(imageView, layoutParams);
        // Must follow creation of tagView and newsTitleView, which it writes to.
        resetThumbs();
        return container;
    }

    @Override
    public void refresh(AppInfo appInfo) {
        super.refresh(appInfo);
        // An empty list hides the strip but leaves areaItem at its previous entry.
        if(appInfo.getNewsList() == null || appInfo.getNewsList().size() <= 0) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            areaItem = (AreaItemInfo)appInfo.getNewsList().get(0);
            resetThumbs();
        }
    }

    private void resetThumbs() {
        tagView.setText("\u65B0\u95FB");
        tagView.setBackgroundColor(-12023066);
        newsTitleView.setText(areaItem.getAname());
    }

    public void refreshPadding() {
        // With no news, the strip is hidden and the thumbnails get 10 dp of bottom padding.
        // Otherwise the padding is zero and the strip sits directly below them.
        if(getData3().getNewsList() == null || getData3().getNewsList().size() < 1) {
            thumbLayout.setPadding(0, 0, 0, getActivity6().dpToPx(10.0f));
        } else {
            thumbLayout.setPadding(0, 0, 0, 0);
        }
    }
}
