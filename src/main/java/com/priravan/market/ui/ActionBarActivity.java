/*
 * Builds a shared screen layout: a RelativeLayout root that holds an optional action bar, the
 * content view below it, and a hidden drop-down menu made of a ListView fed by ItemAdapter.
 * onCreate builds the views, calls the onPrepareLayout hook, attaches the root, and registers for
 * download-count changes; onDestroy unregisters. Action-item clicks come to onActionItemClick,
 * which starts the download or search screen, opens the menu for items with sub-items, or passes
 * the item to a listener. A touch outside the menu or its anchor closes it. Touches also feed a
 * swipe-back gesture, and a chain of overridable factory hooks supplies the bar and the content.
 */
package com.priravan.market.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.widget.ReturnGesture;
import unnamed.DrawableUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ShareManager;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import com.priravan.market.util.SystemStatusBar;
import unnamed.TagMenuView;

/**
 * ActionBar的基类页面，对于任意一个使用ActionBar的页面均可以继承此类并覆盖createActionBar和createContentView3方法
 */
public abstract class ActionBarActivity extends MarketBaseActivity implements
        ActionBar.OnActionItemClickListener, DownloadManager.DownloadTaskCountObserver,
        ShareManager.IShareContentCallBack, ShareManager.IShareResultListener {
	/**
	 * Set once in initViews from createActionBar and may be null; the layout code checks for null
	 * before placing the content below it.
	 */
	protected ActionBar actionBar;
	private RelativeLayout rootLayout;
	protected ItemAdapter adapter;
	protected View contentView;
	private RelativeLayout menuContainer;
	/**
	 * The action-bar view that was clicked last. The root treats touches inside it like touches
	 * inside the menu, so the click that opens the menu does not also close it as an outside tap.
	 */
	private View anchorView;
	private MarketListView listView;
	/**
	 * The item whose click opened the current menu. A second click on the same item with a
	 * positive id closes the menu, and every path that hides the menu clears this field.
	 */
	private ActionItem selectedItem;
	private ReturnGesture touchInterceptor;
	private OnMenuItemClickListener menuListener;
	/**
	 * Created in initViews, so the add, remove and clear methods below need onCreate to have run
	 * first.
	 */
	private List<View> ignoredViews;
	private boolean interceptEnabled = true;
	/**
	 * Used only when onActionItemClick builds the search intent and actionBar is null.
	 */
	protected ActionBar fallbackActionBar;

	public ActionBar getMarketActionBar() {
		return actionBar;
	}

	public ActionBar getTitleBar() {
		return actionBar;
	}

	/**
	 * 获取根布局
	 *
	 * @return
	 */
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

    /**
     * 设置菜单监听器
     * @param l
     */
	public void setMenuListener(OnMenuItemClickListener l) {
		this.menuListener = l;
	}
	
	/**
	 * 当ActionBar不能创建时，使用一个备用的ActionBar
	 * 
	 * @param bar
	 */
	public void setFallbackActionBar(ActionBar bar) {
		this.fallbackActionBar = bar;
	}

    /**
     * 设置菜单的可见性
     * @param visibility
     */
	public void setMenuVisibility(int visibility) {
		if (menuContainer != null) {
			menuContainer.setVisibility(visibility);
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * {@link android.app.Activity#onCreate(Bundle)}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before onPrepareLayout so subclasses see the built root, bar and
		// content. setContentView then attaches the finished root.
		initViews();
		onPrepareLayout();
		setContentView(rootLayout);
		// Paired with the unregister call in onDestroy, so a finished screen stops getting
		// download-count callbacks.
		DownloadManager.getInstance(this).registerDownloadCountObserver(this);
	}

	/**
	 * 在onCreate中初始化布局之后、设置内容视图之前调用，子类可覆写此方法
	 */
	protected void onPrepareLayout() {
	}

	/*
	 * Activity暂停时，隐藏菜单
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the menu here means a paused screen does not come back with the menu still open
		// and a stale selectedItem.
		hideMenu();
	}

	/**
	 * 当Activity被关闭时，需要被调用的方法
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		DownloadManager.getInstance(this).unregisterDownloadCountObserver(this);
		SystemStatusBar.with(this).destroy();
	}

    /**
     *  分发触摸事件，并交给滑动回退手势处理
     * @param ev
     * @return
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The normal dispatch runs first and its result is returned unchanged, so the back gesture
		// only watches the event and cannot consume it.
		boolean flag = super.dispatchTouchEvent(ev);
		if (interceptEnabled) {
			if (isBackGestureEnabled() && !isTouchInIgnoredView(ev)) {
				touchInterceptor.dispatchTouchEvent(ev, getDefaultItemWidth());
			}
		}
		return flag;
	}

	/**
	 * 页面处于第一页（或不分页）时返回true，用于决定是否响应滑动回退
	 * @return
	 */
	public boolean isBackGestureEnabled() {
		// Swipe-back works only on the first page of paged content. For example, a PageGroup at
		// selection 2 returns false, so the horizontal swipe stays with the pager. A
		// StatefulFrameLayout is unwrapped one level to check the view it has loaded.
		if (contentView instanceof PageGroup) {
			return ((PageGroup) contentView).getSelection() == 0;
		}
		if (contentView instanceof StatefulFrameLayout) {
			View loadedView = ((StatefulFrameLayout) contentView)
					.getLoadedView();
			if (loadedView instanceof PageGroup) {
				return ((PageGroup) loadedView).getSelection() == 0;
			}
		}
		return true;
	}

    /**
     * 添加需要忽略监听触摸事件的View
     * @param v
     */
	public void addIgnoredView(View v) {
		// Null and duplicate views are skipped, so each view appears in the list at most once.
		if (v != null && !ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

    /**
     * 移除忽略监听触摸事件的View
     * @param v
     */
	public void removeIgnoredView(View v) {
		if (v != null && ignoredViews.contains(v)) {
			ignoredViews.remove(v);
		}
	}

    /**
     * 清除忽略监听触摸事件的View集合
     */
	public void clearIgnoredViews() {
		ignoredViews.clear();
	}

    /**
     * 判断Touch事件是否需要识别还是忽略
     * @param ev
     * @return
     */
	private boolean isTouchInIgnoredView(MotionEvent ev) {
		List<View> ignoredViews = this.ignoredViews;
		Rect frame = new Rect();
		// Hidden views are skipped. getHitRect gives bounds in the parent's coordinates.
		// Subtracting the view's screen location from the raw touch point and adding frame.left
		// and frame.top maps the touch into those same coordinates. Example: a view at screen
		// (100, 300) with hit rect left 20, top 50 and size 200x100, and a raw touch at (150,
		// 320), gives (70, 70), which is inside (20..220, 50..150).
		for (View view : ignoredViews) {
			if (view == null || !view.isShown())
				continue;
			view.getHitRect(frame);
			final int[] location = new int[2];
			view.getLocationOnScreen(location);
			if (frame.contains((int) ev.getRawX() - location[0] + frame.left,
					(int) ev.getRawY() - location[1] + frame.top)) {
				return true;
			}
		}
		return false;
	}

    /**
     * 拦截菜单键的按下事件
     * @param keyCode
     * @param event
     * @return
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu-key down is consumed so the system does not act on it; onKeyUp handles the key
		// instead.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 处理Activity返回回来的结果代码信息
     * @param requestCode
     * @param resultCode
     * @param data
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		HighOpinionManager instance = HighOpinionManager
				.getInstance(this);

		// Only a RESULT_OK result resumes a pending action held by HighOpinionManager, chosen by
		// request code. The holder for code 26 is cleared after it runs, so it fires once. The
		// holders for codes 3842 and 9 are left in place here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3842) {
				ForumScanInnerBannerHolder opinionTask = instance.getForumScanInnerHolder();
				if (opinionTask != null) {
					opinionTask.continuePostZan();
				}
			} else if (requestCode == 9) {
				ForumScanInnerBannerHolder followTask = instance.getForumScanInnerHolder();
				if (followTask != null) {
					followTask.continueFollow();
				}
			} else if (requestCode == 26) {
				HighOpinionManager.FollowHolder listener = instance
						.getBannerPostLoginHolder();
				if (listener != null) {
					listener.follow();
					instance.setBannerPostLoginHolder(null);
				}
			}
		}

		// The share holder gets every result, whatever the request code and result code. It is
		// then cleared so it handles only one result.
		ForumScanInnerBannerHolder reportTask = instance.getForumScanInnerHolderShare();
		if (reportTask != null) {
			reportTask.onActivityResult(requestCode, resultCode, data);
			instance.setForumScanInnerHolderShare(null);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Activity按键后的事件
     * @param keyCode
     * @param event
     * @return
     */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// On menu-key release, a screen with a bar re-evaluates its items and consumes the key; a
		// screen without a bar falls through to super. Back with the menu open only closes the
		// menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 点击menu按钮，唤出子菜单
			if (getMarketActionBar() != null) {
				getMarketActionBar().onItemsChanged();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isMenuVisible()) {
			hideMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initViews() {
		touchInterceptor = new ReturnGesture(this);
		ignoredViews = new LinkedList<View>();
		// 初始化总的布局
		rootLayout = new RelativeLayout(this) {

            /**
             * 当触摸的View不是菜单View和响应View时，隐藏菜单并不拦截事件
             * @param event
             * @return
             */
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				// A touch inside the menu or its anchor gets the default interception. Any other
				// touch hides the menu and returns false, so the tap still reaches the view under
				// it.
				if (isTouchInView(menuContainer, event)
						|| isTouchInView(anchorView, event))
					return super.onInterceptTouchEvent(event);
				setMenuVisibility(View.GONE);
				selectedItem = null;
				return false;
			}

            /**
             * 判断触摸的事件是否发生在某个View内部
             * @param view
             * @param event
             * @return
             */
			public boolean isTouchInView(View view, MotionEvent event) {
				if (view == null || event == null)
					return false;
				// Builds the view's box from its screen location shifted up by the status-bar
				// height and compares the event's x and y against it. Example: a 200x80 view at
				// screen (600, 120) with a 60px status bar spans x 600 to 800 and y 60 to 140, end
				// values excluded.
				int statusHeight = getStatusBarHeight();
				int startX = 0, endX, startY = 0, endY;

				int[] location = new int[2];
				view.getLocationOnScreen(location);
				startX = location[0];
				endX = location[0] + view.getWidth();
				startY = location[1] - statusHeight;
				endY = location[1] + view.getHeight() - statusHeight;

				if (event.getX() >= startX && event.getX() < endX) {
					if (event.getY() >= startY && event.getY() < endY) {
						return true;
					}
				}
				return false;
			}

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			protected final boolean fitSystemWindows(Rect insets) {
				// On API 19 and later, the left, top and right insets are zeroed, so only the
				// bottom inset pads the root and content can draw under the status bar. The bar's
				// top margin set below makes up for the top inset.
				if (Build.VERSION.SDK_INT >= 19) {
					insets.left = 0;
					insets.top = 0;
					insets.right = 0;
					return super.fitSystemWindows(insets);
				} else {
					return super.fitSystemWindows(insets);
				}
			}
		};

		// fitsSystemWindows is turned on only from API 19, matching the inset handling above.
		if (Build.VERSION.SDK_INT >= 19) {
			rootLayout.setFitsSystemWindows(true);
		}

		// 初始化actionBar
		actionBar = createActionBar();
		if (actionBar != null) {
			// The fixed id gives RelativeLayout.BELOW rules something to anchor on; both the
			// content view and the search menu refer to actionBar.getId().
			actionBar.setId(1);
			actionBar.setOnActionItemClickListener(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165267));
			// With a translucent status bar, the bar's top margin equals the top of the visible
			// display frame, which pushes the bar below the status bar.
			if (isTranslucentStatusEnabled()) {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				params.topMargin = rect.top;
			}
			rootLayout.addView(actionBar, params);
		}

		// 初始化actionBar下的实体布局
		contentView = createContentView3();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (actionBar != null)
			params.addRule(RelativeLayout.BELOW, actionBar.getId());
		// When shouldShowContent is false, the content is still built but not attached;
		// addContentView can attach it later with the same rules.
		if (shouldShowContent())
			rootLayout.addView(contentView, params);

		// 初始化菜单项布局，由一个ListView和一个背景容器组成
		menuContainer = new RelativeLayout(this);
		menuContainer.setBackgroundDrawable(getDrawableRes(2131230845));
		menuContainer.setPadding(1, 0, 0, 1);
		adapter = new ItemAdapter();
		listView = new MarketListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		menuContainer.addView(listView);
		int width = getThemeDimenPixelSize(2131165277);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The menu starts hidden. It is added last so it draws above both the bar and the content.
		setMenuVisibility(View.GONE);
		rootLayout.addView(menuContainer, menuParams);
	}

	/**
	 * 动态添加View内部的实体内容
	 */
	public void addContentView() {
		// Call this only while contentView has no parent, for example after shouldShowContent
		// returned false; ViewGroup.addView throws for a child that already has a parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (actionBar != null)
			params.addRule(RelativeLayout.BELOW, actionBar.getId());
		rootLayout.addView(contentView, params);
	}

    /**
     * ActionBar菜单的点击事件
     * @param view
     */
	@Override
	public void onActionItemClick(View view) {


		// The clicked view's tag must be an ActionItem. Clicking the same item again while its
		// menu is open, when its id is above 0, closes the menu instead of reopening it.
		anchorView = view;
		ActionItem item = (ActionItem) view.getTag();
		if (selectedItem != null && selectedItem.getId() > 0
				&& selectedItem.getId() == item.getId()) {
			setMenuVisibility(View.GONE);
			selectedItem = null;
			return;
		}

        /**
         * 这里是根据ActionItem点击后做出的不同动作事件
         */
		selectedItem = item;
		// Id -4 reports a stat and opens DownloadActivity. Id -1 opens SearchActivity and, when
		// the bar supports the search animation, adds extras for it. selectedItem is still set for
		// these items, and onPause clears it once the new screen covers this one.
		if (item.getId() == -4) {
			StatsReporter.report(27262982L);
			Intent intent = new Intent();
			intent.setClass(this, DownloadActivity.class);
			startActivity(intent);
		} else if (item.getId() == -1) {

			Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);


            // The animation extras record the bar kind (2 for TagMenuView, 1 for
            // NavigationTitleBar), its title text, and the left margin of the search icon. A
            // details screen also passes its title alpha, which is 0 when it has no view group.
            ActionBar ab = actionBar != null ? actionBar : fallbackActionBar;
			if (ab != null && ab.isSupportSearchAnim()) {
				intent.putExtra("EXTRA_EXCUTE_ANIMATION", true);
				if (ab instanceof TagMenuView) {
					intent.putExtra("EXTRA_ACTIONBAR_TYPE", 2);
					intent.putExtra("EXTRA_ANIMATION_TITLE",
							((TagMenuView) ab).getTagMenuText());
				} else if (ab instanceof NavigationTitleBar) {
					intent.putExtra("EXTRA_ACTIONBAR_TYPE", 1);
					intent.putExtra("EXTRA_ANIMATION_TITLE",
							((NavigationTitleBar) ab).getTitleString());
				}

				// 搜索icon的位置（左偏移量）
				intent.putExtra("EXTRA_SEARCHICON_LEFTMARG",
						DrawableUtils.toMarginPixels(ab.getLeftMargin(-1)));

				boolean fromDetail = this instanceof AppDetailsActivity;
				intent.putExtra("EXTRA_IS_FROM_DETAIL", fromDetail);
				if (fromDetail) {
					AppDetailsActivity detailsActivity = (AppDetailsActivity) this;
					if (detailsActivity.getViewGroup() == null) {
						intent.putExtra("EXTRA_ACTIONBAR_TITLE_ALPHA",
								0.0f);
					} else {
						intent.putExtra(
								"EXTRA_ACTIONBAR_TITLE_ALPHA",
								((AppDetailsActivity) this)
										.getViewGroup().getTitleViewAlpha());
					}
					intent.putExtra("EXTRA_ACTIONBAR_USE_ARROW_PRESS_EFFECT",
							true);
				}
			}

			startActivity(intent);
		}
		// Any non-zero id, search included, then goes to its sub-menu if it has sub-items.
		// Otherwise it goes to the menu listener if one is set, and otherwise to a category bar's
		// tab listener. Id 0 always calls expandMenu, which opens only when the item has
		// sub-items.
		if (item.getId() != 0) {
			if (item.getSubItems().size() > 0) {
				expandMenu(view);
			} else if (this.menuListener != null) {
				this.menuListener.onMenuItemClick(item);
			} else if (actionBar instanceof unnamed.CategoryActionBarDelegate
					&& ((unnamed.CategoryActionBarDelegate) actionBar).tabSelectListener != null) {
				((unnamed.CategoryActionBarDelegate) actionBar).tabSelectListener.onTitleItemTap(view);
			}
		} else {
			expandMenu(view);
		}
	}

    /**
     * 展开响应菜单项
     * @param view
     */
	public void expandMenu(View view) {
		// Anchors that are missing, hidden or disabled do nothing, so a menu never opens under a
		// view the user cannot see or use.
		if (view == null)
			return;
		if (view.getVisibility() == View.GONE
				|| view.getVisibility() == View.INVISIBLE || !view.isEnabled()) {
			return;
		}
		ActionItem item = (ActionItem) view.getTag();
		// The menu is removed and added again with new params, so it moves and stays on top. For
		// ids other than -1, the menu is right-aligned using a left margin: a 1080px bar and a
		// 400px menu give a leftMargin of 680, with the top at the bar's bottom. Items with no
		// sub-items leave the menu as it is.
		if (item.getId() != -1) {
			if (item.getSubItems().size() > 0) {
				rootLayout.removeView(this.menuContainer);
				int width = getThemeDimenPixelSize(2131165277);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 0;
				params.leftMargin = actionBar.getMeasuredWidth() - width
						- params.rightMargin;
				params.topMargin = actionBar.getBottom();

				setMenuVisibility(View.VISIBLE);
				adapter.setItems(item.getSubItems());
				rootLayout.addView(this.menuContainer, params);
			}
		} else {
			// Id -1 lists every action item of the bar, in a menu pinned to the right edge below
			// the bar.
			rootLayout.removeView(this.menuContainer);
			int width = getThemeDimenPixelSize(2131165277);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.BELOW, actionBar.getId());
			setMenuVisibility(View.VISIBLE);
			adapter.setItems(actionBar.getActionItems());
			rootLayout.addView(this.menuContainer, params);
		}
	}

	public void hideMenu() {
		// Clearing selectedItem means the next click on the same item opens the menu again rather
		// than toggling it off.
		setMenuVisibility(View.GONE);
		this.selectedItem = null;
	}

	public boolean isMenuVisible() {
		return this.menuContainer != null ? this.menuContainer.getVisibility() == View.VISIBLE
				: false;
	}

    /**
     * 显示键盘
     * @param v
     */
	@Override
	protected void showKeyboard(View v) {
		InputMethodManager service = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (service != null && v != null) {
			// A RuntimeException from the input method service is caught and ignored, so a failed
			// keyboard request does not crash the screen.
			try {
				service.showSoftInput(v, 0);
			} catch (RuntimeException e) {
			}
		}
	}




    /**
     * 下载状态改变
     * @param downloadStates
     * @param downloadInfo
     * @param result
     */
	@Override
	public void onDownloadableTaskCountChanged(int downloadStates,
			DownloadInfo downloadInfo, boolean result) {
		
        // Passes the event data to updateDownloadIcon together with this screen's bar and the
        // screen itself.
        updateDownloadIcon(downloadStates, downloadInfo, result, actionBar, this);
	}

	/**
	 * Builds one menu row: a centred title, a check icon to its right (getView shows it only for
	 * checked items), and a 1px divider at the top with 8dp side margins. A row click hides the
	 * menu and then notifies the listener; with no listener set, the click does nothing.
	 */
	class ActionItemView extends RelativeLayout {

		private TextView titleView;

		private ImageView iconView;

		public TextView getTitleView() {
			return titleView;
		}

		public ImageView getIconView() {
			return iconView;
		}

		public ActionItemView(MarketBaseActivity activity, boolean hasPadding) {
			super(activity);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			titleView = new TextView(activity);
			titleView.setGravity(Gravity.CENTER);
			titleView.setId(R.id.actionbar_menu_text);
			titleView.setTextColor(getThemeColorStateList(2131100085));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getThemeDimenPixelSize(2131165276));
			// A true hasPadding gives no left padding; false adds 5dp.
			titleView
					.setPadding(hasPadding ? 0 : dpToPx(5.0f), 0, 0, 0);
			addView(titleView, params);

			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
			iconParams.topMargin = activity.dpToPx(10.0f);
			iconParams.leftMargin = activity.dpToPx(2.0f);
			iconView = new ImageView(activity);
			iconView.setImageResource(2131230914);
			addView(iconView, iconParams);

			View lineView = new View(activity);
			lineView.setBackgroundDrawable(activity
					.getDrawableRes(2131231199));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			lineParams.leftMargin = lineParams.rightMargin = activity
					.dpToPx(8.0f);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(lineView, lineParams);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					getThemeDimenPixelSize(2131165277),
					getThemeDimenPixelSize(2131165275));
			setLayoutParams(layoutParams);
			setBackgroundDrawable(getThemeDrawable(2131230720));
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof ActionItem
							&& menuListener != null) {
						setMenuVisibility(View.GONE);
						selectedItem = null;
						menuListener
								.onMenuItemClick((ActionItem) tag);
					}
				}
			});
		}
	}

	/**
	 * Holds its own copy of the item list, so later changes to the list a caller passed in show up
	 * only after the next setItems call.
	 */
	public class ItemAdapter extends BaseAdapter {

		private List<ActionItem> items = new ArrayList<ActionItem>();

        /**
         * 设置Item的是否可选中
         * @param id
         * @param check
         */
		public void setItemChecked(int id, boolean check) {
			// Every item with a matching id is updated, and the list is refreshed once per match.
			for (ActionItem item : items) {
				if (id == item.getId()) {
					item.setChecked(check);
					notifyDataSetChanged();
				}
			}
		}

        /**
         * 设置Item
         * @param itemList
         */
		public void setItems(List<ActionItem> itemList) {
			items.clear();
			items.addAll(itemList);
			// While any download is listed, item 25 is shown checked; the list is refreshed here
			// in either case.
			if (DownloadManager.getInstance(ActionBarActivity.this)
					.getDownloadedList(true).size() > 0) {
				setItemChecked(25, true);
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Returns 0 for every position, so row ids do not identify items.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is not reused. setItemView points
			// the item at its newest row, and the row's tag lets the click handler find the item
			// again.
			ActionItem item = items.get(position);
			ActionItemView view = new ActionItemView(
					ActionBarActivity.this, item.hasPadding());
			item.setItemView(view);
			view.setTag(item);
			view.getTitleView().setText(item.getTitle());
			ImageView iconView = view.getIconView();

			if (isItemEnabled(item)) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}

			if (item.isChecked()) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * 判断指定的Item是否有效，子类可覆写此方法
	 * 
	 * @param item
	 * @return
	 */
	public boolean isItemEnabled(ActionItem item) {
		// Only the item equal to getSelectedItem can be disabled, and then by its own isClickable.
		// getSelectedItem returns null by default, so every row is enabled unless a subclass
		// overrides it.
		ActionItem selectedItem = getSelectedItem();
		if (selectedItem != null && selectedItem.equals(item)) {
			return selectedItem.isClickable();
		}
		return true;
	}
	/**
	 * 获取默认的Item ID
	 *
	 * @param activityType
	 * @return
	 */
	public int getDefaultMenuId(int activityType) {
		return -1;
	}

	/**
	 * 创建ActionBar下方的内容布局，子类需要实现该方法
	 * @return View
	 */
	public View createContentView3() {
		// The "my gifts" screen, a page provider, makes its content in createPageView(); the "more
		// gifts" screen in createMainView().
		if (this instanceof unnamed.PageProvider) {
			return ((unnamed.PageProvider) this).createPageView();
		}
		// If createMainView returns null, the chain continues through createBodyView,
		// createRootView and createView to getRootView. Overriding any link supplies the content;
		// with none overridden, the content is null.
		View content = createMainView();
		return content != null ? content : createBodyView();
	}

	/** The "more gifts" screen's content view. */
	public View createMainView() {
		return null;
	}

	/** The "more gifts" screen's title bar. */
	public unnamed.PageTitleBar createTitleActionBar() {
		return null;
	}

	/** The older screens' content view, under their title bar. */
	public View createBodyView() {
		return createRootView();
	}

	/** The content view under UserRecentGamesActivity's name. */
	public View createRootView() {
		return createView();
	}

	/** The content view under AreaListActivity's name. */
	public View createView() {
		return getRootView();
	}

	/** The content of the screens that build their own header and bottom bar (phone clean). */
	public View getRootView() {
		return null;
	}

	/** Their back button and back; true when the screen handled it. */
	protected boolean handleBackPress() {
		// Back goes through three layers: onNavigateBack calls handleBackPress, which calls
		// exitToParent. A subclass can hook in at any of the three.
		return exitToParent();
	}

	/** The deep-clean page's names: its back (the screen's back), its title bar (null: it builds its own) and bar type. */
	protected boolean onNavigateBack() {
		return handleBackPress();
	}

	protected View createTitleBar() {
		return null;
	}

	public int getActionBarType() {
		return 0;
	}

	/** A view laid over the whole screen (the deep-clean page's banner). */
	public void showFloatingView(View view) {
		// Uses the activity's addContentView, so the view goes over the whole window, above the
		// root. It is full width and as tall as its content.
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** The deep-clean page's header art behind the screen, as {@link #setBackgroundBitmap}. */
	public void setBlurBackground(android.graphics.Bitmap bitmap) {
		setBackgroundBitmap(bitmap);
	}

	/** A list adapter of the RecyclerView kind told its data changed. */
	public void refreshAdapter(androidx.recyclerview.widget.RecyclerView.Adapter adapter) {
		adapter.notifyDataSetChanged();
	}

	/** Their header art, shown behind the screen (under a translucent status bar). */
	public void setBackgroundBitmap(android.graphics.Bitmap bitmap) {
		// Wrapping the bitmap with the resources lets the drawable use the screen's density.
		getWindow().setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
	}

	/** Their statistics flags and page. */
	protected long getStatFlags() {
		return 0;
	}

	public unnamed.PageInfo getPageInfo() {
		return null;
	}

	public int getPageType() {
		return 0;
	}

    /**
     * 创建一个默认的ActionBar，子类需要覆写该方法
     * @return ActionBar
     */
	public ActionBar createActionBar() {
		// The default title bar: the screen's delegate when it makes one; else a bar whose back
		// arrow goes to the bar's back listener, else back as the back key does.
		ActionBar delegate = createActionBarDelegate();
		if (delegate == null) {
			delegate = this instanceof unnamed.PageProvider ? ((unnamed.PageProvider) this).createPageTitleBar() : createTitleActionBar();
		}
		if (delegate != null) {
			return delegate;
		}
		// A screen that gives its whole view (getRootView: its own header and bottom bar) has none.
		if (getRootView() != null) {
			return null;
		}
		final NavigationTitleBar bar = new NavigationTitleBar(this);
		bar.setOnNavigationListener(new NavigationTitleBar.OnNavigationListener() {
			@Override
			public void onNavigate() {
				// The bar's own back listener wins if it has one; otherwise the screen's
				// handleBack runs.
				if (bar.getBackListener() != null) {
					bar.getBackListener().onBack();
				} else {
					handleBack();
				}
			}
		});
		return bar;
	}
    /**
     * 获取当前选中Item，若要获取必须要子类覆写此方法
     * @return ActionItem
     */
	protected ActionItem getSelectedItem() {
		return null;
	}
	/**
	 * 获取是否需要显示内容
	 *
	 * @return
	 */
	public boolean shouldShowContent() {
		return true;
	}

	@Override
	public void applyTranslucentStatus() {
		// Initialised here; onDestroy tears it down.
		SystemStatusBar instance = SystemStatusBar.with(this);
		instance.init();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Landscape fits the system windows and portrait does not. Any other orientation value
		// leaves the setting as it was.
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SystemStatusBar.with(this).setFitsSystemWindows(true);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			SystemStatusBar.with(this).setFitsSystemWindows(false);
		}
	}

	/** Share text for the given share type; null leaves the text the share was given. */
	@Override
	public String getShareText(int type) {
		return null;
	}

	/** Share title for the given share type; null leaves the title the share was given. */
	@Override
	public String getShareTitle(int type) {
		return null;
	}

	/** Told the result of a share this page started; pages that report it override this. */
	@Override
	public void onShareResult(int result, int type) {
	}

	/**
	 * The older screens' request state: a state other than 0 shows the dialog of that id (its
	 * loading dialog), 0 closes it; either change disarms the timeout armed with showTimeout.
	 */
	public void setState(int state) {
		// Example: setState(5) shows dialog 5. Then setState(7) removes dialog 5 and shows dialog
		// 7, and setState(0) removes dialog 7 and shows nothing. Every call first cancels any
		// pending timeout.
		if (timeoutTask != null) {
			removeCallback(timeoutTask);
			timeoutTask = null;
		}
		if (requestState != 0) {
			removeDialog(requestState);
		}
		requestState = state;
		if (state != 0) {
			showDialog(state);
		}
	}

	/** Runs the task after the delay unless the request state changes first. */
	public void showTimeout(Runnable task, long delay) {
		// A task already pending is cancelled, so only the latest task stays scheduled.
		if (timeoutTask != null) {
			removeCallback(timeoutTask);
		}
		timeoutTask = task;
		postDelayed(task, delay);
	}

	private int requestState;
	private Runnable timeoutTask;

	/** Before the screen leaves on its own back: no result for the screen that started it. */
	protected void beforeFinish() {
		hideKeyboard();
		// Marks the result as cancelled, so the screen that started this one sees no success.
		setResult(RESULT_CANCELED);
	}

	/** The older screens' title bar, when the screen makes one; null for the default bar. */
	public unnamed.ActionBarDelegate createActionBarDelegate() {
		unnamed.Dialog dialog = createDialog();
		// Null when createDialog gives no dialog, which lets createActionBar move on to its other
		// sources.
		return dialog == null ? null : dialog.getTitleBar();
	}

	/** AreaListActivity's title bar, under its name. */
	public unnamed.Dialog createDialog() {
		return null;
	}

	public unnamed.ActionBarDelegate getActionBarDelegate() {
		// Null when the bar is not a delegate, including when the screen has no bar.
		return actionBar instanceof unnamed.ActionBarDelegate ? (unnamed.ActionBarDelegate) actionBar : null;
	}

	/** The older screens set themselves here once created. */
	public ActionBarActivity createdInstance;

	/** Told when the screen's theme changed. */
	public void onThemeChanged() {
	}

	/** Asked first when the user goes back; true when the screen handled it itself. */
	protected boolean onInterceptBack() {
		return false;
	}

	@Override
	protected boolean exitToParent() {
		// If onInterceptBack returns true, super is skipped and the screen stays open.
		return onInterceptBack() || super.exitToParent();
	}

	/** Closes the page as the back key does. */
	public void closePage() {
		// The result of exitToParent is ignored here.
		exitToParent();
	}

	/** Whether some activity answers the intent. */
	public boolean canResolveActivity(Intent intent) {
		// Passes flags 0 to resolveActivity; a null answer means no activity can take the intent.
		return getPackageManager().resolveActivity(intent, 0) != null;
	}

	public unnamed.BaseActivity.Loader getLoader() {
		// Returns a new Loader on every call.
		return new unnamed.BaseActivity.Loader();
	}

	/**
	 * ActionBar的菜单子项监听器
	 * 
	 */
	public interface OnMenuItemClickListener {
		/**
		 * Called for action items without sub-items from onActionItemClick, and from menu-row
		 * clicks after the menu has been hidden.
		 */
		void onMenuItemClick(ActionItem actionItem);
	}
}
