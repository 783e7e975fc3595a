/*
 * Holds the data for one menu-style entry: a type, an id, a title, optional icon, extra-icon and
 * badge values, flags, a pinned marker and a list of child entries. It also holds view-side state
 * that callers fill in later: the bound view, a position and an index. Four constructors cover the
 * supported field combinations, and the last one delegates to the first before adding the extra
 * icon.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ActionItem {

    private int itemId;
    private CharSequence title;
    private Integer iconRes;
    private Integer extraIcon;
    private int flags;
    private Integer badge;
    private int type;
    private int position;
    private int offset;
    private boolean pinned;
    /**
     * Starts empty, and both getChildren and getSubItems return this same list, so anything a
     * caller adds through either one changes this item's children.
     */
    private List<ActionItem> children = new ArrayList<>();
    private boolean checked;
    private boolean selectable = true;
    private boolean enabled = true;
    private View itemView;
    /**
     * Starts at -1 until setIndex is called; selectable and enabled start true and nothing shown
     * changes them, so isClickable and isEnabled always return true.
     */
    private int index = -1;

    public ActionItem(int type, int itemId, Integer iconRes, CharSequence title) {
        this.itemId = itemId;
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.flags = 0;
    }

    /**
     * Only this constructor sets a badge; the other three leave it null, and only the last one
     * sets extraIcon.
     */
    public ActionItem(int type, int itemId, Integer iconRes, CharSequence title, int flags, Integer badge) {
        this.itemId = itemId;
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.flags = flags;
        this.badge = badge;
    }

    /**
     * Only this constructor sets pinned; every other constructor leaves it false, and that false
     * is what isPinned and hasPadding then report.
     */
    public ActionItem(int type, int itemId, Integer iconRes, CharSequence title, boolean pinned) {
        this.itemId = itemId;
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.pinned = pinned;
        this.flags = 0;
    }

    public ActionItem(int type, int itemId, Integer iconRes, Integer extraIcon, CharSequence title) {
        this(type, itemId, iconRes, title);
        this.extraIcon = extraIcon;
    }

    public int getItemId() { return itemId; }
    public CharSequence getTitle() { return title; }
    public Integer getIconRes() { return iconRes; }
    public Integer getExtraIcon() { return extraIcon; }
    public int getFlags() { return flags; }
    public Integer getBadge() { return badge; }
    public List<ActionItem> getChildren() { return children; }
    public int getType() { return type; }
    public boolean isChecked() { return checked; }
    public int getIndex() { return index; }
    public boolean isEnabled() { return enabled; }

    public void setTitle(CharSequence title) { this.title = title; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public void setIndex(int index) { this.index = index; }
    public void setItemView(View view) { this.itemView = view; }
    public void setPosition(int position) { this.position = position; }

    public int getPosition() { return position; }
    public int getOffset() { return offset; }
    public boolean isPinned() { return pinned; }

    /**
     * getId and getSubItems return the same fields as getItemId and getChildren.
     */
    public int getId() { return itemId; }
    public List<ActionItem> getSubItems() { return children; }
    /** Pinned items (menu entries with their own layout) need no extra title inset. */
    public boolean hasPadding() { return pinned; }
    public boolean isClickable() { return selectable; }
}
