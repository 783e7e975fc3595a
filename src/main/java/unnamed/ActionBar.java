/*
 * Builds a title bar as a RelativeLayout: the constructor calls setupViews, which asks subclasses
 * for left, centre and extra views and a right container, then lays them out, optionally under a
 * status-bar strip. Each action item added later is kept in actionItems and gets a TabBadgeView in
 * the right container, recorded in itemViews by item id, and the id-based setters and getters look
 * views up there. setItemBadge turns a count into the item's text, bubble and download icon, and
 * can play a timed bubble animation that StopAnimationTask ends. Clicks on item views go to one
 * OnActionItemClickListener, read at click time.
 */
package unnamed;

import com.priravan.market.ui.widget.ActionItem;
import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.priravan.market.control.DownloadManager;

public abstract class ActionBar extends RelativeLayout {
    private List<ActionItem> actionItems;
    /**
     * Number of added items that have an icon or an extra icon; text-only items are not counted.
     */
    private int residentCount;
    protected MarketBaseActivity activity;
    /**
     * Item views keyed by item id; adding a second item with the same id replaces the earlier
     * entry here, though both views stay in rightLayout.
     */
    private Map<Integer, TabBadgeView> itemViews = null;
    /**
     * Container for item views, set by the default createRightLayout; addItemView and
     * getLeftMargin use this field, not whatever view createRightLayout returned.
     */
    private LinearLayout rightLayout;
    private View centerView;
    private OnActionItemClickListener onActionItemClickListener;
    /**
     * The pending stop for the last popped bubble, kept so that a new pop can cancel it first.
     */
    private StopAnimationTask animationTask;
    /**
     * Read only when a plain text item view is built, so items added before a change keep the
     * listener state they got.
     */
    private boolean clickable = true;
    private boolean supportSearchAnim;
   
    public static interface OnActionItemClickListener{
    	void onActionItemClick(View item);
    }

    /**
     * setupViews runs inside this constructor, so subclass overrides of createLeftView,
     * createCenterView, createRightLayout and createExtraView run before the subclass's own field
     * initializers and constructor body.
     */
    @SuppressLint("UseSparseArrays")
	public ActionBar(MarketBaseActivity context){
        super(context);
        activity = context;
        itemViews = new HashMap<Integer, TabBadgeView>();
        setupViews();
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener){
    	this.onActionItemClickListener = onActionItemClickListener;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isSupportSearchAnim() {
        return supportSearchAnim;
    }

    public void setSupportSearchAnim(boolean supportSearchAnim) {
        this.supportSearchAnim = supportSearchAnim;
    }

    /**
     * Ids 1 to 4 and 8 are set by hand so the RelativeLayout rules can refer to the left (1),
     * centre (2), right (3) and status-strip (4) views; the order of addView calls sets drawing
     * order, with the extra view behind the bar's other parts.
     */
    private void setupViews(){
        actionItems = new ArrayList<ActionItem>();
        setBackgroundColor(activity.loadColor(R.color.title_bg));
        boolean hasStatusBarInset = activity.hasStatusBarInset();
        View leftLayout = createLeftView();
        // A missing left, right or extra view is replaced by an empty View so the id-based rules
        // still have an anchor.
        if(leftLayout == null){
            leftLayout = new View(activity);
        }
        leftLayout.setId(1);
        centerView = createCenterView();
        if(centerView != null){
            centerView.setId(2);
        }
        View rightLayout = createRightLayout();
        if(rightLayout == null){
            rightLayout = new View(activity);
        }
        rightLayout.setId(3);
        View extraView = createExtraView();
        if(extraView == null){
            extraView = new View(activity);
        }
        // The status-bar strip is added first, full width at the status bar height; every later
        // view except the divider is placed BELOW it.
        if(hasStatusBarInset){
            View stateBarView = new View(activity);
            stateBarView.setId(4);
            LayoutParams statusBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, activity.getStatusBarHeight());
            statusBarParams.addRule(ALIGN_PARENT_TOP);
            this.addView(stateBarView, statusBarParams);
        }
        // The extra view fills the whole bar below the strip and is drawn under the views added
        // after it.
        LayoutParams extraViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if(hasStatusBarInset){
            extraViewParams.addRule(BELOW, 4);
        }
        this.addView(extraView, extraViewParams);
        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if(hasStatusBarInset){
            rightLayoutParams.addRule(BELOW, 4);
        }
        this.addView(rightLayout, rightLayoutParams);
        LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if(hasStatusBarInset){
            leftLayoutParams.addRule(BELOW, 4);
        }
        // Without a centre view, the left view stretches from the left edge up to the right view
        // instead of only wrapping its content.
        if (centerView == null) {
            leftLayoutParams.addRule(LEFT_OF, 3);
        }
        this.addView(leftLayout, leftLayoutParams);
        if (this.centerView != null) {
            // The centre view is held between the left and right views through their ids.
            LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            centerLayoutParams.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
            centerLayoutParams.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
            if(hasStatusBarInset){
                centerLayoutParams.addRule(BELOW, 4);
            }
            addView(centerView, centerLayoutParams);
        }
        // A one-pixel divider along the bottom edge, added last so it draws over the other
        // children.
        View divider = new View(activity);
        divider.setBackgroundDrawable(activity.loadDrawable(R.drawable.line_divider));
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        divider.setId(8);
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(divider, dividerLayoutParams);
    }

    /**
     * Default right container: a centred LinearLayout that is also stored in the rightLayout
     * field.
     */
    public View createRightLayout(){
        rightLayout = new LinearLayout(activity);
        rightLayout.setGravity(Gravity.CENTER);
        return rightLayout;
    }

    public abstract View createLeftView();

    /**
     * Hook called only for plain text items, after the view is styled and before its click
     * listener and layout params are set.
     */
    protected void onItemViewAdded(TabBadgeView itemView){}

    public abstract View createCenterView();

    /**
     * Returning null makes setupViews add an empty placeholder view.
     */
    public View createExtraView(){return  null;}

    public View getCenterView(){
        return centerView;
    }

    public View getRightView(){
        return rightLayout;
    }

    /**
     * Linear search of top-level items only; returns the first with a matching id, or null.
     * Children added with addSubItem are not searched.
     */
    public ActionItem getActionItem(int id){
        for(ActionItem item : getActionItems()){
            if(item.getItemId() == id){
                return item;
            }
        }
        return null;
    }

    public void addActionItem(int id, Integer iconRes, CharSequence title){
        addActionItem(new ActionItem(id, id, iconRes, title));
    }

    /**
     * The item is appended before addItemView runs, which relies on actionItems being non-empty.
     */
    public void addActionItem(ActionItem actionItem){
        actionItems.add(actionItem);
        if(actionItem.getIconRes() != null || actionItem.getExtraIcon() != null){
            residentCount ++;
        }
        addItemView(actionItem);
    }

    /**
     * Adds a child to the first top-level item whose id is itemId, with the parent's id as the
     * child's first argument; if no item matches, nothing is added.
     */
    public void addSubItem(int itemId, int id, CharSequence title){
        for(ActionItem actionItem : actionItems){
            if(actionItem.getItemId() == itemId){
                actionItem.getChildren().add(new ActionItem(itemId, id, null, title));
                break;
            }
        }
    }

    /**
     * The parent is found by comparing the child's getType with top-level item ids; null input or
     * no matching parent leaves everything unchanged.
     */
    public void addSubItemToParent(ActionItem actionItem){
        if(actionItem == null){
            return;
        }
        ActionItem item = getActionItem(actionItem.getType());
        if(item != null){
            item.getChildren().add(actionItem);
        }
    }

    /**
     * Same as the title-only overload, with an icon resource for the child.
     */
    public void addSubItem(int itemId, int id, Integer iconRes, CharSequence title){
        for(ActionItem actionItem : actionItems){
            if(actionItem.getItemId() == itemId){
                actionItem.getChildren().add(new ActionItem(itemId, id, iconRes, title));
                break;
            }
        }
    }

    /**
     * Builds one of three kinds of view: an icon item when getIconRes is set, a text on a
     * background when only getExtraIcon is set, or a plain text item otherwise; each is appended
     * to rightLayout and recorded under its item id. Does nothing when no activity is set or
     * actionItems is empty.
     */
    public void addItemView(final ActionItem actionItem){
        if(activity == null){
            return;
        }
        if(actionItems.size() <= 0){
            return;
        }
        if (actionItem.getIconRes() != null) {
            // A non-null badge resource makes the view show a background icon behind the badge.
            final Integer badgeRes = actionItem.getBadge();
            final TabBadgeView badge = new TabBadgeView(activity, actionItem.getFlags(), true, badgeRes != null);
            if (badgeRes != null) {
                badge.setBackgroundIcon(activity.getThemeDrawable(badgeRes));
            }
            badge.setBackgroundDrawable(activity.loadDrawable(R.drawable.title_selector));
            // A positive getOffset gives the icon's width and height; otherwise TabBadgeView's own
            // icon size applies.
            if(actionItem.getOffset() > 0){
                badge.setTagIconSize(actionItem.getOffset(), actionItem.getOffset());
            }

            badge.setTagIcon(activity.getThemeDrawable(actionItem.getIconRes()));
            // A frame-animated icon is stopped so it starts out still.
            Drawable drawable = badge.getIconView().getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).stop();
            }
            badge.setTagText(actionItem.getTitle());
            badge.setFocusable(true);
            badge.setClickable(true);
            badge.setTag(actionItem);
            badge.setGravity(Gravity.CENTER);
         	badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onActionItemClickListener != null){
                        onActionItemClickListener.onActionItemClick(badge);
                    }
                }
            });
            // Width comes from getPosition when positive, else 38 dp; the left margin from
            // getIndex when positive, else the titlebar_item_margin_left dimension.
            LinearLayout.LayoutParams iconParams =
                    new LinearLayout.LayoutParams(actionItem.getPosition() > 0 ? actionItem.getPosition(): activity.dpToPx(38.0F), LayoutParams.MATCH_PARENT);
            iconParams.leftMargin = actionItem.getIndex() > 0 ? actionItem.getIndex() : activity.getDimensionPixel(R.dimen.titlebar_item_margin_left);
            // Flag 2 gives a round bubble drawn by BubbleBackground, with stroke width
            // AppSessionState.density, which setItemBadge can animate; other icon items get the
            // static bubble_bg drawable and fixed bubble margins.
            if(actionItem.getFlags() == 2){
                iconParams.rightMargin = iconParams.leftMargin;
                badge.setTagTextColor(activity.loadColor(R.color.badge_view_text));
                badge.setTagTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (float)activity.getDimension(R.dimen.badge_tag_text_size));
                badge.setBubbleWidth(activity.getDimensionPixel(R.dimen.titlebar_randomseat_text_size));
                badge.setBubbleHeight(activity.getDimensionPixel(R.dimen.titlebar_randomseat_text_size));
                BubbleBackground background = new BubbleBackground(activity, AppSessionState.density);
                badge.setBubbleBackground(background);
                background.stop();
            }else{
                badge.setTagTextColor(activity.loadColor(R.color.titlebar_text_color));
                badge.setTagTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (float)activity.getDimension(R.dimen.badge_tag_text_size));
                badge.setBubbleTextColor(activity.loadColor(R.color.red));
                badge.setBubbleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.titlebar_item_bubble_textsize));
                badge.setBubbleBackground(activity.getThemeDrawable(R.drawable.bubble_bg));
                badge.setBubbleMargins(-activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginTop), activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginRigth),
                        activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginBottom), 0);
            }
            // The bubble starts hidden; setItemBadge shows it.
            badge.setBubbleVisible(false);
            rightLayout.addView(badge, iconParams);
            itemViews.put(actionItem.getItemId(), badge);
        }else if(actionItem.getExtraIcon() != null){
            // Extra-icon items use getExtraIcon as the text background and a larger text size;
            // they wrap their content, centred, and take no width or margin from the item.
            final TabBadgeView badge = new TabBadgeView(activity, actionItem.getFlags(), false);
            badge.setBackgroundDrawable(activity.loadDrawable(R.drawable.title_selector));
            badge.setTagText(actionItem.getTitle());
            badge.setTagTextColor(activity.loadColor(R.color.titlebar_text_color));
            badge.setTagTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (float)activity.getDimension(R.dimen.titlebar_item_textsize_big));
            badge.setTagTextBackgroundResource(actionItem.getExtraIcon());
            badge.setBubbleTextColor(activity.loadColor(R.color.red));
            badge.setBubbleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.titlebar_item_bubble_textsize));
            badge.setBubbleBackground(activity.getThemeDrawable(R.drawable.bubble_bg));
            badge.setBubbleMargins(0, activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginRigth),
                    activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginBottom), 0);
            badge.setFocusable(true);
            badge.setTag(actionItem);
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onActionItemClickListener != null){
                        onActionItemClickListener.onActionItemClick(badge);
                    }
                }
            });
            badge.getTagTextView().setPadding(activity.getDimensionPixel(R.dimen.titlebar_item_big_padding_left), 0, activity.getDimensionPixel(R.dimen.titlebar_item_big_padding_right), 0);
            badge.setBubbleMarginTop(-activity.getDimensionPixel(R.dimen.titlebar_item_bubble_marginTop));
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemParams.gravity = Gravity.CENTER;
            rightLayout.addView(badge, itemParams);
            itemViews.put(actionItem.getItemId(), badge);
        }else{
            // Plain text items are the only kind whose click listener depends on the clickable
            // flag and that pass through onItemViewAdded.
            final TabBadgeView itemView = new TabBadgeView(activity, actionItem.getFlags(), false);
            itemView.setTagText(actionItem.getTitle());
            itemView.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.title_selector));
            itemView.setTagTextColor(activity.loadColor(R.color.titlebar_text_color));
            itemView.setTagTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (float)activity.getDimension(R.dimen.titlebar_item_textsize));
            itemView.setBubbleTextColor(activity.loadColor(R.color.red));
            itemView.setBubbleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.titlebar_item_bubble_textsize));
            itemView.setFocusable(true);
            itemView.setTag(actionItem);
            onItemViewAdded(itemView);
            if(clickable){
            	itemView.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			if(onActionItemClickListener != null){
            				onActionItemClickListener.onActionItemClick(itemView);
            			}
            		}
            	});
            }

            int padding = activity.getDimensionPixel(R.dimen.titlebar_item_padding_lr);
            itemView.getTagTextView().setPadding(padding, 0, padding, 0);
            // Width wraps the text unless getPosition gives a positive pixel width.
            int width = LayoutParams.WRAP_CONTENT;
            if(actionItem.getPosition() > 0){
                width = actionItem.getPosition();
            }
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            itemParams.leftMargin = actionItem.getIndex() > 0 ? actionItem.getIndex() : activity.getDimensionPixel(R.dimen.titlebar_item_margin_left);
            itemParams.gravity = Gravity.CENTER;
            rightLayout.addView(itemView, itemParams);
            itemViews.put(actionItem.getItemId(), itemView);
        }
    }

    /**
     * Ids with no view are ignored, here and in setItemEnabled.
     */
    public void setItemVisibility(int id, int visibility){
        if(itemViews.get(id) != null){
            itemViews.get(id).setVisibility(visibility);
        }
    }

    /**
     * Returns false for unknown ids as well as for views that are invisible or gone.
     */
    public boolean isItemVisible(int id){
        if(itemViews.get(id) != null){
            return itemViews.get(id).getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void setItemEnabled(int id, boolean enabled){
        if(itemViews.get(id) != null){
            itemViews.get(id).setEnabled(enabled);
        }
    }

    public void setTitleVisibility(int id){}

    /**
     * A positive count puts the number in the item's text and hides its icon; zero or a negative
     * count clears the text, shows a download icon, stops any bubble animation and hides the
     * bubble. Ids with no view are ignored.
     */
    public void setItemBadge(int itemId, int count, boolean popEffect){
        TabBadgeView itemView = itemViews.get(itemId);
        if(itemView == null){
            return;
        }
        if(count > 0){
            itemView.setTagText(String.valueOf(count));
            updateItemIcon(itemView, count);
            // The previous delayed stop is removed first so it cannot cut the new animation short;
            // stop before start is needed because BubbleBackground.start does nothing while it
            // still counts as running.
            if(popEffect){
                activity.removeCallback(animationTask);
                TextView bubbleView = itemView.getBubbleView();
                if(bubbleView != null){
                    Drawable drawable = bubbleView.getBackground();
                    if(drawable != null && drawable instanceof Animatable){
                        Animatable animatable = (Animatable)drawable;
                        animatable.stop();
                        animatable.start();
                        // stop the bubble animation again after a short while
                        animationTask = new StopAnimationTask(animatable, itemView);
                        // For a BubbleBackground, whose animators finish by 3000 ms, the stop
                        // comes after the ring has closed.
                        activity.postDelayed(animationTask, 3200L);
                    }
                }
                itemView.setBubbleVisible(true);
            }else{
                ((BubbleBackground)itemView.getBubbleView().getBackground()).setStartAngle(360);
                ((BubbleBackground)itemView.getBubbleView().getBackground()).setSweepAngle(360);
                // Without popEffect the casts above expect the bubble background to be a
                // BubbleBackground, as made for flag 2 items, and set both angles to 360 so the
                // full ring shows at once.
                itemView.setBubbleVisible(true);
            }
            return;
        }
        itemView.setTagText("");
        updateItemIcon(itemView, count);
        TextView bubbleView = itemView.getBubbleView();
        if(bubbleView != null){
            Drawable drawable = bubbleView.getBackground();
            if(drawable != null && drawable instanceof Animatable){
                ((Animatable)drawable).stop();
            }
        }
        itemView.setBubbleVisible(false);
    }

    /**
     * For a positive count the icon is hidden and left unchanged; otherwise hasActiveDownloads
     * picks the downloading or the plain download icon.
     */
    public void updateItemIcon(TabBadgeView itemView, int count){
        if(count > 0){
            itemView.setTagIconVisible(false);
            return;
        }
        if(hasActiveDownloads()){
            itemView.setTagIcon(activity.getThemeDrawable(R.drawable.icon_downloading));
        }else{
            itemView.setTagIcon(activity.getThemeDrawable(R.drawable.icon_download));
        }
    }

    // true only when there are downloads and every one of them is in one of the listed states
    public boolean hasActiveDownloads(){
        // Example: an empty list gives false; items in modes 1 and 3 with states 4 and 3 give
        // true; adding one item in mode 2 gives false, since the loop returns on the first item
        // that fails the test.
        List<DownloadInfo> downloads = DownloadManager.getInstance(getContext()).getAllDownloadingInfos();
        boolean hasTask = false;
        if(downloads.size() > 0){
            for(DownloadInfo downloadInfo : downloads){
                if((downloadInfo.getDownloadMode() == 1
                        || downloadInfo.getDownloadMode() == 3
                        || downloadInfo.getDownloadMode() == 6)
                        && (downloadInfo.getDownloadState() == 4
                        || downloadInfo.getDownloadState() == 3)) {
                }else{
                    return hasTask;
                }
            }
            hasTask = true;
            return hasTask;
        }
        return hasTask;
    }

    /**
     * getItem, findActionView and getItemAsView all return this same map entry, null for unknown
     * ids.
     */
    public TabBadgeView getItemView(int itemId){
        if(itemViews.get(itemId) != null){
            return itemViews.get(itemId);
        }
        return null;
    }

    public TabBadgeView getItem(int itemId){
        return getItemView(itemId);
    }

    public TabBadgeView findActionView(int itemId){
        return getItemView(itemId);
    }

    public int getResidentCount(){
        return residentCount;
    }

    private boolean hasMultipleItems(){
        return actionItems.size() > 1;
    }

    public void onItemsChanged(){
        if(!hasMultipleItems()){
            return ;
        }
    }

    public View getItemAsView(int id){
        return itemViews.get(id);
    }

    /**
     * Left edge of the item's view within the bar, in pixels; the right layout's left edge when
     * the id has no view.
     */
    public int getLeftMargin(int id){
        // Example: with rightLayout starting at x 600 and the item at x 40 inside it, the result
        // is 640; before layout both lefts are 0.
        View itemView = itemViews.get(id);
        if(itemView == null){
            return rightLayout.getLeft();
        }
        return rightLayout.getLeft() + itemView.getLeft();
    }
    
    /**
     * Posted through the activity by setItemBadge; it stops only the Animatable it was given and
     * leaves the bubble's visibility alone.
     */
    class StopAnimationTask implements Runnable{
    	private TabBadgeView bubbleItem;
    	private Animatable animatable;
    	
    	public StopAnimationTask(Animatable animatable, TabBadgeView bubbleItem){
    		this.animatable = animatable;
    		this.bubbleItem = bubbleItem;
    	}
    	
        @Override
        public void run() {
            if(animatable != null){
                animatable.stop();
            }
        }
    }



    /**
     * Only stored and returned here; setCloseListener replaces it.
     */
    private BackListener backListener;

    /** The older screens' back: told when the bar's back arrow is pressed. */
    public void setBackListener(BackListener listener) {
        backListener = listener;
    }

    public BackListener getBackListener() {
        return backListener;
    }

    /** Shows the title in the bar's centre when that is a text. */
    public void setTitle(CharSequence title) {
        if (centerView instanceof TextView) {
            ((TextView) centerView).setText(title);
        }
    }

    /** The older screens' back: the arrow asks the screen to close. */
    public void setCloseListener(final TaskListener listener) {
        // Replaces any listener set with setBackListener; the given listener must be non-null when
        // onBack runs.
        setBackListener(new BackListener() {
            @Override
            public void onBack() {
                listener.onClose();
            }
        });
    }
}
