/*
 * Builds the lower half of the personal-account screen in code: a gold-mall section that shows
 * either a horizontally scrolling strip of up to eight gift tiles or up to two expandable redeem
 * rows, then a block of account rows (security, password, favorites, feedback) and a hidden logout
 * bar. Clicks on the section title and on the account rows all go through onTitleItemClick to
 * mTitleItemListener, whose default opens the matching activity on mActivity and, on some paths,
 * sends users with no stored user name to AccountTransactionsActivity first. The constructor
 * registers this view with DataPref and FeedbackManager, so the owner is expected to call
 * unRegisterDataPrefObserver when the screen goes away. Changes to the "land" preference key
 * toggle the security row, and feedback read or reply events refresh an unread dot on the feedback
 * row.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AccountManager;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.control.FeedbackManager.OnFeedbackReadObserver;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.csj.CSJAdUtils;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.net.protocol.ReqGoldMallFromDuibaProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPref.DataPrefObserver;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ChangePasswordActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.FeedbackListActivity;
import com.priravan.market.ui.GoldMallForDuibaActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.PointRedeemActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.holder.PointRedeemHolder;
import com.priravan.market.ui.holder.SimplePointRedeemHolder;
import com.priravan.market.ui.holder.TaskInfoHolder;
import com.priravan.market.ui.widget.AccountInformationMiddleView.TitlePanelType;
import com.priravan.market.ui.widget.AccountTitlePanel.OnTitleItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料页面控件
 */
public class AccountInformationUndernearth extends LinearLayout implements
		OnTitleItemClickListener, DataPrefObserver, OnFeedbackReadObserver {
	/** 标题 */
	private AccountTitlePanel centerOfTaskPanel, pointRedeemPanel;

	/** 水平线高度 */
	public static final int HORIZONTAL_LINE_HEIGHT = 1;
	/**
	 * Scroller that wraps goldMallPanel so the gift tiles can extend past the screen width; handed
	 * out through getGoldMallScrollView.
	 */
	private HorizontalScrollView goldMallScrollView;
	/**
	 * Holds the gift tiles, each placed by its left margin; it is emptied at the start of both
	 * initDuibaData and initPointRedeemData, so only one layout mode is visible at a time.
	 */
	private RelativeLayout goldMallPanel;
	/**
	 * Vertical panel with the two redeem holders and a divider between them; it is shown only by
	 * initPointRedeemData and hidden by initDuibaData.
	 */
	private LinearLayout pointHolderPanel;
	/**
	 * 分享软件
	 */
	private TaskInfoHolder shareSoftHolder;
	/**
	 * 发表评论
	 */
	private TaskInfoHolder publishCommentHolder;
	/**
	 * 领取礼物
	 */
	private TaskInfoHolder receiveGiftHolder;
	/**
	 * Account rows built in initView; pwdModify starts hidden and nothing in this class shows it
	 * again, while safeView follows the login state through triggerTheAccountRelativeView.
	 */
	private AccountSafeView safeView, pwdModify, collectView, feedback;
	/**
	 * 积分兑换条目
	 */
	private SimplePointRedeemHolder[] pointRedeemHolders = new SimplePointRedeemHolder[2];
	/** 注销 按钮 */
	private TextView btn_logn_out;
	/**
	 * Scratch layout params reused in initView; each assignment creates a new instance before the
	 * next addView, so no two children share one object.
	 */
	private LinearLayout.LayoutParams lParams;
	/**
	 * Owning activity, used as the context for every child view, for dp and theme lookups, and to
	 * start the target screens.
	 */
	private AccountPersonalActivity mActivity;
	private RelativeLayout.LayoutParams rParams;
	/** 任务中心和金币商城的父布局 */
	private LinearLayout headerOfCenterTaskContainer,headerOfPointReddemContainer;
	/**
	 * Rows for the second and third task entries; refreshTaskViewStep1 shows or hides them
	 * according to how many tasks it receives.
	 */
	private RelativeLayout publicComRoot, receiveGiftRoot;
	/**
	 * Filled from the header container's background padding in initView; its bottom value is
	 * reused later as the bottom padding of the first redeem row.
	 */
	private Rect padding = new Rect();
	
	/**
	 * One listener shared by every gift tile; it acts only when the gold-mall mode preference is
	 * on and the tapped item has a non-empty use way, so taps are ignored in any other state.
	 */
	private OnClickListener mGoldViewListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (DataPref.getInstance(mActivity).goldMallForDuiBa()) {
				if(mPointRedeemInfos!=null){
					// The tag was set to the tile's list index in initDuibaData, so converting it
					// to a string and parsing it yields that index again, e.g. tag 3 gives item 3.
					int tag = Integer.parseInt(v.getTag().toString());
					// The bounds and null checks cover a list that was replaced after the tiles
					// were built, for example by a later refresh with fewer entries.
					if(tag < mPointRedeemInfos.size() && mPointRedeemInfos.get(tag)!=null && !StringUtils.isEmpty(mPointRedeemInfos.get(tag).getUseWay())){
						PathAnalysis.append(38797325L);
						// With no stored user name, the item's URL is kept in GlobalData and the
						// login screen is started with request code 24, which lets the result be
						// told apart from the other login requests (4 and 15) raised in this
						// class.
						if (DataPref.getInstance(mActivity)
								.userNameIsEmpty()) {
							// 用户未登陆账户，登陆后直接跳转到对应页面
							GlobalData.getInstance().setLotteryUrl(
									mPointRedeemInfos.get(tag).getUseWay());
							Intent intent = new Intent(mActivity,
									AccountTransactionsActivity.class);

							mActivity.startActivityForResult(intent, 24);
						} else {
							
							// Logged-in path opens the mall directly with the item URL and type 4,
							// whereas the title-panel path below uses type 1 and no URL.
							Intent intent = new Intent(mActivity,
									GoldMallForDuibaActivity.class);
							intent.putExtra("EXTRA_DUIBA_LOTTERY",
									mPointRedeemInfos.get(tag).getUseWay());
							intent.putExtra("EXTRA_DUIBA_TYPE", 4);
							mActivity.startActivity(intent);
						}
					}
				}
				
				
			}
		}
	};
	/**
	 * 积分兑换列表
	 */
	private List<PointRedeemInfo> mPointRedeemInfos = new ArrayList<PointRedeemInfo>();
	/**
	 * 任务列表
	 */
	private List<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
	/**
	 * Default routing of row and title clicks by TitlePanelType; setOnTitleItemClickListener can
	 * swap it out, and onTitleItemClick does nothing once it has been set to null.
	 */
	private AccountTitlePanel.OnTitleItemClickListener mTitleItemListener = new AccountTitlePanel.OnTitleItemClickListener() {

		@Override
		public void onTitleItemClick(TitlePanelType type) {
			switch (type) {
			case ACCOUNT_SAFE:
				// 账号安全
				mActivity.startActivity(new Intent(mActivity,
						WapBindActivity.class));
				break;
			case ACCOUNT_PWDMODIFY:
				// 密码修改
				mActivity.startActivity(new Intent(mActivity,
						ChangePasswordActivity.class));
				break;
			case ACCOUNT_FEEDBACK:
				// 意见反馈
				List<FeedbackInfo> listFeedbackInfos = FeedbackManager
						.getInstance(mActivity).load();
				// Stored feedback decides the target screen: any saved entry opens the list, an
				// empty or null result opens the commit form.
				if (listFeedbackInfos != null && listFeedbackInfos.size() > 0) {
					// 有反馈信息，直接显示反馈列表
					Intent it = new Intent(mActivity,
							FeedbackListActivity.class);
					mActivity.startActivity(it);
				} else {
					// 没有反馈信息，则直接进入反馈提交页面
					Intent it = new Intent(mActivity,
							FeedbackCommitActivity.class);
					mActivity.startActivity(it);
				}
				break;
			case ACCOUNT_COLLECT:
				// 我的收藏
				PathAnalysis.append(38797315L);
				// Not logged in leads to the login screen with request code 4; logged in opens
				// favorites and then calls blockAccountStatusCheck on AccountManager.
				if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
					mActivity.startActivityForResult(new Intent(mActivity,
							AccountTransactionsActivity.class), 4);

				} else {
					mActivity.startActivity(new Intent(mActivity,
							MyFavoritesActivity.class));
					AccountManager.getInstance(mActivity)
					.blockAccountStatusCheck();
				}
				break;
			case RECEIVEGIFT:
			    //更多金币
				PathAnalysis.append(38797321L);
				// In gold-mall mode login is required first (request code 15); otherwise
				// PointRedeemActivity opens without any login check.
				if (DataPref.getInstance(mActivity).goldMallForDuiBa()) {
					if (DataPref.getInstance(mActivity)
							.userNameIsEmpty()) {
						// 用户未登陆账户，登陆后直接跳转到对应页面
						Intent intent = new Intent(mActivity,
								AccountTransactionsActivity.class);

						mActivity.startActivityForResult(intent, 15);
					} else {
						// 打开金币商城
						Intent intent = new Intent(mActivity,
								GoldMallForDuibaActivity.class);
						intent.putExtra("EXTRA_DUIBA_TYPE", 1);
						mActivity.startActivity(intent);
					}
				
				} else {
					mActivity.startActivity(new Intent(mActivity,
							PointRedeemActivity.class));
				}
				break;
			case TASKCENTER:
				PathAnalysis.append(38797319L);
				// 任务中心
				mActivity.startActivity(new Intent(mActivity,
						TaskCenterActivity.class));
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Field order matters: mScrollView has to be set before initView, because the redeem holders
	 * receive it there through setScrollView, and isTzOn is copied before any refresh can run.
	 * Observers are registered before the views exist, which is why the feedback-dot refresh
	 * checks that feedback is non-null.
	 */
	public AccountInformationUndernearth(AccountPersonalActivity activity,ScrollView scorll) {
        super(activity);
        setOrientation(LinearLayout.VERTICAL);
        mActivity = activity;
        isTzOn = activity.isTzOn;
        mScrollView = scorll;
        registerDataPrefObserver();
        initView();
    }
	
	/**
	 * Copied from the activity in the constructor; while it is true, refreshTaskView returns at
	 * once and leaves the task views untouched.
	 */
	boolean isTzOn = false;
	
	/**
	 * Registers for both preference changes and feedback read events; called once by the
	 * constructor, so calling it again registers a second time.
	 */
	public void registerDataPrefObserver() {
		DataPref.getInstance(mActivity).registerDataPrefObserver(this);
		FeedbackManager.getInstance(mActivity).registerFeedbackReadObs(this);
	}

	/**
	 * Counterpart to registerDataPrefObserver; it removes both registrations made there.
	 */
	public void unRegisterDataPrefObserver() {
		DataPref.getInstance(mActivity).unregisterDataPrefObserver(this);
		FeedbackManager.getInstance(mActivity)
				.unregisterFeedbackReadObs(this);
	}
	
	/**
	 * Replaces the default routing entirely, for the gold-mall title panel and for every account
	 * row alike, since all of them call onTitleItemClick, which forwards here.
	 */
	public void setOnTitleItemClickListener(OnTitleItemClickListener listener) {
		mTitleItemListener = listener;
	}

	/**
	 * 用积分兑换数据刷新页面，并按登录状态显示账号相关条目
	 * 
	 * @param ponitRedeemList
	 * @param list
	 */
	public void refreshAllWithData(List<PointRedeemInfo> ponitRedeemList,
			List<TaskInfo> list) {
		// 积分列表
		refreshPonitRedeemView(ponitRedeemList);
		// The security row visibility is set from the stored user name at refresh time, in
		// addition to the live updates made by onDataPrefChange.
		triggerTheAccountRelativeView(isUserLoginIn());
	}

	/**
	 * 刷新任务中心视图
	 * 
	 * @param taskInfos
	 */
	public void refreshTaskView(List<TaskInfo> taskInfos) {
		// Task data is kept in mTaskInfos and drives up to three task rows.
		refreshTaskViewStep1(taskInfos);
	}

	private void refreshTaskViewStep1(List<TaskInfo> taskInfos) {
		if(isTzOn){
			return ;
		}
		// The caller's list is stored as is, not copied, so later changes made by the caller show
		// up on the next refresh.
		this.mTaskInfos = taskInfos;
		TaskInfo[] taskInfoArr;
		if (taskInfos != null && taskInfos.size() > 0) {
			headerOfCenterTaskContainer
					.setVisibility(LinearLayout.VISIBLE);
			centerOfTaskPanel.setVisibility(LinearLayout.VISIBLE);
			centerOfTaskPanel.setTag(null);
			centerOfTaskPanel.setTitle("任务中心");
			centerOfTaskPanel.setValue("");
			taskInfoArr = new TaskInfo[mTaskInfos.size()];
			mTaskInfos.toArray(taskInfoArr);
			// 最多显示3个任务，根据具体个数分别处理
			switch (taskInfoArr.length) {
			default:
			case 3:
				receiveGiftRoot.setVisibility(LinearLayout.VISIBLE);
				receiveGiftHolder.setData(taskInfoArr[2]);
				receiveGiftHolder.setupTaskHoder();
			case 2:
				publicComRoot.setVisibility(LinearLayout.VISIBLE);
				publishCommentHolder.setData(taskInfoArr[1]);
				publishCommentHolder.setupTaskHoder();
			case 1:
				shareSoftHolder.getRootView().setVisibility(
						LinearLayout.VISIBLE);
				shareSoftHolder.setData(taskInfoArr[0]);
				shareSoftHolder.setupTaskHoder();
				break;
			}
			// 隐藏多余的任务条目
			switch (taskInfoArr.length) {
			case 1:
				publicComRoot.setVisibility(LinearLayout.GONE);
			case 2:
				receiveGiftRoot.setVisibility(LinearLayout.GONE);
			case 3:
			default:
				break;
			}

		} else {
			// 隐藏任务列表
			headerOfCenterTaskContainer
					.setVisibility(LinearLayout.GONE);
			centerOfTaskPanel.setVisibility(LinearLayout.GONE);
			shareSoftHolder.getRootView().setVisibility(
					LinearLayout.GONE);
			publicComRoot.setVisibility(LinearLayout.GONE);
			receiveGiftRoot.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * 刷新金币商城视图
	 * 
	 * @param ponitRedeemList
	 */
	public void refreshPonitRedeemView(List<PointRedeemInfo> ponitRedeemList) {
		mPointRedeemInfos = ponitRedeemList;
		if (DataPref.getInstance(mActivity).goldMallForDuiBa()) {
			// 金币数据封装
			String lotteryData = DataPrefBranch.getInstance(mActivity)
					.getGoldMallFromDuibaData();
			if (!StringUtils.isEmpty(lotteryData)) {
				List<PointRedeemInfo> pointRedeemInfos = ReqGoldMallFromDuibaProtocol
						.parseGoldList(lotteryData);
				if (pointRedeemInfos != null) {
					mPointRedeemInfos = pointRedeemInfos;
					initDuibaData();
				} else {
					// Restores the caller's list before the fallback, so the rows never show a
					// partly parsed result.
					mPointRedeemInfos = ponitRedeemList;
					initPointRedeemData();
				}

			} else {

				initPointRedeemData();
			}
		} else {

			initPointRedeemData();
		}

	}
	
	/**
	 * Tile mode shows the header even when the parsed list is empty; in that case no tiles are
	 * added and the strip stays blank.
	 */
	private void initDuibaData() {
	    headerOfPointReddemContainer.setVisibility(LinearLayout.VISIBLE);
        pointRedeemPanel.setVisibility(LinearLayout.VISIBLE);
        pointRedeemPanel.setTag(null);
        pointRedeemPanel.setTitle("金币商城");
        pointRedeemPanel.setValue("");
        goldMallPanel.removeAllViews();
        
        // Caps the strip at eight tiles; a list of 12 items shows only the first 8.
        final int nItemCount = Math
                .min(mPointRedeemInfos.size(), 8);
        int gap = mActivity.dip2px(12);
        final int linearLayoutwidth = mActivity.dip2px(150);
        //布局  最多八个礼物
        for (int i = 0; i < nItemCount; ++i) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Tiles sit side by side at a step of width plus one gap. At a density of 2, width is
            // 300 px and gap is 24 px, so tile i=2 starts at 648 px. Each tile's content also has
            // a gap margin on both sides, so neighbouring contents end up exactly one gap apart.
            params.leftMargin = (i*(linearLayoutwidth+gap));
            View v = this.getGoldMallView(mPointRedeemInfos.get(i),gap,linearLayoutwidth);
            v.setBackgroundDrawable(mActivity
                    .getThemeDrawable(R.drawable.bg_list_item_trans));
            // Ids 200 and up keep tiles distinct from the fixed ids 502, 504 and 505 used
            // elsewhere in this view, for up to eight tiles.
            v.setId(200+i);
            v.setTag(i);
            v.setOnClickListener(mGoldViewListener);
            goldMallPanel
                    .addView(
                            v,
                            params);
        }
        
        // Tile mode replaces the redeem rows, so their panel is hidden.
        pointHolderPanel.setVisibility(LinearLayout.GONE);
	}
	private void initPointRedeemData() {
	    // Clears any tiles left from an earlier tile-mode refresh before the rows are shown.
	    goldMallPanel.removeAllViews();
	    if (mPointRedeemInfos != null  && mPointRedeemInfos.size() > 0) {
            headerOfPointReddemContainer.setVisibility(LinearLayout.VISIBLE);
            pointRedeemPanel.setVisibility(LinearLayout.VISIBLE);
            pointRedeemPanel.setTag(null);
            pointRedeemPanel.setTitle("金币商城");
            pointRedeemPanel.setValue("");
            pointHolderPanel.setVisibility(LinearLayout.VISIBLE);
            PointRedeemInfo[] pointRedeemInfoArr = new PointRedeemInfo[mPointRedeemInfos
                    .size()];
            mPointRedeemInfos.toArray(pointRedeemInfoArr);
            // 最多显示2个兑换条目
            switch (pointRedeemInfoArr.length) {
            default:
            case 2:
                pointRedeemHolders[1].getRootView().setVisibility(
                        LinearLayout.VISIBLE);
                pointRedeemHolders[1].setData(pointRedeemInfoArr[1]);
                pointRedeemHolders[1].loadImages();
                pointRedeemHolders[1].setupHolder();
            case 1:
                pointRedeemHolders[0].getRootView().setVisibility(
                        LinearLayout.VISIBLE);
                pointRedeemHolders[0].setData(pointRedeemInfoArr[0]);
                pointRedeemHolders[0].loadImages();
                pointRedeemHolders[0].setupHolder();
                break;
            }
            // 只有一个条目时隐藏第二个
            switch (pointRedeemInfoArr.length) {
            case 1:
                pointRedeemHolders[1].getRootView().setVisibility(
                        LinearLayout.GONE);

            }
        } else {
            // A null or empty list hides the whole gold-mall section, including its header.
            headerOfPointReddemContainer.setVisibility(LinearLayout.GONE);
            pointRedeemPanel.setVisibility(LinearLayout.GONE);
            pointHolderPanel.setVisibility(LinearLayout.GONE);
        }
	}
	
	/**
	 * 创建金币商城条目视图
	 * @param info
	 * @param gap 内部间距
	 * @param linearLayoutwidth 条目宽度
	 * @return
	 */
	private View getGoldMallView(final PointRedeemInfo info,int gap,int linearLayoutwidth){
	    final ImageFrame imageFrame;
	    int textGap = mActivity.dip2px(6);
	    LinearLayout.LayoutParams params = null;
        final LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout frameLayout = new FrameLayout(mActivity);
        //图标
        params = new LinearLayout.LayoutParams(
                linearLayoutwidth, mActivity.dip2px(93));
        // The top margin comes from a theme dimension, while the side margins reuse the gap passed
        // in by the caller.
        params.topMargin = mActivity.getThemeDimensionPixel(R.dimen.screen_thumb_horizontal_padding);
        params.rightMargin = gap;
        params.leftMargin = gap;
        linearLayout.addView(frameLayout, params);
        imageFrame = new ImageFrame(mActivity);
        imageFrame.setId(505);
        // The loader is keyed by the image URL. The callbacks read the in-memory icon cache, load
        // or download the image in the background, and set it on the frame when loading finishes.
        AsyncImageLoader.getInstance(mActivity).load(
                info.getPrImgUrl(), new AsyncImageLoader.ImageLoader() {
                    @Override
                    public void onLoadComplete(Object loadedObj,
                            Drawable image) {
                        // Applies the image only when it belongs to this tile's URL, so an image
                        // delivered for another key is never shown here, and stores it in
                        // ImageMemCache for later getCachedImage calls.
                        if (loadedObj.equals(info.getPrImgUrl())) {
                        	ImageMemCache.putIcon(loadedObj,
    								image);
                            ImageMemCache.keepIcon(image);
                            imageFrame.setForegroundDrawable(image,true);

                        }
                    }

                    @Override
                    public Drawable loadInBackground(Object srcObj) {
                        // The local file id is the URL string's hash code in decimal, so the same
                        // URL always maps to the same stored file; the image is downloaded only
                        // when no local copy is found.
                        String iconID = String.valueOf(srcObj.hashCode());
                        Drawable bg = AsyncImageLoader.loadLocalImage(mActivity,
                                iconID, false);
                        if (bg == null) {
                            bg = AsyncImageLoader.downloadImage(mActivity, iconID,
                                    (String) srcObj, false);
                        }
                        return bg;
                    }

                    @Override
                    public Drawable getCachedImage(Object srcObj) {
                        // When the icon setting is off, the frame's foreground is cleared and no
                        // cached image is returned.
                        if (!SettingsManager.getInstance(mActivity)
                                .isShowIcon()) {
                            imageFrame.setForegroundDrawable(null);

                            return null;
                        }
                        if (srcObj.equals(info.getPrImgUrl())) {
                            return ImageMemCache.getIcon(srcObj);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public boolean onLoadStart(Object srcObj) {

                        return true;
                    }
                });


        frameLayout.addView(imageFrame,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        // The selector view is added after the image frame, so it is drawn above the image and
        // supplies the tile's pressed look.
        View view = new View(mActivity);
        view.setBackgroundResource(R.drawable.item_round_backgroud_selector);
        frameLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int aplitFontSize =mActivity
                .getThemeDimensionPixel(R.dimen.general_rule_f_2);
        TextView nameTextView = new TextView(mActivity);
        nameTextView.setText(info.getPrRemark());
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        		aplitFontSize);
        nameTextView.setTextColor(mActivity
                .getThemeColor(R.color.general_rule_c_9));
        nameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                linearLayoutwidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.topMargin = textGap;
        lparam.rightMargin = gap;
        lparam.leftMargin = gap;
        linearLayout.addView(nameTextView, lparam);
        
        TextView textView = new TextView(mActivity);
        textView.setText(info.getPrName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity
                        .getThemeDimensionPixel(R.dimen.text_size_17_pt));
        textView.setTextColor(mActivity
                .getThemeColor(R.color.setting_title_color));
        // Single line, end ellipsis and at most 8 ems together keep long names from widening the
        // tile.
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxEms(8);
        lparam = new LinearLayout.LayoutParams(
                linearLayoutwidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.topMargin = mActivity.dip2px(3);
        lparam.rightMargin = gap;
        lparam.leftMargin = gap;
        lparam.bottomMargin = textGap;
        linearLayout.addView(textView, lparam);
        return linearLayout;
	}
	
	/**
	 * 返回兑換列表是否显示
	 * 
	 * @return
	 */
	public boolean isHeaderOfPointReddemContainerVisible() {

		// Lets the owner know whether the gold-mall section is currently shown in either mode.
		return headerOfPointReddemContainer.getVisibility() == VISIBLE ? true
				: false;
	}

	public View getGoldMallScrollView() {

		return goldMallScrollView;
	}
	/**
	 * 返回个人资料列表
	 * @return
	 */
	public View getAccountLayout(){
		return mAccountLayout;
	}
	private LinearLayout mAccountLayout ;
	private ScrollView mScrollView;
	/**
	 * Only sets the divider drawable; each caller gives it a height of HORIZONTAL_LINE_HEIGHT
	 * through layout params.
	 */
	private View getHorizontalLine(){
		View line = new View(mActivity);
		line.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.divider));
		return line;
	}
	private LinearLayout mLoginLayout;
	/**
	 * Builds the children top to bottom: the gold-mall container (40 dp title panel, horizontal
	 * tile strip, redeem-row panel), a banner-ad call, then the account block with four rows, a
	 * divider and the hidden logout bar. It ends with the initial feedback-dot refresh and a
	 * feed-video ad call.
	 */
	private void initView() {
		int paddingLeftOrRight = mActivity
				.getDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_lr);
		mActivity
				.getDimensionPixel(R.dimen.center_personal_undernearth_panel_padding_tb);
		this.setBackgroundColor(mActivity.getColorRes(R.color.bg_page));
		headerOfPointReddemContainer = new LinearLayout(mActivity);
		headerOfPointReddemContainer.setOrientation(VERTICAL);
		headerOfPointReddemContainer.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_list_item));
		// If the background reports padding, the container adopts its left, top and right values
		// and leaves the bottom at zero; otherwise it uses no padding at all.
		if (headerOfPointReddemContainer.getBackground().getPadding(padding)) {
			headerOfPointReddemContainer.setPadding(padding.left, padding.top,
					padding.right, 0);
		} else {
			headerOfPointReddemContainer.setPadding(0, 0, 0, 0);
		}
		pointRedeemPanel = new AccountTitlePanel(mActivity);
		// Registers this view as the panel's listener with type RECEIVEGIFT, so tapping the title
		// goes through onTitleItemClick to the RECEIVEGIFT case.
		pointRedeemPanel.setOnTitleItemClickListener(
				AccountInformationUndernearth.this,
				TitlePanelType.RECEIVEGIFT);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				mActivity.dip2px(40));
		headerOfPointReddemContainer.addView(pointRedeemPanel, lParams);
		goldMallScrollView = new HorizontalScrollView(mActivity);
		goldMallScrollView.setHorizontalScrollBarEnabled(false);
		
        lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		headerOfPointReddemContainer.addView(goldMallScrollView, lParams);
		goldMallPanel = new RelativeLayout(mActivity);
		goldMallPanel.setId(502);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		goldMallScrollView.addView(goldMallPanel, lParams);
		pointHolderPanel = new LinearLayout(mActivity);
		pointHolderPanel.setOrientation(LinearLayout.VERTICAL);
		pointHolderPanel.setId(504);

		// Anonymous subclass that pins the operation text and progress views to the right edge,
		// vertically centred, and returns zero for the operation padding and margin, so the row's
		// right spacing comes only from the root padding set below.
		pointRedeemHolders[0] = new SimplePointRedeemHolder(mActivity,
				null, null, 1) {
			@Override
			public View createOperationView() {
				View v = super.createOperationView();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTxtOp
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);

				lp = (RelativeLayout.LayoutParams) mPrg
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				return v;
			}
			@Override
			protected int getOperationViewPaddingRight() {
				return 0;
			}

			protected int getOperateViewRightMargin() {
				return 0;
			}
		};
		// Tapping anywhere on the row toggles its expanded state.
		pointRedeemHolders[0].getRootView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pointRedeemHolders[0].changeExpandView();
					}
				});
		pointRedeemHolders[0].setScrollView(mScrollView);
		pointRedeemHolders[0].getRootView().setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_list_item));
		// The first row takes the background's bottom padding that the container itself left at
		// zero; the second row, built below, uses zero bottom padding.
		pointRedeemHolders[0].getRootView().setPadding(0, 0,paddingLeftOrRight, padding.bottom);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pointHolderPanel.addView(pointRedeemHolders[0].getRootView(), lParams);
		// 划线布局
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				HORIZONTAL_LINE_HEIGHT);
		View horizontalLine = getHorizontalLine();
		pointHolderPanel.addView(horizontalLine, lParams);
		// Same right-pinned layout as the first holder, repeated for the second slot.
		pointRedeemHolders[1] = new SimplePointRedeemHolder(mActivity,
				null, null, 1) {
			@Override
			public View createOperationView() {
				View v = super.createOperationView();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTxtOp
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);

				lp = (RelativeLayout.LayoutParams) mPrg
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				return v;
			}

			@Override
			protected int getOperationViewPaddingRight() {
				return 0;
			}

			protected int getOperateViewRightMargin() {
				return 0;
			}
		};
		pointRedeemHolders[1].getRootView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pointRedeemHolders[1].changeExpandView();
					}
				});

		pointRedeemHolders[1].setScrollView(mScrollView);
		pointRedeemHolders[1].getRootView().setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_list_item));
		pointRedeemHolders[1].getRootView().setPadding(0, 0, paddingLeftOrRight, 0);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pointHolderPanel.addView(pointRedeemHolders[1].getRootView(), lParams);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		headerOfPointReddemContainer.addView(pointHolderPanel, lParams);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The gold-mall container is added first, so it sits above everything added to this view
		// later.
		this.addView(headerOfPointReddemContainer, lParams);
		// 广告横幅
		CSJAdUtils.createAdBannerView(mActivity, this, "YOUR_CSJ_BANNER_CODE_ID",
                32768);
		// Groups the account rows and logout bar into one child, handed out through
		// getAccountLayout.
		mAccountLayout = new LinearLayout(mActivity);
		mAccountLayout.setOrientation(VERTICAL);
		this.addView(mAccountLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// 账号安全
		safeView = new AccountSafeView(mActivity);
		safeView.setTitleItemClickListener(this,
				TitlePanelType.ACCOUNT_SAFE);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				mActivity.dip2px(60));
		mAccountLayout.addView(safeView, lParams);
		// 修改密码
		pwdModify = new AccountSafeView(mActivity);
		pwdModify.setTitleItemClickListener(this,
				TitlePanelType.ACCOUNT_PWDMODIFY);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				mActivity.dip2px(60));
		mAccountLayout.addView(pwdModify, lParams);
		pwdModify.setVisibility(GONE);
		// 收藏
		collectView = new AccountSafeView(mActivity);
		collectView.setTitleItemClickListener(this,
				TitlePanelType.ACCOUNT_COLLECT);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				mActivity.dip2px(60));
		mAccountLayout.addView(collectView, lParams);
		// 意见反馈
		feedback = new AccountSafeView(mActivity);
		feedback.setTitleItemClickListener(this,
				TitlePanelType.ACCOUNT_FEEDBACK);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				mActivity.dip2px(60));
		mAccountLayout.addView(feedback, lParams);
		lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				HORIZONTAL_LINE_HEIGHT);
		View horizontalLine1 = getHorizontalLine();
		mAccountLayout.addView(horizontalLine1, lParams);
		//退出按钮
		mLoginLayout = new LinearLayout(mActivity);
		// 注销按钮设置
		btn_logn_out = new TextView(mActivity);
		btn_logn_out.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_recommend_button));
		btn_logn_out.setText("退出账号");
		// The label copies the pressed state of mLoginLayout, so its background reacts when the
		// surrounding bar is pressed.
		btn_logn_out.setDuplicateParentStateEnabled(true);
		btn_logn_out.setTextColor(mActivity
				.getThemeColor(R.color.general_btn_text));
		btn_logn_out.setGravity(Gravity.CENTER);
		btn_logn_out.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_gift_detail));
		lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLoginLayout.addView(btn_logn_out, lParams);
		mLoginLayout.setPadding(paddingLeftOrRight, paddingLeftOrRight, paddingLeftOrRight, paddingLeftOrRight);
		lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,  mActivity.getDimensionPixel(R.dimen.btn_load_bottom_height));
		mAccountLayout.addView(mLoginLayout, lParams);
		// The logout bar starts hidden; it is exposed through getLoginOutLayout, and nothing in
		// this class shows it or handles its click.
		mLoginLayout.setVisibility(GONE);
		// Runs after the feedback row exists, so the dot starts out matching the current unread
		// count.
		refreshNewReplyFlag();

		// 信息流视频广告
		CSJAdUtils.createAdFeedVideo(mActivity, this, "YOUR_CSJ_FEED_VIDEO_CODE_ID", 8388608);
	}

	/**
	 * 刷新与给定兑换信息对应的条目
	 * 
	 * @param ponitRedeemInfo
	 */
	public void refreshPointItemHolder(PointRedeemInfo ponitRedeemInfo) {

		// Matches the given item against the stored list by id and rebuilds the holder at the same
		// position; only positions 0 and 1 have holders, so a match at a later position changes
		// nothing.
		if (mPointRedeemInfos == null) {
			return;
		}

		// Iterates over a copy of the list, so a replacement or change of the stored list during
		// the loop does not affect it.
		List<PointRedeemInfo> ponitRedeemInfosTemp = new ArrayList<PointRedeemInfo>(
				mPointRedeemInfos);
		for (int i = 0; i < ponitRedeemInfosTemp.size(); i++) {
			PointRedeemInfo ponitRedeemInfo2 = ponitRedeemInfosTemp.get(i);
			if (ponitRedeemInfo2.getPrId() == ponitRedeemInfo.getPrId()
					&& i < pointRedeemHolders.length) {
				pointRedeemHolders[i].setupHolder();
				break;
			}
		}
	}
	public LinearLayout getLoginOutLayout(){
		return mLoginLayout;
	}
	/**
	 * 用户是否已登录
	 * 
	 * @return
	 */
	private boolean isUserLoginIn() {
		// Logged in means DataPref holds a non-empty user name; the same test is used by every
		// login check in this class.
		return !DataPref.getInstance(mActivity).userNameIsEmpty();
	}

	@Override
	public void onReaded() {
		refreshNewReplyFlag();

	}

	@Override
	public void onNewReply() {
		refreshNewReplyFlag();

	}

	/** 刷新意见反馈的未读提示 */
	private void refreshNewReplyFlag() {
		// The unread count is read and the dot updated inside a posted runnable, so the view
		// change happens on the UI thread even when the feedback callbacks arrive from elsewhere.
		// E.g. a count of 2 shows the dot and 0 hides it.
		if (null != feedback) {
			post(new Runnable() {

				public void run() {
					if (null == mActivity) {
						return;
					}
					int unReadCount = FeedbackManager.getInstance(mActivity)
							.getUnReadCount();
					if (null != feedback) {
						feedback.setDotIndicatorVisible(unReadCount > 0);
					}
				}
			});
		}
	}

	
	/**
	 * 登陆完成后，隐藏或显示相关内容
	 * @param isShow
	 */
	private void triggerTheAccountRelativeView(boolean isShow) {
		// Only the security row follows login state; the other account rows stay visible either
		// way.
		int visible = isShow ? LinearLayout.VISIBLE : LinearLayout.GONE;
		safeView.setVisibility(visible);
	}

	/**
	 * 返回积分兑换条目
	 * 
	 * @return
	 */
	public PointRedeemHolder[] getPointRedeemHolders() {
		return pointRedeemHolders;
	}

	/**
	 * 标题条目点击，转交给外部监听
	 */
	@Override
	public void onTitleItemClick(TitlePanelType itemType) {
		// The single entry point for title and row clicks; it passes the type on to the current
		// listener.
		if (mTitleItemListener != null) {
			mTitleItemListener.onTitleItemClick(itemType);
		}
	}

	@Override
	public void onDataPrefChange(final String key, Object oldValue,
			final Object newValue) {
		// Skipped once the activity is finishing, and checked again inside the runnable, because
		// the activity can start finishing between the post and the run.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				if (mActivity == null || mActivity.isFinishing()) {
					return;
				}

				// Only the "land" key matters here: a non-empty new value shows the security row,
				// while null or an empty string hides it.
				if (key
						.equals("land")) {
					// 登录状态变化
					if (newValue != null && newValue.toString().length() != 0) {
						triggerTheAccountRelativeView(true);
					} else {
						triggerTheAccountRelativeView(false);
					}
				}
			}
		});
	}

	/**
	 * 账号设置条目
	 */
	public class AccountSafeView extends RelativeLayout {
		private MarketBaseActivity activity;
		private RelativeLayout.LayoutParams params;
		private RelativeLayout contentView;
		private AccountTitlePanel.OnTitleItemClickListener onItemClickListener;
		private TitlePanelType type;
		private TextView tv_lable;
		private ImageView neverIndicatorImg;

		public AccountSafeView(MarketBaseActivity context) {
			super(context);
			activity = context;
			initView();
		}

		private void initView() {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			contentView = new RelativeLayout(activity);
			contentView.setBackgroundDrawable(activity
					.getThemeDrawable(R.drawable.setting_item_back_selector));
			contentView.setPadding(mActivity.dip2px(12), 0,
					mActivity.dip2px(12), 0);
			// Forwards the type stored by setTitleItemClickListener; before that method has been
			// called, the listener is null and taps do nothing.
			contentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != onItemClickListener) {
						onItemClickListener.onTitleItemClick(type);
					}
				}
			});
			tv_lable = new TextView(activity);
			tv_lable.setGravity(Gravity.CENTER);
			tv_lable.setTextColor(activity
					.getThemeColor(R.color.setting_title_color));
			tv_lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.text_size_17_pt));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			contentView.addView(tv_lable, params);

			ImageView tv_more = new ImageView(mActivity);
			// The arrow needs an id so the bubble can be placed to its left with LEFT_OF.
			tv_more.setId(R.id.arrow_img);
			tv_more.setImageDrawable(mActivity
					.getThemeDrawable(R.drawable.clean_arrow_right));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentView.addView(tv_more, params);
			// 未读提示
			neverIndicatorImg = new ImageView(mActivity);
			neverIndicatorImg.setImageResource(R.drawable.bg_msg_bubble);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, tv_more.getId());
			params.rightMargin = mActivity.dip2px(15);
			contentView.addView(neverIndicatorImg, params);
			// INVISIBLE rather than GONE keeps the bubble's space, so the label and arrow do not
			// shift when the dot toggles.
			neverIndicatorImg.setVisibility(View.INVISIBLE);
			View vertical_line = new View(mActivity);
			vertical_line.setBackgroundDrawable(mActivity
					.getThemeDrawable(R.drawable.divider));
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			ll.addView(vertical_line, params);
			ll.addView(contentView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(ll, params);
		}

		private void setTitle(CharSequence value) {
			if (null != tv_lable) {
				tv_lable.setText(value);
			}
		}

		public void setTitleItemClickListener(
				OnTitleItemClickListener listener, TitlePanelType type) {
			this.onItemClickListener = listener;
			this.type = type;
			// Sets the label from the type; any type not listed leaves the label empty while
			// clicks still report that type.
			switch (type) {
			case ACCOUNT_SAFE:
				setTitle("账号安全");
				break;
			case ACCOUNT_PWDMODIFY:
				setTitle("修改登录密码");
				break;
			case ACCOUNT_FEEDBACK:
				setTitle("意见反馈");
				break;
			case ACCOUNT_COLLECT:
				setTitle("我的收藏");
				break;
			default:
				break;
			}
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (null != contentView) {
				contentView.setEnabled(enabled);
			}
		}

		public void setDotIndicatorVisible(boolean visible) {
			// Toggles between VISIBLE and INVISIBLE, matching the row's starting state, so the
			// layout stays the same size.
			neverIndicatorImg.setVisibility(visible ? VISIBLE : INVISIBLE);
		}
	}
}
