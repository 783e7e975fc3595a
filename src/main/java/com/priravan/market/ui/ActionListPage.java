/*
 * Builds and drives one tab of the activity list. loadData fetches activities, and optionally
 * filter tags, into shared lists and regroups the activities into sections by state code. getView
 * then builds either a plain sectioned list or, when tags came back, a list under a collapsible
 * tag panel with a dim overlay and a more button. Choosing a tag records its id, notifies the
 * registered setActionTagIdListener and refetches on CommonTaskExecutor, then posts the regrouped
 * result back to the adapter. registerTagIdObserver and loadData are expected before getView, and
 * onDestory releases row holders and path records.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.FlowLayout;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.ActionTagInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.net.protocol.AppActionListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.ActionInfoListAdapterForSection;
import com.priravan.market.ui.holder.ActionInfoHolder;
import com.priravan.market.ui.holder.ItemActionTagInfoHolder;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表的单个Tab页面
 */
public class ActionListPage implements FlowLayout.OnMoreBtnVisibleListener, FlowLayout.onMeasureFlowLayoutHeightListener {
	/**
	 * This field is reused by the loading frame and by tag requests, while loadData builds its own
	 * local protocol instead.
	 */
	private ActionListProtocol protocol;
	private MarketBaseActivity mActivity;
	private ActionBarForBack mActionBar;
	private String mTitle;
	private FrameLayout mRootView;
	private LoadingFrame contentView;
	private LoadingFrame loading;

	private String mPkgName;
	private long mAppId;
	private String mPath;

	private MarketListView mActionLst;
	private ActionInfoListAdapterForSection mAdapterAction;

	/**
	 * Output list that every request fills; each fetch writes into this same list before it is
	 * regrouped.
	 */
	private List<ActionInfo> mActionData = new ArrayList<ActionInfo>(20);
	/**
	 * Section list handed to the adapter in initView. loadData appends groups to it, while tag
	 * requests build new section lists instead.
	 */
	private List<ActionGroupInfo> mActionSections = new ArrayList<ActionGroupInfo>(20);
	private List<ActionTagInfo> mActionTagList = new ArrayList<ActionTagInfo>(20);

	/**
	 * Value sent with each request; it is reset to 0 once tags have been received.
	 */
	private int mRequestTagList = 0;
	/**
	 * Set by loadData when the response carries tags. initView reads it, so loadData must run
	 * first for the tag layout to appear.
	 */
	private boolean mShowTagList;
	/**
	 * Layout params of the list; onMeasureHeight changes their top margin so the list sits below
	 * the tag panel.
	 */
	private RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	
	private View cloud;
	/**
	 * True while the tag panel shows all of its lines; only the more button sets it to true.
	 */
	private boolean isOpen;
	private ItemActionTagInfoHolder currentSelectedItem;// 当前选中的holder
	private int left, spacing;
	private LinearLayout moreBtnLin;
	private ImageView moreBtn;
	private FlowLayout flow;
	/**
	 * Id of the selected tag. It is 0 until a tag is chosen and is also the id given to the
	 * prepended "all" tag.
	 */
	private long mActionTagId = 0;
	private Integer mActionType;
	private int tabIndex;
	private setActionTagIdListener mTagIdListener;

	/**
	 * Calls initView every time, so mRootView, the list and the adapter are replaced on each call.
	 */
	public View getView() {
		initView();
		return mRootView;
	}
	/**
	 * The two theme dimensions read here become the tag panel's side padding and the spacing
	 * between items.
	 */
	public ActionListPage(MarketBaseActivity pageActivity, Integer actionType) {
		mActionType=actionType;
		mActivity = pageActivity;
		protocol  = new ActionListProtocol(pageActivity);
		left =  pageActivity.getThemeDimensionPixel(R.dimen.tag_flow_left_padding);
		spacing = pageActivity.getThemeDimensionPixel(R.dimen.action_tag_item_margin_top);
	}

	/**
	 * 活动列表数据加载
	 * 
	 * @return
	 */
	public boolean loadData(int requestTagList, int index) {
		// mActionSections is not cleared here, so diffrentGroup below appends to whatever groups
		// it already holds.
		mActionData.clear();
		mActionTagList.clear();
		mRequestTagList = requestTagList;
		tabIndex = index;
		int respCode = 0;
		ActionListProtocol protocol;
		// A package name selects the app-specific protocol, which sends no type, tag or tab and
		// fills no tag list.
		if (mPkgName == null) {
			protocol = new ActionListProtocol(mActivity);
		} else {
			protocol = new AppActionListProtocol(mActivity);
		}
		protocol.setPath(mPath);
		if (protocol instanceof AppActionListProtocol) {
			respCode = protocol.setInput(0, 20, mAppId, mPkgName).setOutput(mActionData).request();
		} else {
			// Type 0 leaves tabIndex out of the request; other types send it.
			if (mActionType == 0) {
				respCode = protocol
						.setInput(0, 20, mAppId, mPkgName, mActionType, mRequestTagList, mActionTagId)
						.setOutput(mActionData, mActionTagList).request();
			} else {
				respCode = protocol
						.setInput(0, 20, mAppId, mPkgName, mActionType, mRequestTagList, mActionTagId, tabIndex)
						.setOutput(mActionData, mActionTagList).request();
			}
		}
		if (respCode == 200) {
			// Example: three returned tags become four, with an "all" tag at index 0 that carries
			// the current mActionTagId, and setupActionTags marks it selected.
			if (mActionTagList != null && mActionTagList.size() != 0) {
				mShowTagList = true;
				// 重新设置一下requestTagList
				mRequestTagList = 0;
				// 处理标签数据
				ActionTagInfo tagInfo = new ActionTagInfo();
				tagInfo.setId(mActionTagId);
				tagInfo.setTagTitle(mActivity.getString(R.string.tab_gift_all));
				mActionTagList.add(0, tagInfo);
			}
			diffrentGroup(mActionData, mActionSections);
			return true;
		}
		// A code other than 200 still returns true unless JSONProtocol classes it as a server
		// error.
		return JSONProtocol.isServerError(respCode) ? false : true;
	}

	/**
	 * Sorts items by state code: 1 goes to begin, 2 to unbegin and any other value to finish.
	 * Non-empty groups are then appended in the order state 2, state 1, rest. Example: states [1,
	 * 3, 2, 1] give the groups [third], [first, fourth], [second]. A null input adds nothing.
	 */
	private void diffrentGroup(List<ActionInfo> mO, List<ActionGroupInfo> mN) {
		if (mO != null) {
			List<ActionInfo> begin = new ArrayList<ActionInfo>();
			List<ActionInfo> unbegin = new ArrayList<ActionInfo>();
			List<ActionInfo> finish = new ArrayList<ActionInfo>();

			for (int i = 0; i < mO.size(); i++) {
				ActionInfo item = mO.get(i);
				if (item.getStateCode() == 1) {
					begin.add(item);
				} else if (item.getStateCode() == 2) {
					unbegin.add(item);
				} else {
					finish.add(item);
				}
			}

			if (unbegin.size() != 0) {
				ActionGroupInfo group = new ActionGroupInfo();
				group.setName(mActivity.getString(R.string.action_section_isbegin));
				group.setActions(unbegin);
				mN.add(group);
			}
			if (begin.size() != 0) {
				ActionGroupInfo group = new ActionGroupInfo();
				group.setName(mActivity.getString(R.string.action_section_unbegin));
				group.setActions(begin);
				mN.add(group);
			}
			if (finish.size() != 0) {
				ActionGroupInfo group = new ActionGroupInfo();
				group.setName(mActivity.getString(R.string.action_section_isfinish));
				group.setActions(finish);
				mN.add(group);
			}
		}

	}

	/**
	 * Must be called before getView, because initView calls the listener without a null check.
	 */
	public void registerTagIdObserver(setActionTagIdListener mTagIdListener) {
		this.mTagIdListener = mTagIdListener;
	}

	public interface setActionTagIdListener {
		void setTagId(long tagId);
	}

	public void initView() {
		mRootView = new FrameLayout(mActivity);
		// The tag layout stacks four children in the FrameLayout: the list, the loading overlay,
		// the tag panel and the more button, with later children drawn over earlier ones.
		if (mShowTagList) {
			RelativeLayout rl = new RelativeLayout(mActivity);
			loading = new LoadingFrame(mActivity) {
				int code;

				// Uses the field protocol. The result lands in mActionData and, on 200, is
				// regrouped into a new list that the posted Runnable swaps into the adapter before
				// scrolling to the top. Returns true for 200 and for 204.
				public boolean load(View parent) {
					if (mActionType == 0) {
						code = protocol.setInput(0, 20, mAppId, mPkgName, mActionType, mRequestTagList, mActionTagId)
								.setOutput(mActionData).request();
					} else {
						code = protocol.setInput(0, 20, mAppId, mPkgName, mActionType, mRequestTagList, mActionTagId, tabIndex)
								.setOutput(mActionData).request();
					}
					
					if (code == 200) {
						final List<ActionGroupInfo> sections = new ArrayList<ActionGroupInfo>(20);
						diffrentGroup(mActionData, sections);
						post(new Runnable() {
							@Override
							public void run() {
								setVisibility(GONE);
								reset();
								mAdapterAction.setData(sections);
								mActionLst.setSelection(0);
							}
						});
						return true;
					}

					return code == 204;
				}

				// Reports content only after the last load got a 200.
				public boolean hasContent() {
					return code == 200;
				}

				@Override
				public View createLoadedView() {
					setVisibility(View.GONE);
					return null;
				}

			};

			// Consuming every touch keeps taps from reaching the list while the overlay is
			// showing.
			loading.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			loading.setVisibility(View.GONE);

			LinearLayout rootTag = new LinearLayout(mActivity);
			rootTag.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			rootTag.setOrientation(LinearLayout.VERTICAL);

			flow = new FlowLayout(mActivity);
			flow.setId(R.id.action_tags_layout);
			flow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			View divider = new View(mActivity);
			divider.setBackgroundResource(R.drawable.divider);
			divider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));

			// Semi-transparent layer under the tags, shown while the panel is expanded; tapping it
			// collapses the panel back to two lines.
			cloud = new View(mActivity);
			cloud.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			cloud.setBackgroundColor(Color.parseColor("#7f000000"));
			cloud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isOpen) {
						view.setVisibility(View.GONE);
						flow.setMaxLines(2);
						isOpen = false;
						moreBtn.setSelected(false);
					}
				}
			});
			cloud.setVisibility(View.GONE);

			rootTag.addView(flow);
			rootTag.addView(divider);
			rootTag.addView(cloud);

			int tagMoreBtnTopMargin = mActivity.getThemeDimensionPixel(R.dimen.tag_more_btn_top_margin);
			int tagMoreBtnBottomMargin = mActivity.getThemeDimensionPixel(R.dimen.tag_more_padding_bottom);

			moreBtnLin = new LinearLayout(mActivity);
			FrameLayout.LayoutParams linParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Pins the more button to the top-right corner.
			linParams.gravity = Gravity.TOP | Gravity.RIGHT;
			moreBtnLin.setLayoutParams(linParams);
			moreBtnLin.setPadding(spacing, tagMoreBtnTopMargin, left, tagMoreBtnBottomMargin);

			moreBtn = new ImageView(mActivity);
			moreBtn.setId(R.id.tags_more);
			moreBtn.setVisibility(View.GONE);
			moreBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			moreBtn.setImageResource(R.drawable.selector_more_tag_arrow);
			moreBtn.setBackgroundResource(R.drawable.selector_more_tag_bg);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mActivity.getThemeDimensionPixel(R.dimen.column_grid_item_height),
					mActivity.getThemeDimensionPixel(R.dimen.column_grid_item_height));
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			moreBtn.setLayoutParams(params);
			// Toggles between two tag lines and unlimited lines, keeping the cloud's visibility,
			// isOpen and the button's selected state in step. The same collapse steps are repeated
			// in the cloud, tag-click and back-key handlers, so they must change together.
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isOpen) {
						// 点击关闭
						cloud.setVisibility(View.GONE);
						flow.setMaxLines(2);
						isOpen = false;
						moreBtn.setSelected(false);
					} else {
						// 点击打开
						cloud.setVisibility(View.VISIBLE);
						flow.setMaxLines(Integer.MAX_VALUE);
						isOpen = true;
						moreBtn.setSelected(true);
					}
				}
			});

			moreBtnLin.addView(moreBtn);

			flow.setBackgroundColor(Color.WHITE);
			flow.setStyle(LinearLayout.HORIZONTAL);
			flow.setMaxLines(2);
			flow.setHorizontalSpacing(spacing);
			flow.setVerticalSpacing(spacing);
			flow.setPadding(left, mActivity.dip2px(1), left, mActivity.dip2px(10));
			flow.setVariable(true);
			flow.setMoreBtnWidth(mActivity.getThemeDimensionPixel(R.dimen.column_grid_item_height));
			// The flow calls back onMoreBtnVisible and onMeasureHeight, which show the more button
			// and move the list down.
			flow.setMoreBtnVisible(this);
			flow.setFlowLayoutMeasureHeight(this);
			flow.setInRecycleView(true);
			// Touches that no tag view handles are consumed here, so they do not pass through to
			// the list under the panel.
			flow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			setupActionTags(mActionTagList);
			
			
			
			mActionLst = new MarketListView(mActivity);
			mAdapterAction = new ActionInfoListAdapterForSection(mActivity, mActionSections, mActionLst, null,true ,mPath , mActionType , this , tabIndex);
			///标签点击时自动操作的tagid
			mTagIdListener.setTagId(mActionTagId);
			
			mAdapterAction.setToEndEnabled(true);
			mActionLst.setAdapter(mAdapterAction);
			mActionLst.setFadingEdgeLength(0);
			rl.addView(mActionLst, reParams);

			mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.color.bg_page));
			mRootView.addView(rl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mRootView.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mRootView.addView(rootTag);
			mRootView.addView(moreBtnLin);
		} else {
			RelativeLayout rl = new RelativeLayout(mActivity);
			mActionLst = new MarketListView(mActivity);
			mAdapterAction = new ActionInfoListAdapterForSection(mActivity, mActionSections, mActionLst, null,true ,mPath , mActionType , this , tabIndex);
			///标签点击时自动操作的tagid
			mTagIdListener.setTagId(mActionTagId);
			
			mAdapterAction.setToEndEnabled(true);
			mActionLst.setAdapter(mAdapterAction);
			mActionLst.setFadingEdgeLength(0);
			rl.addView(mActionLst, reParams);
			mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.color.bg_page));
			mRootView.removeView(rl);
			mRootView.addView(rl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	// 加载标签
	private void setupActionTags(List<ActionTagInfo> tagList) {
		// Index 0 starts selected; after loadData, that is the "all" tag.
		for (int i = 0; i < tagList.size(); i++) {
			final ItemActionTagInfoHolder itemHolder = new ItemActionTagInfoHolder(mActivity, tagList.get(i));
			if (i == 0) {
				itemHolder.setSelecte(true);
				currentSelectedItem = itemHolder;
			}
			View view = itemHolder.getRootView();
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object oj = itemHolder.getData();
					if (!(oj instanceof ActionTagInfo)) {
						return;
					}
					final ActionTagInfo tag = (ActionTagInfo) oj;
					// The path node is appended and the panel is collapsed on every tap, even when
					// the tapped tag is already selected.
					PathAnalysis.append(1441795);
					protocol.setPath(PathAnalysis.getPath());
					if (isOpen) {
						cloud.setVisibility(View.GONE);
						flow.setMaxLines(2);
						isOpen = false;
						moreBtn.setSelected(false);
					}
					// Tapping the tag that is already selected stops here, and no request is sent.
					if (mActionTagId == tag.getId()) {
						return;
					}
					mActionTagId = tag.getId();
					mTagIdListener.setTagId(mActionTagId);

					currentSelectedItem.setSelecte(false);
					itemHolder.setSelecte(true);
					currentSelectedItem = itemHolder;
					loading.setLoading();
					loading.show();
					loading.setVisibility(View.VISIBLE);
					// The fetch runs on CommonTaskExecutor, and reqTagItem posts its UI changes
					// back through the activity.
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							reqTagItem();
						}
					});
				}
			});
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			flow.addView(view, params);
		}
	}

	/**
	 * Always sends tabIndex, including for type 0, unlike loadData. On 200 the data is regrouped
	 * into a new list, so the adapter's data is replaced. On 204 it calls resetNo, and any other
	 * code resets the loading frame and shows it again.
	 */
	private void reqTagItem() {
		int code  = protocol.setInput(0, 20, mAppId, mPkgName, mActionType, mRequestTagList, mActionTagId, tabIndex).setOutput(mActionData).request();
		if (code == 200) {
			final List<ActionGroupInfo> sections = new ArrayList<ActionGroupInfo>(20);
			diffrentGroup(mActionData, sections);
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					mAdapterAction.setData(sections);
					mActionLst.setSelection(0);
				}
			});
		} else if (code == 204) {
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					loading.resetNo();
				}
			});
		} else {
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					loading.reset();
					loading.show();
				}
			});
		}
	}

	@Override
	public void onMoreBtnVisible() {
		moreBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMeasureHeight(int height) {
		// Moves the list down by the measured tag panel height, so its first rows are not covered
		// by the panel.
		reParams.setMargins(0, height, 0, 0);
	}

	public void onDestory() {
		if (mActionLst != null) {
			// Only rows currently attached as list children have their holders destroyed.
			for (int i = 0; i < mActionLst.getChildCount(); i++) {
				View item = mActionLst.getChildAt(i);
				if (item != null) {
					Object obj = item.getTag();
					if (obj instanceof ActionInfoHolder) {
						((ActionInfoHolder) obj).onDestory();
					}
				}
			}
		}

		if (mActionTagList != null) {
			for (ActionTagInfo info : mActionTagList) {
			}
			mActionTagList.clear();
		}
		
		// Which path node is removed depends on the action type: 1, 2 or any other value.
		if (mActionType == 1) {
			PathAnalysis.remove(53739520, true);
		}else if (mActionType == 2) {
			PathAnalysis.remove(53805056, true);
		}else {
			PathAnalysis.remove(1441792, true);
		}
		if (tabIndex == 1) {

		} else if (tabIndex == 2) {

		}
		PathAnalysis.removeToLastPathUiNode();
		PathAnalysis.markBackward();
	}

	public void refreshAdapterViewSafe() {
		// The adapter exists only after getView, so before that this does nothing.
		if (null != mAdapterAction && mActivity != null) {
			mActivity.refreshAdapterViewSafe(mAdapterAction);
		}
	}

	/**
	 * 返回键后的处理, 是否处理事件
	 * 
	 * @return 处理事件
	 */
	public boolean onBackKeyPressed() {
		// isOpen can only become true through the more button, which exists only in the tag
		// layout. When no tags were shown, this returns false without touching the views that were
		// never created.
		if (isOpen) {
			cloud.setVisibility(View.GONE);
			flow.setMaxLines(2);
			isOpen = false;
			moreBtn.setSelected(false);
			return true;
		}
		return false;
	}
}
