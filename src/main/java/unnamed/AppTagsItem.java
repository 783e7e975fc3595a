/*
 * Adds to the download row up to four clickable tag chips laid out in a single row. After the
 * super constructor, initLayout puts a FlowLayout into the view with id tagViews and creates the
 * four chips once. bindTags later fills, shows or hides them from the AppInfo tag list and asks
 * for a remeasured layout. Clicking a chip opens CategoryDetailActivity with extras built from the
 * tag's type. FlowLayout measures its children with relaxed specs, and during layout it collapses
 * any child that would run past its measured width.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

@SuppressLint("NewApi")
public class AppTagsItem extends AppDownloadItem {
    private List<TagInfo> tags;
    /**
     * Four fixed chip slots; bindTags never shows more than four tags.
     */
    private TagView[] tagViews = new TagView[4];
    private FlowLayout tagLayout;
    private View container = null;

    public AppTagsItem(MarketBaseActivity activity, ListItemController controller, AppInfo info) {
        super(activity, controller, info);
        // initLayout runs after the super constructor has already computed the first state, so the
        // chips do not exist during that first draw.
        this.initLayout();
    }

    public AppTagsItem(MarketBaseActivity activity, ListItemController controller, AppInfo info, boolean hasRichDesc) {
        super(activity, controller, info, hasRichDesc);
        this.initLayout();

    }

    public void initLayout() {
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row's layout must contain a view with id tagViews that is a ViewGroup, or the cast
        // below fails.
        this.container = this.getRootView().findViewById(R.id.tagViews);
        // 6 dp between chips in the flow layout; each chip also gets 4 dp of horizontal padding in
        // createTagViews.
        int spacing = this.getActivity6().dpToPx(6.0F);
        this.tagLayout = new AppTagsItem.FlowLayout(this.getActivity6());
        this.tagLayout.setSpacing(spacing);
        ((ViewGroup)this.container).addView(this.tagLayout, layoutParams);
        this.createTagViews();
    }

    private void createTagViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int spacing = this.getActivity6().dpToPx(4.0F);

        // All four chips are created once here and start visible; only bindTags hides them.
        for(int i = 0; i < 4; ++i) {
            this.tagViews[i] = new TagView(this.getActivity6());
            this.tagViews[i].applyTextSize(0, this.getActivity6().getThemeDimenPixelSize(2131166023));
            this.tagViews[i].setTextColor(this.getActivity6().getThemeColorStateList(2131100014));
            this.tagViews[i].setBackgroundDrawable(this.getActivity6().getThemeDrawable(2131231219));
            this.tagViews[i].setPadding(spacing, 0, spacing, 0);
            this.tagLayout.addView(this.tagViews[i], layoutParams);
        }
    }

    public void bindTags() {
        AppInfo data = (AppInfo)this.getData3();
        if(data != null && data.getTagList() != null) {
            // The list from getTagList is kept and edited in place, because null entries are
            // removed from it below.
            this.tags = ((AppInfo)this.getData3()).getTagList();
            // An empty tag list hides every slot and returns.
            if(this.tags.size() == 0) {
                for(int i = 0; i < this.tagViews.length; ++i) {
                    this.tagViews[i].setVisibility(View.INVISIBLE);
                }
                return;
            }

            // Tags [A, null, B] give A in slot 0; the null is removed, so slot 1 gets B and the
            // list becomes [A, B]; slots 2 and 3 are hidden.
            for(int i = 0; i < this.tagViews.length && i < 4; ++i) {
                if(i < this.tags.size()) {
                    // Drop null entries until a tag is found for this slot
                    TagInfo tagInfo;
                    for(tagInfo = this.tags.get(i); tagInfo == null; tagInfo = this.tags.get(i)) {
                        this.tags.remove(i);
                        if(i >= this.tags.size()) {
                            break;
                        }
                    }

                    // Reached when only nulls were left from slot i onward, so the slot is hidden.
                    if(tagInfo == null) {
                        this.tagViews[i].setVisibility(View.INVISIBLE);
                    } else {
                        this.tagViews[i].setVisibility(View.VISIBLE);
                        // The TagInfo is stored on the view and read back in the click handler.
                        this.tagViews[i].setTag(tagInfo);
                        this.tagViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ViewUtils.isRepeatedClick(500) filters out rapid repeat clicks
                                // before anything else runs.
                                if(ViewUtils.isRepeatedClick(500)) {
                                    return;
                                }

                                Object tag = v.getTag();
                                if(!(tag instanceof TagInfo)) {
                                    return;
                                }

                                // Reports a fixed event id to StatsReporter before building the
                                // intent.
                                StatsReporter.report(42008590L);
                                TagInfo tagInfo = (TagInfo)tag;
                                Intent intent = new Intent(AppTagsItem.this.getActivity6(), CategoryDetailActivity.class);
                                // For type 1 with request 0, the row's file type is the category
                                // id and the hot flag is set; other requests parse the tag id as
                                // an int, which throws NumberFormatException for text that is not
                                // a number. The soft type is 2 for file type 2 and 1 otherwise.
                                // Type 0 passes the tag id and name, and any other type starts the
                                // activity with no extras.
                                if(tagInfo.getTagType() == 1) {
                                    if(tagInfo.getTagRequest() == 0) {
                                        // The row data is read when the click happens, so it
                                        // reflects whatever was last bound to the row.
                                        intent.putExtra("EXTRA_CATE_ID", ((AppInfo)AppTagsItem.this.getData3()).getFileType());
                                        intent.putExtra("EXTRA_CATE_NAME", AppTagsItem.this.getActivity6().getString(2131558937));
                                        intent.putExtra("EXTRA_TAG_NAME", tagInfo.getTagName());
                                        intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", 0);
                                        intent.putExtra("EXTRA_IS_HOT", true);
                                    } else {
                                        intent.putExtra("EXTRA_CATE_ID", Integer.parseInt(tagInfo.getTagId()));
                                        intent.putExtra("EXTRA_CATE_NAME", tagInfo.getTagName());
                                    }

                                    if(((AppInfo)AppTagsItem.this.getData3()).getFileType() == 2) {
                                        intent.putExtra("EXTRA_SOFT_TYPE", 2);
                                    } else {
                                        intent.putExtra("EXTRA_SOFT_TYPE", 1);
                                    }
                                } else if(tagInfo.getTagType() == 0) {
                                    intent.putExtra("EXTRA_TAG_ID", Integer.parseInt(tagInfo.getTagId()));
                                    intent.putExtra("EXTRA_TAG_NAME", tagInfo.getTagName());
                                }

                                AppTagsItem.this.getActivity6().startActivity(intent);
                            }
                        });
                        this.tagViews[i].setText(tagInfo.getTagName());
                    }
                } else {
                    this.tagViews[i].setVisibility(View.INVISIBLE);
                }

                // Every slot, shown or hidden, is marked with forceLayout so the next layout pass
                // lays it out again.
                this.tagViews[i].forceLayout();
            }

            // Remeasures the chips against the row width, since new tag text can change their
            // widths.
            this.tagLayout.layoutChildren(true);
        } else {
            for(int i = 0; i < this.tagViews.length; ++i) {
                this.tagViews[i].setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public View createFooterView() {
        RelativeLayout relativeLayout = new RelativeLayout(this.getActivity6());
        relativeLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return relativeLayout;

    }

    @Override
    protected boolean shouldAlignFooter() {
        return true;
    }

    /**
     * Single-row ViewGroup: onMeasure takes its height from the first child with a non-zero
     * height, and layoutChildren places the children left to right with spacing between them.
     */
    static final class FlowLayout extends ViewGroup {
        private int spacing;

        public FlowLayout(Context context) {
            super(context);
        }

        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            this.layoutChildren(false);
        }

        // Lays the children out in one row; children that don't fit are collapsed
        public void layoutChildren(boolean remeasure) {
            // Nothing is placed before the layout has a measured width. With width 200, spacing 12
            // and children 80, 70 and 60 wide, the first two take 0–80 and 92–162, and the third
            // would end at 234, so it is collapsed to an empty rectangle.
            if(this.getMeasuredWidth() > 0) {
                boolean overflowed = false;
                int left = 0;
                int childCount = this.getChildCount();

                for(int index = 0; index < childCount; ++index) {
                    View child = this.getChildAt(index);
                    // After an overflow, left already lies past the row width, so every later
                    // child is collapsed too, whether it is GONE or not.
                    if(overflowed && child.getVisibility() == View.GONE) {
                        child.layout(0, 0, 0, 0);
                    } else {
                        int oldWidth = child.getMeasuredWidth();
                        if(remeasure) {
                            // Measured AT_MOST, so each child wraps its content
                            // within the row width.
                            child.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST));
                        }

                        int width = child.getMeasuredWidth();
                        int height = child.getMeasuredHeight();
                        int right = left + width;
                        if(right > this.getMeasuredWidth()) {
                            child.layout(0, 0, 0, 0);
                            overflowed = true;
                        } else {
                            child.layout(left, this.getTop(), right, height);
                            // A child whose width is unchanged is invalidated explicitly, so it is
                            // redrawn even though its size stayed the same.
                            if(oldWidth == width) {
                                child.invalidate();
                            }
                        }

                        // left advances by the width and the spacing even for a collapsed child.
                        left += width + this.spacing;
                    }
                }

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The reported width is the spec size minus horizontal padding, so a spec of 300 with
            // 10 px padding on each side gives 280.
            int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
            int height = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Exact specs are relaxed to AT_MOST so children wrap their content
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode);
            int childCount = this.getChildCount();
            int measuredHeight = 0;

            for(int index = 0; index < childCount; ++index) {
                View child = this.getChildAt(index);
                child.measure(childWidthSpec, childHeightSpec);
                // Every child is measured, but the height comes from the first child with a
                // non-zero measured height, plus vertical padding.
                if(measuredHeight == 0) {
                    measuredHeight = child.getMeasuredHeight() + this.getPaddingTop() + this.getPaddingBottom();
                }
            }

            this.setMeasuredDimension(width, measuredHeight);
        }
    }
}
