/*
 * Builds an action bar: a relative layout whose left, center and cover views come from subclasses,
 * with an optional status-bar spacer, a right-hand row of menu buttons and a one-pixel divider at
 * the bottom. The constructor runs init, which lays out these regions and creates the button row
 * through createRightView. Each addMenuItem call records an ActionItem and builds a TagView for it
 * in that row, keyed by action id. Later calls use that id to toggle visibility, enabled state,
 * bubble counts and the download indicator. Clicks on any button go to one shared
 * OnActionItemClickListener, which receives the TagView whose tag is the ActionItem.
 */
package com.priravan.market.ui.widget;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.TagView;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActionBar extends RelativeLayout {

    /**
     * View ids given to the regions in init so RelativeLayout rules can position siblings relative
     * to each other; they only need to be distinct within this bar.
     */
    public static final int BOTTOM_LINE_VIEW_ID = 8;
    public static final int LEFT_VIEW_ID = 1;
    private static final int CENTER_VIEW_ID = 2;
    private static final int RIGHT_VIEW_ID = 3;
    public static final int TOP_VIEW_ID = 4;
    public static final int LEFT_ICON_VIEW_ID = 5;
    public static final int LEFT_ARROW_VIEW_ID = 6;
    public static final int MENU_DOWNLOAD = -4;
    public static final int MENU_FOR_WEB_REFRESH = -7;
    public static final int MENU_SLIDE = -2;
    public static final int MENU_CASH_MONEY = -14;
    public static final int MENU_FOR_WEB_STOPLOADING = -10;
    public static final int SUBMENU_TXT_DOWNLOAD = 25;
    public static final int SUBMENU_TXT_MANAGE = 26;
    public static final int SUBMENU_TXT_FEEDBACK = 27;
    public static final int MENU_OPERATE_MORE = 24;
    public static final int MENU_SHARE = -13;

    /**
     * Default width in dp of an icon button in the right-hand row, converted with dip2px in
     * createMenu.
     */
    public static final int RIGHT_VIEW_ICON_WIDTH = 38;
    public static final int MENU_SEARCH_ICON = -1;
    protected MarketBaseActivity mActivity;
    private View centerV;
    private LinearLayout mOperationContainer;
    private OnActionItemClickListener mActionItemClickListener;
    /**
     * Maps action id to the TagView built for it; a second item with the same id replaces the map
     * entry, while the earlier view stays in the row.
     */
    private Map<Integer, TagView> mActionItemView = null;
    /**
     * Every top-level item in insertion order; sub-items live inside their parent's sub-item list
     * rather than here.
     */
    private List<ActionItem> mActionItems;
    /**
     * current residents count
     */
    private int mResidentCount;
    /**
     * Read only when a text-only item is built, so it affects items added after it changes and
     * leaves existing buttons unchanged.
     */
    private boolean isClickable = true;
    private boolean isSupportSearchAnim; // 如果支持搜索图标动画，为true
    /**
     * The most recently posted stop task for the download bubble animation, kept so a later call
     * can cancel it before posting a new one.
     */
    private PauseAnimRunnable animRunnable;

    /**
     * Runs init immediately, so subclass overrides of createLeftView, createCenterView,
     * createRightView and createCoverView are called before any subclass field initializers have
     * run.
     */
    public BaseActionBar(final MarketBaseActivity activity) {
        super(activity);
        this.mActivity = activity;
        mActionItemView = new HashMap<Integer, TagView>();
        init();
    }

    /**
     * Returns the live list, so callers that modify it change what getActionItemById and the
     * sub-menu methods search.
     */
    public List<ActionItem> getActionItems() {
        return mActionItems;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.mActionItemClickListener = listener;
    }

    public abstract View createLeftView();

    public View createCoverView() {
        return null;
    }

    public abstract View createCenterView();

    /**
     * Overrides View.setClickable without calling super, so the bar's own clickable state is
     * untouched; only the flag used for new text-only buttons changes.
     */
    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public boolean isSupportSearchAnim() {
        return isSupportSearchAnim;
    }

    public void setSupportSearchAnim(boolean isSupportSearchAnim) {
        this.isSupportSearchAnim = isSupportSearchAnim;
    }

    /**
     * Ids are assigned before any layout rule refers to them. When the activity draws under a
     * translucent status bar, a spacer as tall as the status bar is pinned to the top and every
     * region is placed BELOW it.
     */
    private void init() {
        mActionItems = new ArrayList<ActionItem>();
        setBackgroundColor(mActivity.getThemeColor(R.color.action_bar_background));
        boolean isTranslucent = mActivity.isTransparentStatusBarWithActionBar();
        // A missing left or right view is replaced with an empty View so the LEFT_OF and RIGHT_OF
        // rules below always have an anchor with that id.
        View leftView = createLeftView();
        if (leftView == null) {
            leftView = new View(mActivity);
        }
        leftView.setId(LEFT_VIEW_ID);

        centerV = createCenterView();
        if (centerV != null) {
            centerV.setId(CENTER_VIEW_ID);
        }

        View rightView = createRightView();
        if (rightView == null) {
            rightView = new View(mActivity);
        }
        rightView.setId(RIGHT_VIEW_ID);

        View coverView = createCoverView();
        if (coverView == null) {
            coverView = new View(mActivity);
        }

        if (isTranslucent) {
            View topView = new View(mActivity);
            topView.setId(TOP_VIEW_ID);
            LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    mActivity.getStatusBarHeight());
            topParams.addRule(ALIGN_PARENT_TOP);
            addView(topView, topParams);
        }

        // The cover spans the whole bar and is added first, so RelativeLayout draws it beneath the
        // side and center views added after it.
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        if (isTranslucent) {
            coverParams.addRule(BELOW, TOP_VIEW_ID);
        }
        addView(coverView, coverParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        if (isTranslucent) {
            rightParams.addRule(BELOW, TOP_VIEW_ID);
        }
        addView(rightView, rightParams);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        if (isTranslucent) {
            leftParams.addRule(BELOW, TOP_VIEW_ID);
        }
        // With no center view, the left view stretches from the parent's left edge to the right
        // view's left edge; otherwise the center view fills the gap between left and right.
        if (centerV == null) {
            leftParams.addRule(LEFT_OF, RIGHT_VIEW_ID);
        }
        addView(leftView, leftParams);

        if (centerV != null) {
            LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            centerParams.addRule(RIGHT_OF, LEFT_VIEW_ID);
            centerParams.addRule(LEFT_OF, RIGHT_VIEW_ID);
            if (isTranslucent) {
                centerParams.addRule(BELOW, TOP_VIEW_ID);
            }
            addView(centerV, centerParams);
        }
        View bottomView = new View(mActivity);
        bottomView.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        // A one-pixel-high divider pinned to the bottom edge, styled from the divider drawable.
        LayoutParams bottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        bottomView.setId(BOTTOM_LINE_VIEW_ID);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomView, bottomParams);
    }

    /**
     * The default right view is the horizontal row that createMenu fills; a subclass that
     * overrides this without calling it leaves mOperationContainer null, and createMenu then has
     * no row to add buttons to.
     */
    public View createRightView() {
        mOperationContainer = new LinearLayout(mActivity);
        mOperationContainer.setGravity(Gravity.CENTER);
        return mOperationContainer;
    }

    public View getCenterView() {
        return centerV;
    }

    public View getRightView() {
        return mOperationContainer;
    }

    /**
     * Linear search returning the first top-level item with the given action id, or null when none
     * matches.
     */
    public ActionItem getActionItemById(int menuId) {
        List<ActionItem> actionItems = getActionItems();
        for (ActionItem ai : actionItems) {
            if (ai.getActionId() == menuId) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Uses menuId as both the parent id and the action id, marking a top-level item.
     */
    public void addMenuItem(int menuId, Integer iconResId, CharSequence title) {
        addMenuItem(new ActionItem(menuId, menuId, iconResId, title));
    }

    /**
     * Only items with an icon or a text-icon background count as resident; text-only items are
     * added to the list but not counted.
     */
    public void addMenuItem(ActionItem actionItem) {
        mActionItems.add(actionItem);
        if (actionItem.getActionIcon() != null || actionItem.getTextIcon() != null) {
            mResidentCount++;
        }
        // The item is appended before createMenu runs, so createMenu's non-empty list check passes
        // on this path.
        createMenu(actionItem);
    }

    /**
     * Adds a title-only sub-item under the first top-level item whose action id equals menuId; if
     * none matches, the call does nothing.
     */
    public void addSubMenuItem(int menuId, int subMenuId, CharSequence title) {
        for (ActionItem ai : mActionItems) {
            if (ai.getActionId() == menuId) {
                int parentMenuId = menuId;
                ActionItem item = new ActionItem(parentMenuId, subMenuId, null, title);
                ai.getSubActionItems().add(item);
                break;
            }
        }
    }

    public void addSubMenuItem(ActionItem item) {
        if (null == item) {
            return;
        }
        // Looks up the parent through the item's own parent id, so the item must be built with
        // that id set.
        ActionItem menuItem = getActionItemById(item.getParentMenuId());
        if (null != menuItem) {
            menuItem.getSubActionItems().add(item);
        }
    }

    public void removeSubMenuItem(ActionItem item) {
        if (null == item) {
            return;
        }
        for (ActionItem ai : mActionItems) {
            if (ai.getActionId() == item.getParentMenuId()) {
                // List.remove uses ActionItem equality, so the exact instance or an equal one must
                // be passed; a missing item leaves the list unchanged.
                ai.getSubActionItems().remove(item);
                break;
            }
        }
    }

    public void addSubMenuItem(int menuId, int subMenuId, Integer iconResId, CharSequence title) {
        for (ActionItem ai : mActionItems) {
            if (ai.getActionId() == menuId) {
                int parentMenuId = menuId;
                ActionItem item = new ActionItem(parentMenuId, subMenuId, iconResId, title);
                ai.getSubActionItems().add(item);
                break;
            }
        }
    }

    /**
     * Picks one of three button styles. An action icon gives a fixed-width icon button, a text
     * icon gives a text button with that background resource, and otherwise a text-only button is
     * made. Each button is tagged with its ActionItem, added to the right-hand row and registered
     * by action id. When the item list is empty nothing is built.
     */
    public void createMenu(final ActionItem item) {
        if (mActivity == null)
            return;
        if (mActionItems.size() > 0) {
            if (item.getActionIcon() != null) {

                // A background icon asks TagView for a layered layout; the last constructor flag
                // reflects whether one exists.
                final Integer backgroundIconResId = item.getBackgroundIcon();
                final TagView tagView = new TagView(mActivity,
                        item.getStructureStyle(),
                        true,
                        backgroundIconResId != null);
                if (backgroundIconResId != null) {
                    tagView.setBackgroundIcon(mActivity.getThemeDrawable(backgroundIconResId));
                }
                tagView.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.actionbar_navi));
                if (item.getIconWidth() > 0) {
                    tagView.setTagIconSize(item.getIconWidth(), item.getIconWidth());
                }
                tagView.setTagIcon(mActivity.getThemeDrawable(item.getActionIcon()));
                // An animated icon is stopped right away so it only plays when setMenuItemBubble
                // later restarts it.
                Drawable iconDrawable = tagView.getIconView().getDrawable();
                if (iconDrawable != null && iconDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) iconDrawable).stop();
                }
                tagView.setTagText(item.getActionText());
                tagView.setFocusable(true);
                tagView.setClickable(true);
                tagView.setTag(item);
                tagView.setGravity(Gravity.CENTER);
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionItemClickListener != null) {
                            mActionItemClickListener.onActionItemClick(tagView);
                        }
                    }
                });
                // Width is the item's own width if positive, else 38 dp; for example at density
                // 2.0 dip2px gives about 76 px.
                int w = item.getWidth() > 0 ? item.getWidth() : mActivity.dip2px(RIGHT_VIEW_ICON_WIDTH - 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LayoutParams.MATCH_PARENT);
                // Despite the getter's name, this value becomes the left margin; a positive item
                // value wins over the theme default.
                params.leftMargin = item.getRightMargin() > 0 ? item.getRightMargin() : mActivity
                        .getThemeDimensionPixel(R.dimen.action_item_right_margin);
                // 样式2：下载数量显示在圆形进度气泡中
                if (item.getStructureStyle() == 2) {
                    // Style 2 mirrors the left margin on the right and gives the bubble a circular
                    // progress drawable, which setMenuItemView casts back and animates.
                    params.rightMargin = params.leftMargin;
                    tagView.setTagTextColor(mActivity.getThemeColor(R.color.action_bar_download_count));
                    tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
                    tagView.setBubbleWidth(mActivity.getDimensionPixel(R.dimen.action_download_count_width));
                    tagView.setBubbleHeight(mActivity.getDimensionPixel(R.dimen.action_download_count_width));
                    CircularProgressDownloadDrawable cpdDrawable = new CircularProgressDownloadDrawable(
                            mActivity,
                            GlobalData.screenDensity);
                    tagView.setBubbleBackground(cpdDrawable);
                    // The progress drawable starts stopped; setMenuItemView starts it only when a
                    // count arrives with anim set.
                    cpdDrawable.stop();
                } else {
                    tagView.setTagTextColor(mActivity.getThemeColor(R.color.txt_action_bar));
                    tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
                    tagView.setBubbleTextColor(mActivity.getThemeColor(R.color.navi_bubble));
                    tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mActivity.getDimensionPixel(R.dimen.actionbar_bubble_txt_size));
                    tagView.setBubbleBackground(mActivity.getThemeDrawable(R.drawable.bg_actionbar_bubble));
                    // The negative top margin from the theme offsets the bubble upward over the
                    // icon.
                    tagView.setBubbleMargin(-mActivity.getThemeDimensionPixel(R.dimen.action_bubble_top_margin),
                            mActivity.getDimensionPixel(R.dimen.tab_item_bubble_top_margin),
                            mActivity.getDimensionPixel(R.dimen.tab_item_bubble_right_margin),
                            0);
                }
                // Bubbles begin hidden in the icon branch until a count is set.
                tagView.setBubbleVisible(false);
                mOperationContainer.addView(tagView,
                        params);
                mActionItemView.put(item.getActionId(), tagView);
            } else if (item.getTextIcon() != null) {
                // The two-argument-flag constructor is used here, unlike the icon branch, with the
                // icon layout disabled.
                final TagView tagView = new TagView(mActivity, item.getStructureStyle(), false);
                tagView.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.actionbar_navi));
                tagView.setTagText(item.getActionText());
                tagView.setTagTextColor(mActivity.getThemeColor(R.color.txt_action_bar));
                tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mActivity.getDimensionPixel(R.dimen.action_menu_text_size));
                tagView.setTagTextBackgroundResource(item.getTextIcon());

                tagView.setBubbleTextColor(mActivity.getThemeColor(R.color.navi_bubble));
                tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mActivity.getDimensionPixel(R.dimen.actionbar_bubble_txt_size));
                tagView.setBubbleBackground(mActivity.getThemeDrawable(R.drawable.bg_actionbar_bubble));
                tagView.setBubbleMargin(0,
                        mActivity.getDimensionPixel(R.dimen.tab_item_bubble_top_margin),
                        mActivity.getDimensionPixel(R.dimen.tab_item_bubble_right_margin),
                        0);
                tagView.setFocusable(true);
                tagView.setTag(item);
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionItemClickListener != null) {
                            mActionItemClickListener.onActionItemClick(tagView);
                        }
                    }
                });

                // Horizontal padding comes from separate left and right dimensions, so the text
                // sits inside its background resource.
                tagView.getTagTextView().setPadding(mActivity
                        .getDimensionPixel(R.dimen.action_item_right_icon_padding_left), 0, mActivity
                        .getDimensionPixel(R.dimen.action_item_right_icon_padding_right), 0);
                tagView.setBubbleMarginTop(-mActivity
                        .getThemeDimensionPixel(R.dimen.action_bubble_top_margin));
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tagParams.gravity = Gravity.CENTER;

                mOperationContainer.addView(tagView,
                        tagParams);
                mActionItemView.put(item.getActionId(), tagView);
            } else {
                TagView tagView = new TagView(mActivity, item.getStructureStyle(), false);
                tagView.setTagText(item.getActionText());
                tagView.setBackgroundDrawable(mActivity
                        .getThemeDrawable(R.drawable.actionbar_navi));
                tagView.setTagTextColor(mActivity.getThemeColor(R.color.txt_action_bar));
                tagView.setTagTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mActivity.getDimensionPixel(R.dimen.action_menu_txt_only_size));
                tagView.setBubbleTextColor(mActivity.getThemeColor(R.color.navi_bubble));
                tagView.setBubbleTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mActivity.getDimensionPixel(R.dimen.actionbar_bubble_txt_size));
                tagView.setFocusable(true);
                tagView.setTag(item);
                // Subclasses adjust the view here, after its tag is set and before any click
                // listener is attached.
                overwriteTagView(tagView);

                // The listener is attached only if isClickable was true when this button was
                // built, so a bar made unclickable first gets text buttons that ignore taps.
                if (isClickable) {
                    final TagView view = tagView;
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActionItemClickListener != null) {
                                mActionItemClickListener.onActionItemClick(view);
                            }
                        }
                    });
                }
                int padding = mActivity
                        .getDimensionPixel(R.dimen.action_menu_txt_only_pading_lr);
                tagView.getTagTextView().setPadding(padding, 0, padding, 0);
                // Width follows the item's positive width or wraps the text; the margin uses the
                // same rule as the icon branch.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.leftMargin = item.getRightMargin() > 0 ? item.getRightMargin() : mActivity
                        .getThemeDimensionPixel(R.dimen.action_item_right_margin);
                params.gravity = Gravity.CENTER;
                mOperationContainer.addView(tagView,
                        params);
                mActionItemView.put(item.getActionId(), tagView);
            }
        }
    }

    /**
     * Ids with no registered view are ignored, so callers can toggle items that may not have been
     * added.
     */
    public void setMenuItemVisibility(int menuId, int vis) {
        if (mActionItemView.get(menuId) != null) {
            mActionItemView.get(menuId).setVisibility(vis);
        }
    }

    /**
     * False both for an unknown id and for a view that is INVISIBLE or GONE.
     */
    public boolean isMenuItemVisibility(int menuId) {
        if (mActionItemView.get(menuId) != null
                && mActionItemView.get(menuId).getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void setMenuItemEnable(int menuId, boolean enable) {
        if (mActionItemView.get(menuId) != null) {
            mActionItemView.get(menuId).setEnabled(enable);
        }
    }

    /**
     * @param anim
     *            :是否有动画效果，true表示有动画，false表示无动画
     */
    public void setMenuItemView(int menuId, int downloadCount, boolean anim) {
        // A positive count shows the number as tag text, hides the icon and shows the bubble. Zero
        // or a negative value clears the text, restores a pause or download icon, stops the bubble
        // drawable and hides the bubble. With anim set, any pending stop task is cancelled, the
        // bubble drawable restarts, and a new stop task runs 3200 ms later. Without anim, the
        // bubble background must be the circular progress drawable from style 2, since it is cast
        // and set to 360 degrees for a full ring.
        TagView tagView = mActionItemView.get(menuId);
        if (tagView != null) {
            if (downloadCount > 0) {
                tagView.setTagText(String.valueOf(downloadCount));
                getDownloadTagIconChange(tagView, downloadCount);
                if (anim) {
                    // Cancelling the previous task keeps an earlier stop from cutting the
                    // restarted animation short when counts arrive in quick succession.
                    mActivity.removeCallback(animRunnable);
                    TextView bubble = tagView.getBubbleView();
                    if (bubble != null) {
                        Drawable drawable = bubble.getBackground();
                        if (drawable != null && drawable instanceof Animatable) {
                            Animatable animDrawable = ((Animatable) drawable);
                            animDrawable.stop();
                            animDrawable.start();

                            // Only this newest task is remembered, so the next call can cancel it.
                            animRunnable = new PauseAnimRunnable((Animatable) animDrawable, tagView);
                            mActivity.postDelayed(animRunnable,
                                    3200);
                        }
                    }
                    tagView.setBubbleVisible(true);
                } else {
                    ((CircularProgressDownloadDrawable) tagView.getBubbleView().getBackground())
                            .setCurrentSweepAngle(360f);
                    ((CircularProgressDownloadDrawable) tagView.getBubbleView().getBackground())
                            .setCurrentGlobalAngle(360f);
                    tagView.setBubbleVisible(true);
                }
            } else {
                // getDownloadTagIconChange runs after the text is cleared and picks the pause icon
                // only when isAllDownloadPaused holds.
                tagView.setTagText("");
                getDownloadTagIconChange(tagView, downloadCount);

                TextView bubble = tagView.getBubbleView();
                if (bubble != null) {
                    Drawable drawable = bubble.getBackground();
                    if (drawable != null && drawable instanceof Animatable) {
                        Animatable animDrawable = ((Animatable) drawable);
                        animDrawable.stop();
                    }
                }
                tagView.setBubbleVisible(false);
            }
        }

    }

    /**
     * A positive count hides the icon because the number replaces it; otherwise the icon is shown
     * as pause or download depending on the current download states.
     */
    public void getDownloadTagIconChange(TagView view, int downloadCount) {
        if (downloadCount > 0) {
            view.setTagIconVisible(false);
        } else {
            if (isAllDownloadPaused()) {
                view.setTagIcon(mActivity.getThemeDrawable(R.drawable.ic_ab_pause_normal));
            } else {
                view.setTagIcon(mActivity.getThemeDrawable(R.drawable.ic_download));
            }
        }
    }

    /**
     * 所有下载任务是否都暂停
     */
    public boolean isAllDownloadPaused() {
        // Returns true only when the list is non-empty and every entry has file type 1, 3 or 6
        // with download state 3 or 4. The first entry that fails returns false at once, and an
        // empty list returns false.
        List<DownloadInfo> dl = DownloadManager.getInstance(this.getContext()).getAllDownloadingInfos();
        boolean paused = false;
        if (dl.size() > 0) {
            for (DownloadInfo d : dl) {
                if ((d.getFileType() == 1
                        || d.getFileType() == 3
                        || d.getFileType() == 6)
                        && (d.getDownloadState() == 4
                        || d.getDownloadState() == 3)) {
                    paused = true;
                } else {
                    return false;
                }
            }
            return paused;
        }
        return paused;
    }

    /**
     * 显示气泡数字，anim为true时重新播放图标动画
     */
    public void setMenuItemBubble(int menuId, int bubbleText, boolean anim) {
        TagView tagView = mActionItemView.get(menuId);
        if (tagView != null) {
            // Zero or a negative count hides the bubble and leaves the icon animation as it is.
            if (bubbleText > 0) {
                tagView.setBubbleVisible(true);
                tagView.setBubbleText(String.valueOf(bubbleText));
                if (anim) {
                    ImageView view = tagView.getIconView();
                    if (view != null) {
                        Drawable drawable = view.getDrawable();
                        // Stopping before starting makes an AnimationDrawable play again from its
                        // first frame; start alone has no effect while it is already running.
                        if (drawable != null && drawable instanceof AnimationDrawable) {
                            AnimationDrawable animDrawable = ((AnimationDrawable) drawable);
                            animDrawable.stop();
                            animDrawable.start();
                        }
                    }
                }
            } else {
                tagView.setBubbleVisible(false);
            }
        }
    }

    /**
     * Equivalent to a plain map lookup: returns null for any id without a registered view.
     */
    public TagView getMenuItemTagView(int menuId) {
        if (mActionItemView.get(menuId) != null) {
            return mActionItemView.get(menuId);
        }
        return null;
    }

    /**
     * For a TagView, gives the left x at which a view of that width would sit flush against the
     * row's inner right edge, in this bar's coordinates; for example right 1080, width 100 and
     * right padding 16 give 964. Any other view gets the row's left edge. It needs a completed
     * layout, since getRight and getWidth are zero before then.
     */
    public int getViewLocation(View view) {
        if (view instanceof TagView) {
            int temp = mOperationContainer.getRight() - view.getWidth()
                    - mOperationContainer.getPaddingRight();
            return temp;
        } else {
            return mOperationContainer.getLeft();
        }
    }

    // which means the resident icon count.
    public int getResidentCount() {
        return mResidentCount;
    }

    /**
     * True when more than one top-level item has been added, counting text-only items as well.
     */
    private boolean hasCollapsedItems() {
        return mActionItems.size() > 1;
    }

    public void triggerActionMenu() {
        if (!hasCollapsedItems()) {
            return;
        }
    }

    /**
     * Posted by setMenuItemView to stop the bubble animation after a delay; a null animatable is
     * skipped.
     */
    class PauseAnimRunnable implements Runnable {
        private Animatable animatable;
        private TagView tagView;

        public PauseAnimRunnable(Animatable animatable, TagView tagView) {
            this.animatable = animatable;
            this.tagView = tagView;
        }

        @Override
        public void run() {
            if (animatable != null) {
                animatable.stop();
            }
        }
    }

    /**
     * Same lookup as getMenuItemTagView, typed as a plain View.
     */
    public View getMenuItemView(int menuId) {
        return mActionItemView.get(menuId);
    }

    /**
     * Hook for subclasses to adjust a text-only {@link TagView} before its click listener is set.
     */
    protected void overwriteTagView(TagView tagView) {
    }

    /**
     * Empty here; subclasses may override this to react when their owner finishes.
     */
    public void onFinished() {
    }

    public void setTitleVisibility(int visi) {
    }

    /**
     * Receives the clicked TagView; its tag holds the ActionItem, so handlers read the action id
     * from there.
     */
    public interface OnActionItemClickListener {
        public void onActionItemClick(View view);
    }
}
