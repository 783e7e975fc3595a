/*
 * Builds one tab for PagerTabBar3 out of an optional icon, a text label, a text bubble, an image
 * bubble and an optional background icon. All of these are arranged in a RelativeLayout. The
 * style, hasIcon and hasBackground values are fixed in the constructor, and initViews reads them
 * once to decide which child views exist and how they are anchored. The setters that follow change
 * text, images, sizes, margins and visibility on those children. Many of them return early when
 * the view they would touch was never created. setTagIconVisible and setIconTextMargin keep the
 * gap between icon and text consistent with whether the icon is shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.PagerTabBar3;

public class TabBadgeView extends RelativeLayout implements PagerTabBar3.TabItemView {

    /**
     * Chosen at construction. Style 0 puts the icon to the left of the text, style 1 stacks the
     * icon above the text, and style 2 centers everything on top of each other. Any other value
     * adds no child views.
     */
    private int style;
    private ImageView iconView;
    private TextView tagTextView;
    private TextView bubbleView;
    private ImageView imgBubbleView;
    private ImageView backgroundIconView;
    /**
     * The gap between icon and text. It is still 0 when initViews reads it, so a nonzero gap only
     * comes from a later call to setIconTextMargin.
     */
    private int iconTextMargin;
    /**
     * When false, iconView stays null. Every icon method returns early in that case, and so does
     * setBubbleAlignTagText.
     */
    private boolean hasIcon;
    /**
     * Only style 2 reads this. In any other style backgroundIconView stays null, so
     * setBackgroundAlpha and setBackgroundIcon do nothing.
     */
    private boolean hasBackground;

    /**
     * Defaults to having an icon and no background icon.
     */
    public TabBadgeView(Context context, int style) {
        this(context, style, true);
    }

    public TabBadgeView(Context context, int style, boolean hasIcon) {
        this(context, style, hasIcon, false);
    }

    public TabBadgeView(Context context, int style, boolean hasIcon, boolean hasBackgroundIcon) {
        super(context);
        this.style = style;
        this.hasIcon = hasIcon;
        this.hasBackground = hasBackgroundIcon;
        initViews();
    }

    public int getStyle() {
        return this.style;
    }

    public ImageView getIconView() {
        return this.iconView;
    }

    public TextView getTagTextView() {
        return this.tagTextView;
    }

    public TextView getBubbleView() {
        return this.bubbleView;
    }

    public ImageView getImgBubbleView() {
        return this.imgBubbleView;
    }

    public int getTagTextColor() {
        return this.tagTextView.getCurrentTextColor();
    }

    /**
     * Creates the shared text, bubble and image-bubble views, then attaches them with
     * style-specific RelativeLayout rules. The fixed ids 1, 2 and 4 let RIGHT_OF, BELOW, ALIGN_TOP
     * and ALIGN_RIGHT refer to sibling views. setDuplicateParentStateEnabled makes each child take
     * on the tab's pressed or selected state, so state-based colors and drawables follow the tab.
     */
    private void initViews() {

        // 标签文室栏
        this.tagTextView = new TextView(getContext());
        this.tagTextView.setId(2);
        this.tagTextView.setDuplicateParentStateEnabled(true);
        this.tagTextView.setIncludeFontPadding(false);

        // 气泡
        this.bubbleView = new TextView(getContext());
        this.bubbleView.setId(3);
        this.bubbleView.setGravity(Gravity.CENTER);
        this.bubbleView.setDuplicateParentStateEnabled(true);

        // 图片气泡
        this.imgBubbleView = new ImageView(getContext());
        this.imgBubbleView.setDuplicateParentStateEnabled(true);
        // The image bubble starts INVISIBLE. Only style 1 attaches it to the layout, and that
        // style switches it to GONE.
        this.imgBubbleView.setVisibility(View.INVISIBLE);
        this.imgBubbleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        switch (this.style) {
            // Style 0 is horizontal. The icon is pinned left and centered vertically, and the text
            // sits to its right. The bubble aligns to the icon's top-right corner, or to the
            // text's when there is no icon.
            case 0:
                // init icon image
                if (hasIcon) {
                    this.iconView = new ImageView(getContext());
                    this.iconView.setId(1);
                    this.iconView.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams iconNewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iconNewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    iconNewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    iconView.setLayoutParams(iconNewParams);
                    addView(this.iconView);
                }

                // init tag text
                this.tagTextView.setGravity(Gravity.CENTER);
                // The text spans the tab's full height, and its center gravity keeps the label
                // vertically centered within it.
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (hasIcon) {
                    textParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
                    textParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    textParams.leftMargin = this.iconTextMargin;
                } else {
                    textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                this.tagTextView.setLayoutParams(textParams);
                addView(this.tagTextView);

                // init bubble
                RelativeLayout.LayoutParams bubbleparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (hasIcon) {
                    bubbleparams.addRule(RelativeLayout.ALIGN_TOP, this.iconView.getId());
                    bubbleparams.addRule(RelativeLayout.ALIGN_RIGHT, this.iconView.getId());
                } else {
                    bubbleparams.addRule(RelativeLayout.ALIGN_TOP, this.tagTextView.getId());
                    bubbleparams.addRule(RelativeLayout.ALIGN_RIGHT, this.tagTextView.getId());
                }
                this.bubbleView.setLayoutParams(bubbleparams);
                // The bubble starts GONE; setBubbleVisible later switches it between VISIBLE and
                // INVISIBLE.
                this.bubbleView.setVisibility(View.GONE);
                addView(this.bubbleView);
                break;
            // Style 1 is vertical. The icon sits at top center, and full-width text goes below it,
            // offset by iconTextMargin. Both bubbles anchor to the icon's top-right corner, or to
            // the text's when there is no icon.
            case 1:
                if (hasIcon) {
                    this.iconView = new ImageView(getContext());
                    this.iconView.setId(1);
                    this.iconView.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams iconvertParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iconvertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    iconvertParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iconView.setLayoutParams(iconvertParams);
                    addView(this.iconView);
                }

                // init tag text
                this.tagTextView.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams verttextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (hasIcon) {
                    verttextParams.addRule(RelativeLayout.BELOW, this.iconView.getId());
                    verttextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    verttextParams.topMargin = this.iconTextMargin;
                } else {
                    verttextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                this.tagTextView.setLayoutParams(verttextParams);
                addView(this.tagTextView);

                // init vert bubble
                RelativeLayout.LayoutParams vertbubbleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (hasIcon) {
                    vertbubbleParams.addRule(RelativeLayout.ALIGN_TOP, this.iconView.getId());
                    vertbubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, this.iconView.getId());
                } else {
                    vertbubbleParams.addRule(RelativeLayout.ALIGN_TOP, this.tagTextView.getId());
                    vertbubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, this.tagTextView.getId());
                }
                this.bubbleView.setLayoutParams(vertbubbleParams);
                this.bubbleView.setVisibility(View.GONE);
                addView(this.bubbleView);

                // This is the only style that attaches imgBubbleView. In the other styles its
                // setters change a view that never appears on screen.
                RelativeLayout.LayoutParams imgBubbleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (hasIcon) {
                    imgBubbleParams.addRule(RelativeLayout.ALIGN_TOP, this.iconView.getId());
                    imgBubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, this.iconView.getId());
                } else {
                    imgBubbleParams.addRule(RelativeLayout.ALIGN_TOP, this.tagTextView.getId());
                    imgBubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, this.tagTextView.getId());
                }
                this.imgBubbleView.setLayoutParams(imgBubbleParams);
                this.imgBubbleView.setVisibility(View.GONE);
                addView(this.imgBubbleView);
                break;
            // Style 2 stacks the views. The background icon, icon, text and bubble are all
            // centered in the parent and overlap. They are drawn in the order they were added, so
            // later views appear above earlier ones.
            case 2:
                if (hasBackground) {
                    this.backgroundIconView = new ImageView(getContext());
                    this.backgroundIconView.setId(4);
                    this.backgroundIconView.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams verticalBgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    verticalBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    backgroundIconView.setLayoutParams(verticalBgParams);
                    addView(this.backgroundIconView);
                }

                if (hasIcon) {
                    this.iconView = new ImageView(getContext());
                    this.iconView.setId(1);
                    this.iconView.setDuplicateParentStateEnabled(true);
                    RelativeLayout.LayoutParams verticalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    verticalParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    iconView.setLayoutParams(verticalParams);
                    addView(this.iconView);
                }

                // init tag text
                this.tagTextView.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams verticaltextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                verticaltextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.tagTextView.setLayoutParams(verticaltextParams);
                addView(this.tagTextView);

                // init vert bubble
                RelativeLayout.LayoutParams verticalBubbleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                verticalBubbleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.bubbleView.setLayoutParams(verticalBubbleParams);
                this.bubbleView.setVisibility(View.GONE);
                addView(this.bubbleView);
                break;
        }
    }

    /**
     * A null id hides the text with GONE. A non-null id is set as a string resource and also makes
     * the text visible again.
     */
    public void setTagText(Integer textId) {
        if (textId != null) {
            this.tagTextView.setText(textId.intValue());
            setTagTextVisible(true);
        } else {
            setTagTextVisible(false);
        }
    }

    /**
     * Works like the resource overload: null hides the text, and anything else is shown.
     */
    public void setTagText(CharSequence charSequence) {
        if (charSequence != null) {
            this.tagTextView.setText(charSequence);
            setTagTextVisible(true);
        } else {
            setTagTextVisible(false);
        }
    }

    /**
     * Uses TextView's default unit, scaled pixels; setTagTextSizeWithUnit takes an explicit
     * TypedValue unit instead.
     */
    public void setTagTextSize(float textSize) {
        this.tagTextView.setTextSize(textSize);
    }

    public void setTagTextSizeWithUnit(int unit, float textSize) {
        this.tagTextView.setTextSize(unit, textSize);
    }

    public void setTagTextColor(int textColor) {
        this.tagTextView.setTextColor(textColor);
    }

    public void setTagTextColor(ColorStateList textColor) {
        this.tagTextView.setTextColor(textColor);
    }

    public void setTagTextVisible(boolean visible) {
        this.tagTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the gap and writes it into the text's left margin in style 0 or its top margin in
     * style 1. Style 2 centers everything and has no gap to adjust. The call is ignored when there
     * is no icon, and it edits the existing layout params in place.
     */
    public void setIconTextMargin(int textMargin) {
        if (!hasIcon) {
            return;
        }
        this.iconTextMargin = textMargin;
        ViewGroup.LayoutParams lp = this.tagTextView.getLayoutParams();
        if ((lp instanceof RelativeLayout.LayoutParams)) {
            switch (this.style) {
                case 0:
                    ((RelativeLayout.LayoutParams) lp).leftMargin = textMargin;
                    break;
                case 1:
                    ((RelativeLayout.LayoutParams) lp).topMargin = textMargin;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null resource or drawable is ignored here and in the next method, so the previous
     * background stays.
     */
    public void setTagTextBackgroundResource(Integer icon) {
        if (icon != null) {
            this.tagTextView.setBackgroundResource(icon.intValue());
        }
    }

    public void setTagTextBackgroundDrawable(Drawable icon) {
        if (icon != null) {
            this.tagTextView.setBackgroundDrawable(icon);
        }
    }

    /**
     * Does nothing unless a background icon was created, which takes style 2 with
     * hasBackgroundIcon true. The alpha value is passed on to TitleUtils.setAlpha.
     */
    public void setBackgroundAlpha(float aplha) {
        if (!hasBackground || backgroundIconView == null) {
            return;
        }
        TitleUtils.setAlpha(backgroundIconView, aplha);
    }

    /**
     * A null drawable keeps the current image.
     */
    public void setBackgroundIcon(Drawable icon) {
        if (!hasBackground || backgroundIconView == null) {
            return;
        }
        if (icon != null) {
            backgroundIconView.setImageDrawable(icon);
        }
    }

    /**
     * The resource, bitmap and drawable overloads behave alike. Null hides the icon through
     * setTagIconVisible(false), and a non-null value sets the image and shows it.
     */
    public void setTagIcon(Integer icon) {
        if (!hasIcon) {
            return;
        }
        if (icon != null) {
            this.iconView.setImageResource(icon.intValue());
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    public void setTagIcon(Bitmap icon) {
        if (!hasIcon) {
            return;
        }
        if (icon != null) {
            this.iconView.setImageBitmap(icon);
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    public void setTagIcon(Drawable icon) {
        if (!hasIcon) {
            return;
        }
        if (icon != null) {
            this.iconView.setImageDrawable(icon);
            setTagIconVisible(true);
        } else {
            setTagIconVisible(false);
        }
    }

    /**
     * Writes the size straight into the icon's existing layout params.
     */
    public void setTagIconSize(int width, int height) {
        if (!hasIcon) {
            return;
        }
        this.iconView.getLayoutParams().width = width;
        this.iconView.getLayoutParams().height = height;
    }

    /**
     * Keeps the text gap in step with the icon. Showing the icon restores iconTextMargin on the
     * side facing it, and hiding it with GONE sets that margin to 0 so the text is not pushed away
     * from an empty space. Style 0 uses the left margin, style 1 the top margin, and style 2
     * neither.
     */
    public void setTagIconVisible(boolean visible) {
        if (!hasIcon) {
            return;
        }
        if (visible) {
            this.iconView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) this.tagTextView.getLayoutParams();
            switch (this.style) {
                case 0:
                    tlp.leftMargin = this.iconTextMargin;
                    break;
                case 1:
                    tlp.topMargin = this.iconTextMargin;
                    break;
                default:
                    break;
            }
        } else {
            this.iconView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) this.tagTextView.getLayoutParams();
            switch (this.style) {
                case 0:
                    tlp.leftMargin = 0;
                    break;
                case 1:
                    tlp.topMargin = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the bubble's top-right anchor to the text or to the icon. addRule replaces the earlier
     * anchor for each rule. The call is ignored without an icon, since the icon anchor would not
     * exist.
     */
    public void setBubbleAlignTagText(boolean alignTagText) {
        if (!hasIcon) {
            return;
        }
        RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams) this.bubbleView.getLayoutParams();
        if (alignTagText) {
            blp.addRule(RelativeLayout.ALIGN_TOP, this.tagTextView.getId());
            blp.addRule(RelativeLayout.ALIGN_RIGHT, this.tagTextView.getId());
        } else {
            blp.addRule(RelativeLayout.ALIGN_TOP, this.iconView.getId());
            blp.addRule(RelativeLayout.ALIGN_RIGHT, this.iconView.getId());
        }
    }

    /**
     * Takes a string resource id, not a number to display.
     */
    public void setBubbleText(int bubbleId) {
        this.bubbleView.setText(bubbleId);
    }

    public void setBubbleText(CharSequence charSequence) {
        this.bubbleView.setText(charSequence);
    }

    public void setBubbleTextSize(float textSize) {
        this.bubbleView.setTextSize(textSize);
    }

    public void setBubbleTextSizeWithUnit(int unit, float textSize) {
        this.bubbleView.setTextSize(unit, textSize);
    }

    public void setBubbleTextColor(int textColor) {
        this.bubbleView.setTextColor(textColor);
    }

    public void setBubbleTextColor(ColorStateList textColor) {
        this.bubbleView.setTextColor(textColor);
    }

    public void setBubbleBackground(Drawable background) {
        this.bubbleView.setBackgroundDrawable(background);
    }

    public void setImgBubbleDrawable(Drawable drawable) {
        this.imgBubbleView.setImageDrawable(drawable);
    }

    /**
     * Hiding uses INVISIBLE, which keeps the bubble's space in the layout, while the bubble starts
     * out GONE. setImgBubbleVisible below works the same way.
     */
    public void setBubbleVisible(boolean visible) {
        if (visible) {
            this.bubbleView.setVisibility(View.VISIBLE);
        } else {
            this.bubbleView.setVisibility(View.INVISIBLE);
        }
    }

    public void setImgBubbleVisible(boolean visible) {
        if (visible) {
            this.imgBubbleView.setVisibility(View.VISIBLE);
        } else {
            this.imgBubbleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Required by PagerTabBar3.TabItemView; it hands the tab bar the tag text view.
     */
    @Override
    public TextView getHalfTextView() {
        return getTagTextView();
    }

    /**
     * The bubble margin, width and height setters cast to RelativeLayout.LayoutParams. initViews
     * only assigns these params for styles 0, 1 and 2. The image bubble gets its params when it is
     * created.
     */
    public void setBubbleMargins(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) this.bubbleView.getLayoutParams();
        bubbleParams.setMargins(left, top, right, bottom);
    }

    /**
     * Changes only the top margin and keeps the other three as they were; setImgBubbleMarginTop
     * does the same for the image bubble.
     */
    public void setBubbleMarginTop(int top) {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) this.bubbleView.getLayoutParams();
        bubbleParams.setMargins(bubbleParams.leftMargin, top, bubbleParams.rightMargin, bubbleParams.bottomMargin);
    }

    public void setImgBubbleMarginTop(int top) {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) this.imgBubbleView.getLayoutParams();
        bubbleParams.setMargins(bubbleParams.leftMargin, top, bubbleParams.rightMargin, bubbleParams.bottomMargin);
    }

    public void setBubbleWidth(int width) {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) this.bubbleView.getLayoutParams();
        bubbleParams.width = width;
    }

    public void setImgBubbleWidth(int width) {
        RelativeLayout.LayoutParams imgBubbleParams = (RelativeLayout.LayoutParams) this.imgBubbleView.getLayoutParams();
        imgBubbleParams.width = width;
    }

    public void setBubbleHeight(int height) {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) this.bubbleView.getLayoutParams();
        bubbleParams.height = height;
    }

    public void setImgBubbleHeight(int height) {
        RelativeLayout.LayoutParams imgBubbleParams = (RelativeLayout.LayoutParams) this.imgBubbleView.getLayoutParams();
        imgBubbleParams.height = height;
    }
}
