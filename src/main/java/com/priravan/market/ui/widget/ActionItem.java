/*
 * Holds the data for one menu or title-bar action: ids, icons, text, child actions, layout numbers
 * and several flags. It draws nothing. Code that builds menus reads and writes these fields and
 * can attach the built view with setView. The accessors at the end are a second set of names for
 * the same fields.
 */
package com.priravan.market.ui.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ActionItem {

	private int mActionId;

	/**
	 * Resource ids are Integer objects, so an icon that no constructor or setter supplies stays
	 * null.
	 */
	private Integer mBackgroundIcon;

	private Integer mActionIcon;

	private Integer mTextIcon;

	private CharSequence mActionText;

	private View mView;

	/**
	 * <p>
	 * 父item id
	 * </p>
	 */
	private int mParentMenuId;
	/**
	 * <p>
	 * true 显示，false不显示
	 * </p>
	 */
	private boolean isVisibile = true;

	/**
	 * Starts as an empty list. The getters return this live list, so items a caller adds to it
	 * become children of this item.
	 */
	private List<ActionItem> mSubActionItems = new ArrayList<ActionItem>();

	private int x;

	private int y;

	private int mWidth;

	private int mIconWidth;

	private int structureStyle;

	/**
	 * Stays -1 until setRightMargin or setIndex sets it.
	 */
	private int rightMargin = -1;

	private boolean isDotVisible;

	private boolean isEnable = true;

	private boolean isForumItem;

	/**
	 * Style 0, with no background or text icon.
	 */
	public ActionItem(int parentMenuItemId, int itemId, Integer icon, CharSequence title) {
		mActionId = itemId;
		mParentMenuId = parentMenuItemId;
		mActionIcon = icon;
		mActionText = title;
		this.structureStyle = 0;
	}

	/**
	 * The only constructor that sets a background icon and a structure style.
	 */
	public ActionItem(int parentMenuItemId, int itemId, Integer icon, CharSequence title, int structureStyle,
			Integer backgroundIcon) {
		mActionId = itemId;
		mParentMenuId = parentMenuItemId;
		mActionIcon = icon;
		mActionText = title;
		this.structureStyle = structureStyle;

		this.mBackgroundIcon = backgroundIcon;
	}

	/**
	 * The forum flag is set here and the style is 0.
	 */
	public ActionItem(int parentMenuItemId, int itemId, Integer icon, CharSequence title, boolean isForumItem) {
		mActionId = itemId;
		mParentMenuId = parentMenuItemId;
		mActionIcon = icon;
		mActionText = title;
		this.isForumItem = isForumItem;
		this.structureStyle = 0;
	}

	/**
	 * Delegates to the four-argument constructor, then adds the text icon.
	 */
	public ActionItem(int parentMenuItemId, int itemId, Integer icon, Integer respondedIcon, CharSequence title) {
		this(parentMenuItemId, itemId, icon, title);
		mTextIcon = respondedIcon;
	}

	public int getActionId() {
		return mActionId;
	}

	public Integer getBackgroundIcon() {
		return mBackgroundIcon;
	}

	public Integer getActionIcon() {
		return mActionIcon;
	}

	public CharSequence getActionText() {
		return mActionText;
	}

	public View getView() {
		return mView;
	}

	public List<ActionItem> getSubActionItems() {
		return mSubActionItems;
	}

	public int getStructureStyle() {
		return structureStyle;
	}

	public boolean isVisibile() {
		return isVisibile;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getParentMenuId() {
		return mParentMenuId;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public Integer getTextIcon() {
		return mTextIcon;
	}

	public boolean isDotVisible() {
		return isDotVisible;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setView(View view) {
		this.mView = view;
	}

	public void setTextIcon(Integer textIcon) {
		this.mTextIcon = textIcon;
	}

	public void setVisibile(boolean flag) {
		isVisibile = flag;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through this item.
	 */
	public void setSubActionItems(List<ActionItem> subActionItems) {
		mSubActionItems = subActionItems;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setParentMenuId(int parentMenuId) {
		mParentMenuId = parentMenuId;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setDotVisible(boolean isVisible) {
		this.isDotVisible = isVisible;
	}

	public void setEnable(boolean enabled) {
		this.isEnable = enabled;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setIconWidth(int width) {
		this.mIconWidth = width;
	}

	public int getIconWidth() {
		return mIconWidth;
	}

	public void setActionText(CharSequence actionText) {
		this.mActionText = actionText;
	}

	public boolean isForumItem() {
		return isForumItem;
	}

	public void setForumItem(boolean isForumItem) {
		this.isForumItem = isForumItem;
	}

	/*
	 * The names the older title bars (unnamed.ActionBar) and the screens on ActionBarActivity call; the same
	 * fields: type is the parent id, flags the structure style, badge the background icon, extra icon the text
	 * icon, position the width, offset the icon width, index the right margin, checked the dot, pinned the forum
	 * item (no title inset), clickable the visibility.
	 */
	public int getId() { return mActionId; }
	/**
	 * getId and getItemId both return the same action id.
	 */
	public int getItemId() { return mActionId; }
	public int getType() { return mParentMenuId; }
	public CharSequence getTitle() { return mActionText; }
	public void setTitle(CharSequence title) { mActionText = title; }
	public Integer getIconRes() { return mActionIcon; }
	public Integer getExtraIcon() { return mTextIcon; }
	public int getFlags() { return structureStyle; }
	public Integer getBadge() { return mBackgroundIcon; }
	/**
	 * getChildren and getSubItems return the same live list as getSubActionItems.
	 */
	public List<ActionItem> getChildren() { return mSubActionItems; }
	public List<ActionItem> getSubItems() { return mSubActionItems; }
	public int getPosition() { return mWidth; }
	/**
	 * setPosition writes the same field as setWidth, so whichever setter runs last wins.
	 */
	public void setPosition(int position) { mWidth = position; }
	public int getOffset() { return mIconWidth; }
	public int getIndex() { return rightMargin; }
	/**
	 * setIndex and setRightMargin share one field, which starts at -1.
	 */
	public void setIndex(int index) { rightMargin = index; }
	public boolean isChecked() { return isDotVisible; }
	/**
	 * setChecked and setDotVisible share one flag.
	 */
	public void setChecked(boolean checked) { isDotVisible = checked; }
	public boolean hasPadding() { return isForumItem; }
	public boolean isClickable() { return isVisibile; }
	/**
	 * isEnabled and isEnable read the same flag, which defaults to true.
	 */
	public boolean isEnabled() { return isEnable; }
	/**
	 * setItemView and setView write the same field.
	 */
	public void setItemView(View view) { mView = view; }
}
