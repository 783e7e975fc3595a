/*
 * Binds a HeaderItem to a labelled row. The label shows the item's title on a themed background
 * chosen by the item's type, and a separate tag view is shown only for some types. Each setter
 * checks its view for null first, so one holder works with layouts that lack the divider, tag,
 * label or background view. bind sets the label text without that check, so layouts used with bind
 * need a label.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class TagViewHolder extends RecyclerView.ViewHolder {
    private MarketBaseActivity activity;
    private View dividerView;
    private TextView labelView;
    private TextView tagView;
    private View backgroundView;

    public TagViewHolder(View itemView, MarketBaseActivity activity) {
        super(itemView);
        this.activity = activity;
        backgroundView = itemView.findViewById(2131297503);
        labelView = (TextView) itemView.findViewById(2131297965);
        tagView = (TextView) itemView.findViewById(2131297270);
        dividerView = itemView.findViewById(2131297057);
    }

    /**
     * Types 1, 2 and 3 show the tag, each with its own background. Types 4 and 5 hide it, each
     * with its own background. Any other type, such as 0, uses the type 4 background with the tag
     * hidden.
     */
    public void bind(HeaderItem item) {
        labelView.setText(item.getTitle());
        Drawable bg;
        if (item.getType() == 4) {
            bg = activity.getThemeDrawable(2131231066);
            setLabelBackground(bg);
            setTagVisible(false);
        } else if (item.getType() == 5) {
            bg = activity.getThemeDrawable(2131231068);
            setLabelBackground(bg);
            setTagVisible(false);
        } else if (item.getType() == 1) {
            bg = activity.getThemeDrawable(2131231070);
            setLabelBackground(bg);
            setTagVisible(true);
        } else if (item.getType() == 2) {
            Drawable drawable = activity.getThemeDrawable(2131231069);
            setLabelBackground(drawable);
            setTagVisible(true);
        } else if (item.getType() == 3) {
            bg = activity.getThemeDrawable(2131231071);
            setLabelBackground(bg);
            setTagVisible(true);
        } else {
            bg = activity.getThemeDrawable(2131231066);
            setLabelBackground(bg);
            setTagVisible(false);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            // Hiding uses INVISIBLE, not GONE, so row height stays the same.
            dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The tag is hidden with INVISIBLE, so the space it takes is kept.
     */
    public void setTagVisible(boolean visible) {
        if (tagView != null) {
            tagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setLabelBackground(Drawable background) {
        if (labelView != null) {
            labelView.setBackgroundDrawable(background);
        }
    }

    /**
     * Edits the current params in place with no setLayoutParams call, so the margins take effect
     * when the view is next laid out. The params must be RelativeLayout ones, or the cast throws.
     */
    public void setLabelMargins(int top, int bottom) {
        if (labelView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
            if (params != null) {
                params.topMargin = top;
                params.bottomMargin = bottom;
            }
        }
    }

    public void setLabelTextColor(int color) {
        if (labelView != null) {
            labelView.setTextColor(color);
        }
    }

    public void setLabelVisibility(int visibility) {
        if (labelView != null) {
            labelView.setVisibility(visibility);
        }
    }

    /**
     * Returns the fixed value 4 when there is no label view.
     */
    public int getLabelVisibility() {
        return labelView != null ? labelView.getVisibility() : 4;
    }

    public void setTagTextColor(ColorStateList color) {
        if (tagView != null) {
            tagView.setTextColor(color);
        }
    }

    /**
     * This and setBackgroundColor both target the background view, not itemView, and whichever is
     * called last decides the background.
     */
    public void setBackgroundDrawable(Drawable background) {
        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(background);
        }
    }

    public void setBackgroundColor(int color) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }
}
