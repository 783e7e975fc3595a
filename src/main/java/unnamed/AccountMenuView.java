/*
 * Builds a row of up to three tappable menu cells, each showing a label above a count, and keeps
 * their values current. buildItems makes one MenuItemView from each of the first three list
 * entries, places them left, center and right, and stores each in itemViews under its ItemType
 * code. setData and updateCount later find cells by that code to change the shown value. The view
 * also listens to AppPrefs, so a change to the follow-message flag shows or hides the red dot on
 * the FOLLOW cell. buildItems must run before any value can be shown, and unregister drops the
 * preference listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class AccountMenuView extends LinearLayout implements AppPrefs.PrefChangeListener {
    
    private MarketBaseActivity activity;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Maps an ItemType code to the cell built for it. It holds only cells from the latest
     * buildItems call, because reload replaces it with a fresh map.
     */
    private SparseArray<MenuItemView> itemViews;
    private OnItemClickListener clickListener;
    
    public AccountMenuView(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        itemViews = new SparseArray<MenuItemView>();
    }
    
    
    public void setData(List<AccountItem> data) {
        // Returns with no change when data is null or empty, or when no cells are built yet, so
        // calling this before buildItems does nothing.
        if (null == data || data.size() <= 0 || null == itemViews
                || itemViews.size() <= 0) {
            return;
        }
        // Items with no built cell are skipped. A negative count shows the theme string
        // R.string.landscape instead of a number: count 7 shows "7", count -1 shows that string.
        for (AccountItem item : data) {
            int code = item.getType().getCode();
            
            MenuItemView itemView = itemViews.get(code);
            if (itemView != null) {
                if (item.getCount() < 0) {
                    itemView.setValue(activity.getThemeString(R.string.landscape));
                } else {
                    itemView.setValue("" + item.getCount());
                }
            }
        }
    }
    
    /**
     * Looks the view up by its type code; types with no built view are skipped.
     */
    public void updateCount(ItemType infoType, long count) {
        if (itemViews != null) {
            MenuItemView itemView = itemViews.get(infoType.getCode());
            if (itemView != null) {
                // Counts of 0 or more go through setValue's length rule, so a count of 12345 is
                // shown as "9999+".
                if (count < 0) {
                    itemView.setValue(activity
                            .getThemeString(R.string.landscape));
                } else {
                    itemView.setValue("" + count);
                }
            }
        }
    }
    
    public void setOnAccountItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
    
    /**
     * Reads exactly indexes 0 to 2, so items must hold at least three entries or items.get throws
     * IndexOutOfBoundsException. A null entry leaves its slot empty. Each call adds another layout
     * to this view and registers the listener again; reload clears the old views first.
     */
    @SuppressLint("NewApi")
    public void buildItems(final List<AccountItem> items) {
        
        RelativeLayout layout = new RelativeLayout(activity);
        
        RelativeLayout buttonLayout = new RelativeLayout(activity);
        
        final MenuItemView[] itemViewArr = new MenuItemView[3];
        for (int i = 0; i < 3; i++) {
            final AccountItem item = items.get(i);
            
            if (item != null) {
                itemViewArr[i] = new MenuItemView(activity, item);
                // The handler reads clickListener at tap time, so a listener set after buildItems
                // still receives taps, and it passes the item captured for this cell.
                itemViewArr[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(item);
                        }
                    }
                });
                
                itemViewArr[i].setBackgroundDrawable(activity
                        .getThemeDrawable(R.drawable.item_bg_selector));
                
                itemViewArr[i].setData(item);
                // If two items share a type code, only the later cell stays in itemViews, so
                // updates reach only that one.
                itemViews.put(item.getType().getCode(), itemViewArr[i]);
            }
        }
        
        // three items: left, center and right
        layoutParams = new RelativeLayout.LayoutParams(
                activity.dpToPx(52.0F),
                activity.dpToPx(52.0F));
        // Left cell: a 52dp square, 32dp in from the left edge and vertically centered.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = activity.dpToPx(32.0F);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (itemViewArr[0] != null) {
            buttonLayout.addView(itemViewArr[0], layoutParams);
        }
        
        layoutParams = new RelativeLayout.LayoutParams(
                activity.dpToPx(52.0F),
                activity.dpToPx(52.0F));
        // The center cell is centered both ways in buttonLayout.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (itemViewArr[1] != null) {
            buttonLayout.addView(itemViewArr[1], layoutParams);
        }
        
        layoutParams = new RelativeLayout.LayoutParams(
                activity.dpToPx(52.0F),
                activity.dpToPx(52.0F));
        // Unlike the other two cells, no CENTER_VERTICAL rule is added here, so this cell is
        // placed against the top of buttonLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = activity.dpToPx(32.0F);
        if (itemViewArr[2] != null) {
            buttonLayout.addView(itemViewArr[2], layoutParams);
        }
        
        // Sets the dot from the stored flag by position (the third cell), while onPrefChanged
        // finds the cell by the FOLLOW type code instead.
        if (itemViewArr[2] != null && AppSettings2.getInstance(activity).isFollowMsgNew()) {
            itemViewArr[2].setMenuRedDotVisible(View.VISIBLE);
        } else if (itemViewArr[2] != null) {
            itemViewArr[2].setMenuRedDotVisible(View.INVISIBLE);
        }
        
        // Subscribes this view to preference changes. Each buildItems call, including the one
        // inside reload, adds this listener again, and unregister removes it.
        AppPrefs.getInstance(activity).addListener(this);
        
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(buttonLayout, layoutParams);
        
        addView(layout);
    }
    
    /**
     * The map is replaced before the views are rebuilt, so setData, updateCount and onPrefChanged
     * can no longer reach cells from the previous build.
     */
    public void reload(List<AccountItem> items) {
        itemViews = new SparseArray<MenuItemView>();
        removeAllViews();
        buildItems(items);
    }
    
    public void unregister() {
        AppPrefs.getInstance(activity).removeListener(this);
    }
    
    @Override
    public void onPrefChanged(String key, Object oldVal, final Object newVal) {
        // Only the follow-message key is handled. Unboxing newVal throws NullPointerException if
        // it is null, and the cast throws ClassCastException if it is not a Boolean.
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            final boolean isNew = (Boolean) newVal;
            // itemViews is read when the posted Runnable runs, not when the change arrives, so a
            // reload in between is taken into account.
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when no FOLLOW view is built in itemViews.
                    MenuItemView followView = itemViews.get(ItemType.FOLLOW.getCode());
                    if (followView == null) {
                        return;
                    }
                    if (isNew) {
                        followView
                                .setMenuRedDotVisible(VISIBLE);
                    } else {
                        followView
                                .setMenuRedDotVisible(INVISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * A cell that centers a vertical label-over-value stack and pins a red dot image to its
     * top-right corner. The dot starts hidden.
     */
    public class MenuItemView extends RelativeLayout {
        private ImageView redDotView;
        private RelativeLayout.LayoutParams valueParams;
        private LinearLayout contentLayout;
        
        private AccountItem item;
        
        private LinearLayout.LayoutParams labelParams;
        private TextView labelView, valueView;
        private int normalTextSize, smallTextSize;
        
        public MenuItemView(MarketBaseActivity activity, AccountItem item) {
            super(activity);
            // Writes the given activity into the outer view's field, replacing the one the
            // AccountMenuView constructor stored.
            AccountMenuView.this.activity = activity;
            this.item = item;
            
            // Both sizes are cached so setValue can switch between them by value length.
            normalTextSize = AccountMenuView.this.activity
                    .getThemeDimenPixelSize(R.dimen.account_textSize_normal);
            smallTextSize = AccountMenuView.this.activity
                    .getThemeDimenPixelSize(R.dimen.account_textSize_small);
            
            initViews();
        }
        
        public ItemType getInfoType() {
            return item.getType();
        }
        
        public void setMenuRedDotVisible(int visibility) {
            redDotView.setVisibility(visibility);
        }
        
        private void initViews() {
            setBackgroundColor(Color.TRANSPARENT);
            
            int padding = AccountMenuView.this.activity.dpToPx(1);
            
            contentLayout = new LinearLayout(AccountMenuView.this.activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            
            // LabelView
            labelView = new TextView(AccountMenuView.this.activity);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    AccountMenuView.this.activity
                            .getThemeDimenPixelSize(R.dimen.account_textSize_small));
            labelView.setTextColor(AccountMenuView.this.activity
                    .getThemeColor(R.color.collect_text_color));
            labelView.setPadding(padding, padding, padding, padding);
            labelParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayout.addView(labelView, labelParams);
            
            // ValueView
            valueView = new TextView(AccountMenuView.this.activity);
            valueView.setGravity(Gravity.CENTER);
            // The value starts at the big text size; the first setValue call replaces it with the
            // normal or small size.
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    AccountMenuView.this.activity
                            .getThemeDimenPixelSize(R.dimen.account_textSize_big));
            valueView.setTextColor(AccountMenuView.this.activity
                    .getThemeColor(R.color.collect_text_color));
            labelParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayout.addView(valueView, labelParams);
            
            valueParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(contentLayout, valueParams);
            
            redDotView = new ImageView(AccountMenuView.this.activity);
            redDotView.setPadding(padding, padding, padding, padding);
            redDotView.setImageResource(R.drawable.usercenter_title_redpoint_ic);
            valueParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            redDotView.setVisibility(View.INVISIBLE);
            addView(redDotView, valueParams);
        }
        
        public void setLableName(CharSequence val) {
            if (labelView != null) {
                labelView.setText(val);
            }
        }
        
        /**
         * Trims the value, then picks the size by length: up to 3 characters use the normal size
         * ("42", "999"), exactly 4 use the small size as is ("1234"), and more than 4 use the
         * small size shown as "9999+" ("12345"). A null val throws NullPointerException at
         * toString.
         */
        public void setValue(CharSequence val) {
            if (valueView != null) {
                String srcVal = val.toString().trim();
                int srcLen = srcVal.length();
                
                if (srcLen <= 2) {
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            normalTextSize);
                    valueView.setText(srcVal);
                } else if (srcLen <= 3) {
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            normalTextSize);
                    valueView.setText(srcVal);
                } else {
                    // longer values use the small text size and are capped at "9999+"
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,smallTextSize);
                    String destString = srcVal;
                    if (srcLen > 4) {
                        destString = "9999+";
                    }
                    valueView.setText(destString);
                }
            }
        }
        
        public void setData(AccountItem item) {
            setLableName(item.getName());
            // RECORD items always show the R.string.landscape text whatever their count; other
            // types follow the negative-count rule.
            if(item.type == ItemType.RECORD){
                setValue(activity.getThemeString(R.string.landscape));
            }else{
                if (item.getCount() < 0) {
                    setValue(activity.getThemeString(R.string.landscape));
                } else {
                    setValue("" + item.getCount());
                }
            }
        }
    }
    
    /**
     * Holds a label, a long count and a type. A negative count means the cell shows text instead
     * of a number.
     */
    public static class AccountItem {
        private String name;
        private long count;
        private ItemType type;
        
        public AccountItem(String name, long count, ItemType type) {
            this.name = name;
            this.count = count;
            this.type = type;
        }
        
        public ItemType getType() {
            return type;
        }
        
        public String getName() {
            return name;
        }
        
        public long getCount() {
            return count;
        }
        
    }
    
    public static enum ItemType {
        
        /**
         * These codes are the keys of itemViews, so two constants with the same code would share
         * one cell slot.
         */
        PRIZE(0), NUMBOX(1), FOLLOW(2), RECORD(3), COLLECT(4);
        
        private int code;
        
        private ItemType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
    }
    
    /**
     * Receives the item a cell was built from when that cell is tapped.
     */
    public static interface OnItemClickListener {
        public void onItemClick(AccountItem item);
    }
    
}
