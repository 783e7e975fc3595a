/*
 * Builds one vertical container that serves as a list header, holding at most two banner holders
 * chosen from a list of banner models, and keeps those holders in step with new data and with
 * download, install, package and update events. The constructor copies the models into an owned
 * list, then initView picks holders by list size: one model may give a top holder, and two models
 * may give a top holder plus a multi-label holder. createFirstHolder maps a model through
 * getContentItemViewType to one branch, which builds its holder, attaches it, registers it with
 * the shared adapter and stores holder and model in fields. setBannerData, refreshBanner,
 * refreshItem and adsDisplay later read those fields, and skip holders that were never built.
 * calculateCurrentHeight must run after layout to fix the container's height, and
 * refreshCurrentView reapplies that height.
 */
package com.priravan.market.ui.widget;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerPlanInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.holder.BannerActionCardHolder;
import com.priravan.market.ui.holder.BannerForumsAttentionHolder;
import com.priravan.market.ui.holder.BannerH5GameHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.BannerMultipleGameHolder;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.holder.BannerMultipleRecommendAppHolder;
import com.priravan.market.ui.holder.BannerMultipleSubscribeHolder;
import com.priravan.market.ui.holder.BannerPlanAppHolder;
import com.priravan.market.ui.holder.BannerPlanSingleHolder;
import com.priravan.market.ui.holder.BannerScanInnerSinglePicHolder;
import com.priravan.market.ui.holder.BannerScanInnerThreePicHolder;
import com.priravan.market.ui.holder.BannerSimpleSubscribeAppHolder;
import com.priravan.market.ui.holder.BannerSingleCommentHolder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle2Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle3Holder;
import com.priravan.market.ui.holder.BannerSingleWithReviewHolder;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerTopicInfoHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.HeaderAdItem;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each download, install, package and update callback below ends in refreshItem unless a check
 * filters it out, and refreshItem queues a state refresh for each built holder.
 */
public class SectionBannerHolder  extends BaseHolder<List<BannerInfo>> implements
		HeaderAdItem, DownloadManager.DownloadObserver,DownloadManager.InstallObserver,AppManager.PackageObserver,AppManager.AppUpdateObserver{

	protected static final String TAG = "SectionBannerHolder";
	
	/**
	 * Adapter handed to every child holder. createFirstHolder registers the top holder on it
	 * through setSingleBannerHolder, and createSecondHolder registers the label holder through
	 * setMultiLabelHolder.
	 */
	private ImageListAdapter mAdapter;
	
	/**
	 * Owned copy of the models, created empty in the constructor and filled by appendBannerData,
	 * so later edits to the caller's list don't reach it. The plan-app subscribe callback updates
	 * the model at index 0 of this list.
	 */
	protected List<BannerInfo> bannerInfos;
	
	/**
	 * May be null. When set, several holders register their root view on it as a pager touch
	 * interceptor, and the video holder receives it directly.
	 */
	private PageGroup mPageGroup;
	
	/**
	 * mRootView is the vertical container that getRootView returns. headerView is its first child
	 * and this code never fills it, so holder views always come after it.
	 */
	private LinearLayout mRootView,headerView;

	/**
	 * List that hosts the container. It is passed to most holders, and when it is a ListView,
	 * initView turns its header dividers off.
	 */
	private AbsListView mListView;
	

	private BannerSingleCommentHolder mCommentHolder;
	
	/**
	 * createFirstHolder also uses this code when the first model is null, so a null entry still
	 * produces a review holder.
	 */
	private static final int VIEW_TYPE_BANNER_WITH_REVIEW = 2;
	
	/**
	 * Both are written by calculateCurrentHeight. totalHeight is the pixel height that
	 * refreshCurrentView applies to mRootView.
	 */
	private int totalHeight,txtLinkHeight;
	
	/**
	 * Returned for raw types 8 and 9 when the four-column display value is 0.
	 */
	private static final int VIEW_TYPE_BANNER_FOUR = 1;
	
	/**
	 * View-type codes returned by getContentItemViewType and matched in createFirstHolder. They
	 * are numbered apart from BannerInfo.getType: raw type 21 maps to code 3, while code 21 means
	 * the multi-game banner.
	 */
	public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE=3;
	public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP=4;
	public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE=5;
	public static final int VIEW_TYPE_BANNER_H5_GAME=6;
	public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE=7;
	public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B=8;
	public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1=9;
	public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2=10;
	public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3=11;
	public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE=12;
	public static final int VIEW_TYPE_BANNER_SCENE_LIST=13;
	public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO=14;
	public static final int VIEW_TYPE_BANNER_SINGLE_RECOMMENDER=15;
	public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT=16;
	public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD=17;
	//大图banner
	public static final int VIEW_TYPE_BANNER_LARGE_IMAGE=18;
	public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = 19;
	public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = 20;
	/** 多游戏预约banner */
	public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = 21;
	public static final int VIEW_TYPE_BANNER_ACTION_CARD=22;
	/** 多行应用推广banner */
	public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = 23;
	/** 多行应用推广 带序列号banner */
	public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = 24;
	public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = 25;
	public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = 26;
	
	public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 27;
	
	public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 28;
	private BannerSingleWithReviewHolder binnerSingleWithReviewHolder;
	private BannerMultipleFlowHolder flowHolder;
	private BannerMultipleLabelInfo lableBannerInfo;
	/**
	 * Shared by the review branch and the three single-app-style branches of createFirstHolder, so
	 * it holds the model of whichever of them ran last. refreshItem reads its getType to pick
	 * which holder to refresh.
	 */
	private SingleColumnsBanner singleBannerInfo;
	/**
	 * Shared by the four-column branch and both align-left branches. The four-column branch keeps
	 * the previous value, initially null, when the model is not a FourColumnsBanner.
	 */
	private FourColumnsBanner flowBannerInfo;
	private BannerMultipleLabelHolder lableHolder;
	private BannerTopAppHolder mTopAppHolder;	
	private TopAppBanner mTopAppInfo;
	private BannerPlanAppHolder mPlanAppHolder;
	private PlanAppActionBanner mPlanAppInfo;
	private BannerTopicInfo mBannerTopicInfo;
	
	private BannerForumsAttentionHolder mMultipleForumHolder;

	 private NewListAppInfo mNewListAppInfo;

	private NewListAppHolder mSceneListHolder;

	private BannerMultipleSubscribeHolder mMultipleSubscribeHolder;

	/**
	 * Set only when initView sees exactly one model. It stays null for two models, because that
	 * path does not keep createFirstHolder's result.
	 */
	private BaseHolder mTopSingleHolder;

	private SubscribeBannerInfo mMultipleSubscribeInfo;
	private BannerPlanSingleHolder mPlanSingleHolder;
	private PlanAppSingleBanner mPlanSingleInfo;
	private BannerH5GameInfo mH5GameInfo;
	private BannerH5GameHolder mH5GameHolder;
	private BannerSingleWithAppStyle1Holder mBannerSingleWithAppStyleHolder;
	private BannerSingleWithAppStyle2Holder mBannerSingleWithAppStyle2Holder;
	private BannerSingleWithAppStyle3Holder mBannerSingleWithAppStyle3Holder;
	private SubscribeActionAppHolder mSubscribeAppHolder;
		
	private BannerVideoPlayHolder mVideoPlayHolder;
	
	private BannerVideoInfo mBannerVideoInfo; 
	
	private BannerMultipleRecommendAppHolder mMultipleRecommendAppHolder;
	
	private BannerLargeImage mBannerLargeImageInfo;
	
	private BannerSimpleSubscribeAppHolder mSimpleSubscribeAppHolder; 
	
	private BannerMultipleForumInfo mMultipleForumInfo;
	
	private BannerMultipleGameHolder mMultipleGameHolder;
	private BannerMultipleGameInfo mMultipleGameInfo;
	private BannerTopicInfoHolder mTopicHolder;
	
	private BannerCommentInfo mBannerCommentInfo; 
	
	private BannerActionCardHolder mBannerActionCardHolder;
	private BannerActionCardInfo mBannerActionCardInfo;
	private BannerMutilLineInfo mBannerMutilLineInfo;
	private MutilLinesBaseHolder mMutilLineHolder;
	
	private ForumScanInnerSinglePicBannerInfo scanInnerSinglePicBannerInfo;
	private ForumScanInnerThreePicBannerInfo scanInnerThreePicBannerInfo;
	private BannerScanInnerSinglePicHolder mScanInnerSinglePicHolder;
	private BannerScanInnerThreePicHolder mScanInnerThreePicHolder;
	
	/**
	 * Returns the top holder kept for the one-model layout. It is null for an empty list, for two
	 * or more models, and when no branch of createFirstHolder matched.
	 */
	public BaseHolder<?> getTopSingleHolder() {
		return mTopSingleHolder;
	}

	
	public void startObserveAppState() {
	}

	public void stopObserveAppState() {
	}

	/**
	 * The order matters: the base class gets the caller's list, the owned list is made and filled,
	 * and only then does initView read it to choose holders. mActivity, used by initView, is
	 * inherited from the base class.
	 */
	public SectionBannerHolder(MarketBaseActivity activity , AbsListView listView,
			PageGroup pageGroup , List<BannerInfo> bannerInfos, ImageListAdapter adapter) {
		super(activity, bannerInfos);
		mPageGroup = pageGroup;
		mAdapter = adapter;
		// A fresh list rather than the argument, so setBannerDataInner can clear it without
		// touching the caller's list.
		this.bannerInfos = new ArrayList<BannerInfo>();
		mListView = listView;
		appendBannerData(bannerInfos);
		initView();
	}
	
	/**
	 * Builds the container, then chooses holders by list size. An empty list, or more than two
	 * models, leaves only the empty header view. One model can give a top holder, and two models
	 * can give a top holder with a label holder beneath it.
	 */
	private void initView(){
		mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		
		// Empty placeholder added first, so it stays at index 0 of mRootView. getHeaderView
		// exposes it and calculateCurrentHeight reads its height.
		headerView = new LinearLayout(mActivity);
		mRootView.addView(headerView);
		
		// Stops the ListView from drawing dividers after its header views.
		if(mListView instanceof ListView){
			((ListView)mListView).setHeaderDividersEnabled(false);
		}

		// Counts the owned list, which may include null entries.
		int size=bannerInfos.size();
		if(size>0){
			if(size==1){
				BannerInfo info=bannerInfos.get(0);
				// Only null or these model classes reach createFirstHolder. A model of any other
				// class leaves the container holding only headerView. A null model takes the
				// review-banner branch.
				if (info == null
						|| info instanceof SingleColumnsBanner
						|| info instanceof BannerPlanInfo
						|| info instanceof BannerH5GameInfo
						|| info instanceof SubscribeBannerInfo
						|| info instanceof SubscribeActionAppInfo
						|| info instanceof NewListAppInfo
						|| info instanceof BannerVideoInfo
						|| info instanceof BannerCommentInfo
						|| info instanceof FourColumnsBanner
						|| info instanceof BannerLargeImage
						|| info instanceof BannerMultipleGameInfo
						|| info instanceof BannerMultipleForumInfo
						|| info instanceof ForumScanInnerBannerInfo
						|| info instanceof BannerActionCardInfo || info instanceof BannerMutilLineInfo) {
					mTopSingleHolder = createFirstHolder(info);
				}
			}else if(size==2){
				BannerInfo firstInfo=bannerInfos.get(0);
				// Same list of classes as the one-model case except BannerCommentInfo, so a
				// comment banner followed by a label banner gets no top holder.
				if (firstInfo == null || firstInfo instanceof SingleColumnsBanner
						|| firstInfo instanceof BannerPlanInfo
						|| firstInfo instanceof BannerH5GameInfo
						|| firstInfo instanceof SubscribeBannerInfo
						|| firstInfo instanceof SubscribeActionAppInfo
						|| firstInfo instanceof NewListAppInfo
						|| firstInfo instanceof BannerVideoInfo
						|| firstInfo instanceof FourColumnsBanner
						|| firstInfo instanceof BannerLargeImage
						|| firstInfo instanceof BannerMultipleGameInfo
						|| firstInfo instanceof BannerMultipleForumInfo|| firstInfo instanceof ForumScanInnerBannerInfo
						|| firstInfo instanceof BannerActionCardInfo || firstInfo instanceof BannerMutilLineInfo) {
					// The returned holder is not stored, so getTopSingleHolder returns null in the
					// two-model layout even though the holder's view is attached.
					createFirstHolder(firstInfo);
				}
				BannerInfo secondInfo=bannerInfos.get(1);
				// A null second model also builds a label holder, with null passed on as its data.
				// Any other class adds nothing. Because this runs after the first holder, the
				// label view sits below it.
				if(secondInfo==null||secondInfo instanceof BannerMultipleLabelInfo){
					createSecondHolder(secondInfo);
				}
			}
		}
	}
	
	/**
	 * Node value that the label holder requests through its overridden getMultipleLableNode. It is
	 * 0 here, and subclasses can override it.
	 */
	protected int getMultipleLableNode() {
		return 0;
	}
	
	/**
	 * Click node returned by the top holders' getBannerOperatorClickNode and
	 * getBannerSelfClickNode overrides, widened to long. The position is ignored here and 0 is
	 * returned unless a subclass overrides it.
	 */
	protected int getSingleBannerNode(int pos) {
		return 0;
	}
	
	/**
	 * The caller must pass a BannerMultipleLabelInfo or null, because the cast throws
	 * ClassCastException otherwise. The view is added to mRootView before setup, and the adapter
	 * learns about the holder last.
	 */
	protected void createSecondHolder(BannerInfo secondInfo){
		lableBannerInfo=(BannerMultipleLabelInfo) secondInfo;
		// Anonymous subclass, so the label holder's node query reaches this class's
		// getMultipleLableNode, which subclasses of this holder may override.
		lableHolder=new BannerMultipleLabelHolder(mActivity, mRootView, lableBannerInfo, mAdapter, true,true) {
			@Override
			public int getMultipleLableNode() {
				return SectionBannerHolder.this.getMultipleLableNode();
			}
		};
		mRootView.addView(lableHolder.getRootView());
		lableHolder.setPosition(0);
		lableHolder.setupHolder();
		mAdapter.setMultiLabelHolder(lableHolder);
	}
	
	/**
	 * Turns one model into a top holder. The view type picks a branch, and the branch checks the
	 * model's class, stores model and holder in fields, adds the holder's root view to mRootView,
	 * registers it with the adapter, sets position 0 and then loads images or runs setup. Returns
	 * null when the type matches no branch or the class check fails, and nothing is added in that
	 * case.
	 */
	protected BaseHolder createFirstHolder(
			BannerInfo firstInfo) {
		// A null model skips getContentItemViewType, which would call getType on it, and is
		// treated as a review banner.
		int type = firstInfo == null ? VIEW_TYPE_BANNER_WITH_REVIEW
				: getContentItemViewType(firstInfo);
		LogUtils.e("getholder createFirstHolder type " + type);
		// Four-column flow layout. It is built even when the model is not a FourColumnsBanner, and
		// this branch runs both setupHolder and loadImages.
		if (type == VIEW_TYPE_BANNER_FOUR) {
			if(firstInfo instanceof FourColumnsBanner){
				flowBannerInfo= (FourColumnsBanner) firstInfo;
			}
			flowHolder = new BannerMultipleFlowHolder(mActivity,
					flowBannerInfo, mAdapter, true,null);
			mRootView.addView(flowHolder.getRootView());
			mAdapter.setSingleBannerHolder(flowHolder);
			flowHolder.setPosition(0);
			flowHolder.setupHolder();
			flowHolder.loadImages();
			// Registers the holder's root view with the page group as a pager touch interceptor.
			// This is skipped when no page group was given.
			if (mPageGroup != null) {
				mPageGroup.addPagerTouchInterceptor(flowHolder.getRootView());
			}
			return flowHolder;
		} else if (type == VIEW_TYPE_BANNER_WITH_REVIEW) {
			// Null models also arrive here. singleBannerInfo is then left as it was, and the
			// holder is built with that value.
			if(firstInfo instanceof SingleColumnsBanner){
				singleBannerInfo=(SingleColumnsBanner)firstInfo;
			}
			// Its getBannerOperatorClickNode forwards to getSingleBannerNode, so subclasses of
			// this class decide the click node. loadImages runs on this path, but setupHolder is
			// not called.
			binnerSingleWithReviewHolder = new BannerSingleWithReviewHolder(
					mActivity, mListView, singleBannerInfo, new LinearLayout.LayoutParams(0, 0), true, true,
					mAdapter) {
				@Override
				public long getBannerOperatorClickNode(int bannerPos) {
					return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
				}
			};
			mRootView.addView(binnerSingleWithReviewHolder.getRootView());
			binnerSingleWithReviewHolder.addTopSingleHolderClick();
			mAdapter.setSingleBannerHolder(binnerSingleWithReviewHolder);
			binnerSingleWithReviewHolder.setPosition(0);
			binnerSingleWithReviewHolder.loadImages();
			return binnerSingleWithReviewHolder;
		} else if (type == VIEW_TYPE_BANNER_RANK_SUBSCRIBE) {
			// Each branch from here on checks the model's class before casting. On a mismatch it
			// falls through to return null and attaches nothing.
			if(firstInfo instanceof TopAppBanner){
				mTopAppInfo = (TopAppBanner) firstInfo;
				mTopAppHolder = new BannerTopAppHolder(getActivity(), mListView, 
						true, true,mAdapter,mTopAppInfo) {
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mTopAppHolder.getRootView());
				mTopAppHolder.addTopSingleHolderClick(mTopAppInfo);
				mAdapter.setSingleBannerHolder(mTopAppHolder);
				mTopAppHolder.setPosition(0);
				mTopAppHolder.setupHolder();
				return mTopAppHolder;
			}
		}else if(type == VIEW_TYPE_BANNER_SUBSCRIBE_APP){
			if(firstInfo instanceof PlanAppActionBanner){
				mPlanAppInfo = (PlanAppActionBanner) firstInfo;
				mPlanAppHolder = new BannerPlanAppHolder(getActivity(), mListView,
						mAdapter,mPlanAppInfo,true,true) {
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
					// Runs after a subscription is submitted. It copies the count, the subscribe
					// state and the state text from the submitted item onto the
					// PlanAppActionBanner at index 0 of bannerInfos, so later reads of the owned
					// list see them. An empty list, or a different class at index 0, is left
					// alone.
					@Override
					protected void SubscribeSucess(SubscribeActionAppInfo item) {//预约提交后调用当前方法
						if(bannerInfos.isEmpty()){
							return;
						}
						BannerInfo bannerInfo=bannerInfos.get(0);
						if(bannerInfo instanceof PlanAppActionBanner){
							PlanAppActionBanner actionBanner=(PlanAppActionBanner) bannerInfo;
							actionBanner.setNum(item.getNum());
							actionBanner.setSsbState(item.getSsbState());
							actionBanner.setSsbStateTxt(item.getSsbStateTxt());
							// Sets the same object back into the list. The change was already made
							// on that object by the setters above.
							bannerInfos.set(0, actionBanner); //更新预约数量
						}
					}
				};
				mRootView.addView(mPlanAppHolder.getRootView());
				mAdapter.setSingleBannerHolder(mPlanAppHolder);
				mPlanAppHolder.setPosition(0);
				mPlanAppHolder.setupHolder();
				// refreshState goes through the activity's post instead of being called inline,
				// the same way refreshItem refreshes holders.
				getActivity().post(new Runnable() {
					@Override
					public void run() {
						mPlanAppHolder.refreshState();
					}
				});
				return mPlanAppHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE){
			if(firstInfo instanceof PlanAppSingleBanner){
				mPlanSingleInfo = (PlanAppSingleBanner) firstInfo;
				mPlanSingleHolder = new BannerPlanSingleHolder(getActivity(), 
						mListView, mPlanSingleInfo, true,true,mAdapter){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mPlanSingleHolder.getRootView());
				mPlanSingleHolder.addTopSingleHolderClick();
				mAdapter.setSingleBannerHolder(mPlanSingleHolder);
				mPlanSingleHolder.setPosition(0);
				mPlanSingleHolder.loadImages();
				return mPlanSingleHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_H5_GAME){
			if(firstInfo instanceof BannerH5GameInfo){
				mH5GameInfo = (BannerH5GameInfo) firstInfo;
				mH5GameHolder = new BannerH5GameHolder(getActivity(),
						mListView, mAdapter,mH5GameInfo,true,true){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mH5GameHolder.getRootView());
				mH5GameHolder.addTopSingleHolderClick();
				mAdapter.setSingleBannerHolder(mH5GameHolder);
				mH5GameHolder.setPosition(0);
				mH5GameHolder.setupHolder();
				return mH5GameHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE||type==VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B){
			if(firstInfo instanceof SubscribeBannerInfo){
				mMultipleSubscribeInfo = (SubscribeBannerInfo) firstInfo;
				// The multi-subscribe holder comes from a static factory called with null and 0
				// arguments. Unlike the other branches, it is not registered with the adapter here
				// and gets no setPosition or setup call.
				mMultipleSubscribeHolder = FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mListView, null, firstInfo, null, 0, null);
				mRootView.addView(mMultipleSubscribeHolder.getRootView());
				return mMultipleSubscribeHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_SINGLE_APP_STYLE1){
			// The style 1, 2 and 3 branches differ only in holder class. Each loads images, wires
			// the top click with the model, registers the holder and sets position 0. None of them
			// calls setupHolder.
			if(firstInfo instanceof SingleColumnsBanner){
				singleBannerInfo = (SingleColumnsBanner) firstInfo;
				mBannerSingleWithAppStyleHolder=new BannerSingleWithAppStyle1Holder(getActivity(), mListView,
						singleBannerInfo, false,false,mAdapter){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mBannerSingleWithAppStyleHolder.getRootView());
				mBannerSingleWithAppStyleHolder.loadImages();
				mBannerSingleWithAppStyleHolder.addTopSingleHolderClick(singleBannerInfo);
				mAdapter.setSingleBannerHolder(mBannerSingleWithAppStyleHolder);
				mBannerSingleWithAppStyleHolder.setPosition(0);
				return mBannerSingleWithAppStyleHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_SINGLE_APP_STYLE2){
			if(firstInfo instanceof SingleColumnsBanner){
				singleBannerInfo = (SingleColumnsBanner) firstInfo;
				mBannerSingleWithAppStyle2Holder=new BannerSingleWithAppStyle2Holder(getActivity(), mListView,
						singleBannerInfo, false,false,mAdapter){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mBannerSingleWithAppStyle2Holder.getRootView());
				mBannerSingleWithAppStyle2Holder.loadImages();
				mBannerSingleWithAppStyle2Holder.addTopSingleHolderClick(singleBannerInfo);
				mAdapter.setSingleBannerHolder(mBannerSingleWithAppStyle2Holder);
				mBannerSingleWithAppStyle2Holder.setPosition(0);
				return mBannerSingleWithAppStyle2Holder;
			}
		}else if(type==VIEW_TYPE_BANNER_SINGLE_APP_STYLE3){
			if(firstInfo instanceof SingleColumnsBanner){
				singleBannerInfo = (SingleColumnsBanner) firstInfo;
				mBannerSingleWithAppStyle3Holder=new BannerSingleWithAppStyle3Holder(getActivity(), mListView,
						singleBannerInfo, false,false,mAdapter){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mRootView.addView(mBannerSingleWithAppStyle3Holder.getRootView());
				mBannerSingleWithAppStyle3Holder.loadImages();
				mBannerSingleWithAppStyle3Holder.addTopSingleHolderClick(singleBannerInfo);
				mAdapter.setSingleBannerHolder(mBannerSingleWithAppStyle3Holder);
				mBannerSingleWithAppStyle3Holder.setPosition(0);
				return mBannerSingleWithAppStyle3Holder;
			}
		}else if(type==VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE){
			// The model is kept only in a local variable, so refreshItem has no model field to
			// test for this holder and never refreshes it.
			if(firstInfo instanceof SubscribeActionAppInfo){
				SubscribeActionAppInfo mSubscribeActionAppInfo = (SubscribeActionAppInfo) firstInfo;
				mSubscribeAppHolder = new SubscribeActionAppHolder(getActivity(), mAdapter,mSubscribeActionAppInfo);
				mRootView.addView(mSubscribeAppHolder.getRootView());
				mSubscribeAppHolder.loadImages();
				mAdapter.setSingleBannerHolder(mSubscribeAppHolder);
				mSubscribeAppHolder.setPosition(0);
				mSubscribeAppHolder.setupHolder();
				return mSubscribeAppHolder;
			}
		}else if(type==VIEW_TYPE_BANNER_SCENE_LIST){
			if(firstInfo instanceof NewListAppInfo){
				mNewListAppInfo = (NewListAppInfo) firstInfo;
				// setTopLineVisible runs before the view is attached, and refreshNewListAppHolder
				// sets it again on every refresh.
				mSceneListHolder = new NewListAppHolder(getActivity(), mListView, mAdapter, mNewListAppInfo, false,true){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
				};
				mSceneListHolder.setTopLineVisible(true);
				mRootView.addView(mSceneListHolder.getRootView());
				mAdapter.setSingleBannerHolder(mSceneListHolder);
				mSceneListHolder.setPosition(0);
				return mSceneListHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_SINGLE_VIDEO) {
			if (firstInfo instanceof BannerVideoInfo) {
				mBannerVideoInfo = (BannerVideoInfo) firstInfo;
				mVideoPlayHolder = new BannerVideoPlayHolder(getActivity(),
						mListView, mAdapter, mBannerVideoInfo,false,true);
				mRootView.addView(mVideoPlayHolder.getRootView());
				mAdapter.setSingleBannerHolder(mVideoPlayHolder);
				// The video holder receives the page group itself rather than an interceptor
				// registration, and only when a page group exists.
				if(mPageGroup != null){
					mVideoPlayHolder.setPageGroup(mPageGroup);
				}
				mVideoPlayHolder.setPosition(0);
				mVideoPlayHolder.setupHolder();
				mVideoPlayHolder.setTopLineVisible(true);
				return mVideoPlayHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_SINGLE_RECOMMENDER) {
			if(firstInfo instanceof BannerCommentInfo){
				mBannerCommentInfo = (BannerCommentInfo) firstInfo;
				mCommentHolder = new BannerSingleCommentHolder(mActivity, mListView, mBannerCommentInfo, false, false, mAdapter);
				mRootView.addView(mCommentHolder.getRootView());
				mAdapter.setSingleBannerHolder(mCommentHolder);
				mCommentHolder.setPosition(0);
				mCommentHolder.loadImages();
				return mCommentHolder;
			}
		}else if(type==VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT){
			// Display value 1 of a four-column model. The overrides send all three click-node
			// queries to this class, with the self click using getSingleBannerNode(0).
			if(firstInfo instanceof FourColumnsBanner){
				flowBannerInfo= (FourColumnsBanner) firstInfo;
				mMultipleRecommendAppHolder = new BannerMultipleRecommendAppHolder(mActivity,
						flowBannerInfo, mAdapter, true,null){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
						
					}
					@Override
					public long getBannerSelfClickNode() {
						return SectionBannerHolder.this.getSingleBannerNode(0);
					}
					@Override
					public long getBannerFourIconClickNode() {
						return SectionBannerHolder.this.getBannerFourIconClickNode();
					}
				};
				mRootView.addView(mMultipleRecommendAppHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMultipleRecommendAppHolder);
				mMultipleRecommendAppHolder.setPosition(0);
				mMultipleRecommendAppHolder.setupHolder();
				mMultipleRecommendAppHolder.loadImages();
				if (mPageGroup != null) {
					mPageGroup.addPagerTouchInterceptor(mMultipleRecommendAppHolder.getRootView());
				}
				return mMultipleRecommendAppHolder;
			}
		}else if(type==VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD){
			// Display value 2. It is built with the same arguments and overrides as the branch
			// above, and it writes the same two fields, flowBannerInfo and
			// mMultipleRecommendAppHolder.
			if(firstInfo instanceof FourColumnsBanner){
				flowBannerInfo= (FourColumnsBanner) firstInfo;
				mMultipleRecommendAppHolder = new BannerMultipleRecommendAppHolder(mActivity,
						flowBannerInfo, mAdapter, true,null){
					@Override
					public long getBannerOperatorClickNode(int bannerPos) {
						return SectionBannerHolder.this.getSingleBannerNode(bannerPos);
					}
					@Override
					public long getBannerSelfClickNode() {
						return SectionBannerHolder.this.getSingleBannerNode(0);
					}
					@Override
					public long getBannerFourIconClickNode() {
						return SectionBannerHolder.this.getBannerFourIconClickNode();
					}
				};
				mRootView.addView(mMultipleRecommendAppHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMultipleRecommendAppHolder);
				mMultipleRecommendAppHolder.setPosition(0);
				mMultipleRecommendAppHolder.setupHolder();
				mMultipleRecommendAppHolder.loadImages();
				if (mPageGroup != null) {
					mPageGroup.addPagerTouchInterceptor(mMultipleRecommendAppHolder.getRootView());
				}
				return mMultipleRecommendAppHolder;
			}
		}
		
		else if (type == VIEW_TYPE_BANNER_LARGE_IMAGE) {
			// A large-image model feeds a BannerSimpleSubscribeAppHolder. refreshLargeImageHolder
			// later updates it through setBannerData rather than setData.
			if (firstInfo instanceof BannerLargeImage) {
				mBannerLargeImageInfo = (BannerLargeImage) firstInfo;
				mSimpleSubscribeAppHolder = new BannerSimpleSubscribeAppHolder(
						getActivity(), mAdapter, mBannerLargeImageInfo, true);
				mRootView.addView(mSimpleSubscribeAppHolder.getRootView());
				mAdapter.setSingleBannerHolder(mSimpleSubscribeAppHolder);
				mSimpleSubscribeAppHolder.setPosition(0);
				mSimpleSubscribeAppHolder.setupHolder();
				return mSimpleSubscribeAppHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY) {
			if (firstInfo instanceof BannerTopicInfo) {
				mBannerTopicInfo = (BannerTopicInfo) firstInfo;
				mTopicHolder = new BannerTopicInfoHolder(getActivity(),
						mBannerTopicInfo, mAdapter, false,true);
				mRootView.addView(mTopicHolder.getRootView());
				mAdapter.setSingleBannerHolder(mTopicHolder);
				mTopicHolder.setPosition(0);
				mTopicHolder.setupHolder();
				return mTopicHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_FORUM_ATTENTION) {
			// The forum and multi-game holders follow the same order: the top line is shown before
			// setup, then a pager touch interceptor is registered when a page group exists.
			if (firstInfo instanceof BannerMultipleForumInfo) {
				mMultipleForumInfo = (BannerMultipleForumInfo) firstInfo;
				mMultipleForumHolder = new BannerForumsAttentionHolder(getActivity(), mMultipleForumInfo,
					 mAdapter, true);
				mRootView.addView(mMultipleForumHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMultipleForumHolder);
				mMultipleForumHolder.setPosition(0);
				mMultipleForumHolder.setTopLineVisible(true);
				mMultipleForumHolder.setupHolder();
				if (mPageGroup != null) {
					mPageGroup.addPagerTouchInterceptor(mMultipleForumHolder.getRootView());
				}
				return mMultipleForumHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION) {
			if (firstInfo instanceof BannerMultipleGameInfo) {
				mMultipleGameInfo = (BannerMultipleGameInfo) firstInfo;
				mMultipleGameHolder = new BannerMultipleGameHolder(getActivity(), mMultipleGameInfo,
					 mAdapter, true);
				mRootView.addView(mMultipleGameHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMultipleGameHolder);
				mMultipleGameHolder.setPosition(0);
				mMultipleGameHolder.setTopLineVisible(true);
				mMultipleGameHolder.setupHolder();
				if (mPageGroup != null) {
					mPageGroup.addPagerTouchInterceptor(mMultipleGameHolder.getRootView());
				}
				return mMultipleGameHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_ACTION_CARD) {
			if (firstInfo instanceof BannerActionCardInfo) {
				mBannerActionCardInfo = (BannerActionCardInfo) firstInfo;
				mBannerActionCardHolder = new BannerActionCardHolder(getActivity(),
						mBannerActionCardInfo,mAdapter,false);
				mRootView.addView(mBannerActionCardHolder.getRootView());
				mAdapter.setSingleBannerHolder(mBannerActionCardHolder);
				mBannerActionCardHolder.setPosition(0);
				mBannerActionCardHolder.setupHolder();
				return mBannerActionCardHolder;
			}
		}else if (type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK) {
			if (firstInfo instanceof BannerMutilLineInfo) {
				mBannerMutilLineInfo = (BannerMutilLineInfo) firstInfo;
				mMutilLineHolder = new MutilLinesBaseHolder(getActivity(), mBannerMutilLineInfo, mAdapter);
				mRootView.addView(mMutilLineHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMutilLineHolder);
				mMutilLineHolder.setPosition(0);
				mMutilLineHolder.setupHolder();
				return mMutilLineHolder;
			}
		}else if (type == VIEW_TYPE_BANNER_MUTIL_LINE_APP || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK) {
			if (firstInfo instanceof BannerMutilLineInfo) {
				mBannerMutilLineInfo = (BannerMutilLineInfo) firstInfo;
				mMutilLineHolder = new MutilLinesBaseHolder(getActivity(), mBannerMutilLineInfo, mAdapter);
				mRootView.addView(mMutilLineHolder.getRootView());
				mAdapter.setSingleBannerHolder(mMutilLineHolder);
				mMutilLineHolder.setPosition(0);
				mMutilLineHolder.setupHolder();
				if (mPageGroup != null) {
					mPageGroup.addPagerTouchInterceptor(mMutilLineHolder.getRootView());
				}
				return mMutilLineHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC) {
			if (firstInfo instanceof ForumScanInnerSinglePicBannerInfo) {
				scanInnerSinglePicBannerInfo = (ForumScanInnerSinglePicBannerInfo)firstInfo;
				// The last constructor argument is taken from the model's isShowDownloadBtn value.
				// The three-picture branch below does the same.
				mScanInnerSinglePicHolder = new BannerScanInnerSinglePicHolder(
						getActivity(), scanInnerSinglePicBannerInfo, mAdapter,
						false,scanInnerSinglePicBannerInfo.isShowDownloadBtn());
				mRootView.addView(mScanInnerSinglePicHolder.getRootView());
				mAdapter.setSingleBannerHolder(mScanInnerSinglePicHolder);
				mScanInnerSinglePicHolder.setPosition(0);
				mScanInnerSinglePicHolder.setupHolder();
				return mScanInnerSinglePicHolder;
			}
		} else if (type == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC) {
			if (firstInfo instanceof ForumScanInnerThreePicBannerInfo) {
				scanInnerThreePicBannerInfo = (ForumScanInnerThreePicBannerInfo)firstInfo;
				mScanInnerThreePicHolder = new BannerScanInnerThreePicHolder(
						getActivity(), scanInnerThreePicBannerInfo, mAdapter,
						false,scanInnerThreePicBannerInfo.isShowDownloadBtn());
				mRootView.addView(mScanInnerThreePicHolder.getRootView());
				mAdapter.setSingleBannerHolder(mScanInnerThreePicHolder);
				mScanInnerThreePicHolder.setPosition(0);
				mScanInnerThreePicHolder.setupHolder();
				return mScanInnerThreePicHolder;
			}
		} 
		// Reached for -1, for codes with no branch, and for class mismatches. In the one-model
		// case mTopSingleHolder then becomes null.
		return null;
	
	}
	/**
	 * Maps the model's raw getType value to a view-type code and returns -1 for unknown values.
	 * Cases 8, 9, 26 and 41 cast the model to a concrete class, and throw ClassCastException if
	 * the raw type and the class disagree. The method is public and not final, so a subclass can
	 * change the mapping.
	 */
	public int getContentItemViewType(BannerInfo bannerInfo) {
		int type = bannerInfo.getType();

		switch (type) {
		case 21://榜预约banner：榜样式广告位
			return VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
		case 22://应用预约banner：应用预约广告位
			return VIEW_TYPE_BANNER_SUBSCRIBE_APP;
		case 23://应用预约banner：单个应用预约
			return VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
		case 25://h5game 广告banner
			return VIEW_TYPE_BANNER_H5_GAME;
		case 8:
		case 9:
			// Example: raw type 9 with display 1 gives VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT (16),
			// while display 3 falls through to -1.
			FourColumnsBanner fourColiumsBanner=(FourColumnsBanner) bannerInfo;
			if(fourColiumsBanner.getDisplay()==0){
				return VIEW_TYPE_BANNER_FOUR;
			}else if(fourColiumsBanner.getDisplay()==1){
				return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
			}else if(fourColiumsBanner.getDisplay()==2){
				return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
			}
			return -1;
		case 27:
			return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
		case 28:
			return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
		case 1:
		case 2://带评论的banner
			return VIEW_TYPE_BANNER_WITH_REVIEW;
		case 26://带应用的单个banner样式1
			// Any style other than 1, including 0, selects style 2.
			SingleColumnsBanner singleColumnsBanner=(SingleColumnsBanner) bannerInfo;
			if(singleColumnsBanner.getStyle()==1){
				return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
			}else{
				return VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
			}
		case 29://带应用的单个banner样式3
			return VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
		case 30://app预约banner：单张图预约广告位
			return VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
		case 31:
			return VIEW_TYPE_BANNER_SCENE_LIST;
		case 32:
			return VIEW_TYPE_BANNER_SINGLE_VIDEO;
		case 33:
			return VIEW_TYPE_BANNER_SINGLE_RECOMMENDER;
		case 35:
			return VIEW_TYPE_BANNER_LARGE_IMAGE;
		case 46:
			return VIEW_TYPE_BANNER_FORUM_ATTENTION;
		case 44:
			return VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
		case 45:
			return VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
		case 41://多行应用推广banner
			// Example: three items with isShowOrder true give code 24, the branch with a pager
			// interceptor. One item with isShowOrder false gives 26, the single-row branch without
			// one.
			BannerMutilLineInfo mutilLineInfo = (BannerMutilLineInfo) bannerInfo;
			if (mutilLineInfo.getItems().size() == 1) {// 一行一个
				if (mutilLineInfo.isShowOrder()) {
					return VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
				}
				return VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
			}
			
			if (mutilLineInfo.isShowOrder()) {
				return VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK;
			}
			return VIEW_TYPE_BANNER_MUTIL_LINE_APP;
			
		case 38:
			return VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
		case 39:
			return VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
		// -1 matches no branch in createFirstHolder, so such a model produces no holder.
		default:
			return -1;
		}
	}

	/**
	 * Sums child heights into totalHeight and fixes mRootView at that height with AbsListView
	 * layout params, which a list header needs. getHeight returns 0 before layout, so this gives a
	 * real value only once the children have been laid out. The tag only labels the log lines.
	 */
	public void calculateCurrentHeight(String tag) {
		txtLinkHeight = headerView.getHeight();
		totalHeight = headerView.getHeight();
		int totalCount=mRootView.getChildCount();
		// headerView is child 0, so its height counts in both the starting value and this loop.
		// Example: header 0, top holder 300 and label 120 give 420, while a 40-pixel header gives
		// 40+40+300+120 = 500.
		for (int i = 0; i <totalCount; i++) {
			View itemView = mRootView.getChildAt(i);
			totalHeight += itemView.getHeight();
			LogUtils.e(tag+",i="+i+",height="+itemView.getHeight()+",totalHeight="+totalHeight+",txtLinkHeight="+txtLinkHeight);
		}
		// Full width with a fixed height. The padding is then cleared, so the whole height is
		// content.
		ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, totalHeight);
		mRootView.setLayoutParams(lp);
		mRootView.setPadding(0, 0, 0, 0);
	}

	/**
	 * Reapplies the last totalHeight. If AbsListView params are already in place, it edits only
	 * their height field; otherwise it installs new ones.
	 */
	public void refreshCurrentView() {
		ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
		if (lp instanceof AbsListView.LayoutParams ) {
			lp.height = totalHeight;
		} else {
			AbsListView.LayoutParams abslp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, totalHeight);
			mRootView.setLayoutParams(abslp);
		}
	}

	public View getHeaderView() {
		return headerView;
	}

	public LinearLayout getRootView() {
		return mRootView;
	}

	/**
	 * Adds models in order, keeping nulls and duplicates. It returns 0 in every case, and a null
	 * argument adds nothing.
	 */
	protected int appendBannerData(List<? extends BannerInfo> newInfos){
		if (newInfos == null) {
			return 0;
		}
		// Iterates a snapshot, so the loop never walks the list it is adding to, even when the
		// argument is bannerInfos itself.
		ArrayList<BannerInfo> newBannerList = new ArrayList<BannerInfo>(newInfos);
		for (BannerInfo bannerInfoItem : newBannerList) {
			bannerInfos.add(bannerInfoItem);
		}

		return 0;
	}
	
	/**
	 * Entry point for new data from any thread. When the activity's UI thread id equals
	 * Process.myTid, the update runs at once; otherwise it is posted through the activity. Being
	 * final keeps this thread rule in subclasses.
	 */
	public final void setBannerData(final List<BannerInfo> bannerInfos) {
		if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
			setBannerDataInner(bannerInfos);
		} else {
			mActivity.post(new Runnable() {
				
				@Override
				public void run() {
					setBannerDataInner(bannerInfos);
				}
			});
		}
	}
	
	private void setBannerDataInner(List<BannerInfo> bannerInfos) {
		// The owned list is cleared only when a different list arrives. Passing bannerInfos itself
		// skips the clear before the append.
		if (this.bannerInfos != bannerInfos) {
			this.bannerInfos.clear();
		}
		appendBannerData(bannerInfos);
		// Holders are never rebuilt here. refreshBanner only pushes the new models into holders
		// that createFirstHolder or createSecondHolder already made.
		refreshBanner();
	}
	
	/**
	 * Walks every model and sends it to the refresh method for its class, and the first matching
	 * instanceof wins. Each refresh method does nothing when its holder was never built, so models
	 * of a kind the constructor didn't build add no views.
	 */
	private void refreshBanner() {
			for (BannerInfo bannerInfo : bannerInfos) {
			if(bannerInfo instanceof SubscribeBannerInfo){//多预约
				refreshMultipleSubscribeHolder(bannerInfo);
			}else if(bannerInfo instanceof SingleColumnsBanner){//带评论的单个广告-两行文本,带应用的单个广告样式1，带应用的单个广告样式2，带应用的单个广告样式3
				// For SingleColumnsBanner the raw type picks the holder: 26 with style 1 goes to
				// style 1, 26 with any other style to style 2, 29 to style 3, and every other type
				// to the review holder. This matches getContentItemViewType.
				if(bannerInfo.getType()==26){
					SingleColumnsBanner banner=(SingleColumnsBanner) bannerInfo;
					if(banner.getStyle()==1){
						TopBannerUtils.refreshTopSingleHolder(bannerInfo, mBannerSingleWithAppStyleHolder);
					}else{
						TopBannerUtils.refreshTopSingleHolder(bannerInfo, mBannerSingleWithAppStyle2Holder);
					}
				}else if(bannerInfo.getType()==29){
					TopBannerUtils.refreshTopSingleHolder(bannerInfo, mBannerSingleWithAppStyle3Holder);
				}else{
					TopBannerUtils.refreshTopSingleHolder(bannerInfo, binnerSingleWithReviewHolder);
				}
			}else if(bannerInfo instanceof BannerMultipleLabelInfo){
				refreshMultipleLabelHolder(bannerInfo);
			}else if(bannerInfo instanceof BannerPlanInfo){//榜广告，应用广告，单行应用广告
				refreshTopPlanHolder(bannerInfo);
			}else if(bannerInfo instanceof BannerH5GameInfo){
				refreshH5GameHolder(bannerInfo);
			}else if(bannerInfo instanceof NewListAppInfo){//场景列表banner
				refreshNewListAppHolder(bannerInfo);
			}
			else if (bannerInfo instanceof BannerVideoInfo) {//视频combo banner
				refreshSingleVideoHolder(bannerInfo);
			}else if(bannerInfo instanceof FourColumnsBanner){//多应用推广
				refreshMultipleRecommendAppHolder(bannerInfo);
			}
			else if (bannerInfo instanceof BannerLargeImage) {//一行大图 + 预约功能
				refreshLargeImageHolder(bannerInfo);
			} else if (bannerInfo instanceof BannerMultipleGameInfo) {
				refreshMultipleGameHolder(bannerInfo);
			} else if (bannerInfo instanceof BannerMultipleForumInfo) {
				refreshMultipleForumsHolder(bannerInfo);
			} else if ( bannerInfo instanceof BannerTopicInfo) {
				refreshTopicInfoHolder(bannerInfo);
			} else if (bannerInfo instanceof BannerActionCardInfo) {
				refreshActionCardHolder(bannerInfo);
			} else if (bannerInfo instanceof BannerMutilLineInfo) {
				refreshMutilLineHolder(bannerInfo);
			}else if (bannerInfo instanceof ForumScanInnerSinglePicBannerInfo) {
				refreshScanInnerSinglePicHolder(bannerInfo);
			}else if(bannerInfo instanceof ForumScanInnerThreePicBannerInfo){
				refreshScanInnerThreePicHolder(bannerInfo);
			}
		}
	}

	
	/**
	 * Every refresh method follows the same pattern. It skips a null holder, sets the data with a
	 * cast that refreshBanner's instanceof check makes valid, resets position 0 and runs setup
	 * again.
	 */
	private void refreshMultipleRecommendAppHolder(BannerInfo bannerInfo) {
		if(mMultipleRecommendAppHolder!=null){
			mMultipleRecommendAppHolder.setData((FourColumnsBanner)bannerInfo);
			mMultipleRecommendAppHolder.setPosition(0);
			mMultipleRecommendAppHolder.setupHolder();
		}
	}
	
	private void refreshNewListAppHolder(BannerInfo bannerInfo) {
		if(mSceneListHolder!=null){
			mSceneListHolder.setData((NewListAppInfo) bannerInfo);
			mSceneListHolder.setPosition(0);
			mSceneListHolder.setTopLineVisible(true);
			mSceneListHolder.setupHolder();
		}
	}
	private void refreshSingleVideoHolder(BannerInfo bannerInfo) {
		if (mVideoPlayHolder != null) {
			mVideoPlayHolder.setData((BannerVideoInfo) bannerInfo);
			mVideoPlayHolder.setPosition(0);
			mVideoPlayHolder.setupHolder();
			mVideoPlayHolder.setTopLineVisible(true);
		}
	}
	private void refreshLargeImageHolder(BannerInfo bannerInfo) {//大图带预约
		if (mSimpleSubscribeAppHolder != null) {
			mSimpleSubscribeAppHolder.setBannerData((BannerLargeImage) bannerInfo);
			mSimpleSubscribeAppHolder.setPosition(0);
			mSimpleSubscribeAppHolder.setupHolder();
		}
	}
	
	private void refreshTopicInfoHolder(BannerInfo bannerInfo) {
		if (mTopicHolder != null) {
			mTopicHolder.setData((BannerTopicInfo) bannerInfo);
			mTopicHolder.setPosition(0);
			mTopicHolder.setupHolder();
		}
	}
	private void refreshMultipleForumsHolder(BannerInfo bannerInfo) {
		if (mMultipleForumHolder != null) {
			mMultipleForumHolder.setData((BannerMultipleForumInfo) bannerInfo);
			mMultipleForumHolder.setPosition(0);
			mMultipleForumHolder.setTopLineVisible(true);
			mMultipleForumHolder.setupHolder();
		}
	}
	
	private void refreshMultipleGameHolder(BannerInfo bannerInfo) {
		if (mMultipleGameHolder != null) {
			mMultipleGameHolder.setData((BannerMultipleGameInfo) bannerInfo);
			mMultipleGameHolder.setPosition(0);
			mMultipleGameHolder.setTopLineVisible(true);
			mMultipleGameHolder.setupHolder();
		}
	}
	
	private void refreshActionCardHolder(BannerInfo bannerInfo) {
		if (mBannerActionCardHolder != null) {
			mBannerActionCardHolder.setData((BannerActionCardInfo) bannerInfo);
			mBannerActionCardHolder.setPosition(0);
			mBannerActionCardHolder.setupHolder();
		}
	}
	
	private void refreshMutilLineHolder(BannerInfo bannerInfo) {
		if (mMutilLineHolder != null) {
			mMutilLineHolder.setData((BannerMutilLineInfo) bannerInfo);
			mMutilLineHolder.setPosition(0);
			mMutilLineHolder.setupHolder();
		}
	}
	private void refreshScanInnerSinglePicHolder(BannerInfo bannerInfo) {
		if (mScanInnerSinglePicHolder != null) {
			mScanInnerSinglePicHolder.setData((ForumScanInnerSinglePicBannerInfo) bannerInfo);
			mScanInnerSinglePicHolder.setPosition(0);
			mScanInnerSinglePicHolder.setupHolder();
		}
	}
	private void refreshScanInnerThreePicHolder(BannerInfo bannerInfo) {
		if (mScanInnerThreePicHolder != null) {
			mScanInnerThreePicHolder.setData((ForumScanInnerThreePicBannerInfo) bannerInfo);
			mScanInnerThreePicHolder.setPosition(0);
			mScanInnerThreePicHolder.setupHolder();
		}
	}
	
	
	private void refreshH5GameHolder(BannerInfo bannerInfo) {
		if(mH5GameHolder!=null){
			mH5GameHolder.setData((BannerH5GameInfo) bannerInfo);
			mH5GameHolder.setPosition(0);
			mH5GameHolder.setupHolder();
		}
	}

	private void refreshMultipleLabelHolder(BannerInfo bannerInfo) {
		if(lableHolder!=null){
			lableHolder.setData((BannerMultipleLabelInfo) bannerInfo);
			lableHolder.setPosition(0);
			lableHolder.setupHolder();
		}
	}

	/**
	 * Plan models are dispatched by getMold. Mold 4 refreshes the single plan holder; mold 5
	 * refreshes the plan-app holder after converting the model with
	 * PlanAppActionBanner.getSubscribeActionAppInfo; any other mold refreshes the top-app holder.
	 * These paths call loadImages rather than setupHolder, and the casts assume that mold and
	 * class agree.
	 */
	private void refreshTopPlanHolder(BannerInfo bannerInfo) {
		BannerPlanInfo planInfo = (BannerPlanInfo) bannerInfo;
		if(planInfo.getMold()==4){//顶部单个banner
			if(mPlanSingleHolder!=null){
				mPlanSingleHolder.setData((PlanAppSingleBanner) planInfo);
				mPlanSingleHolder.setPosition(0);
				mPlanSingleHolder.loadImages();
			}
		}else if(planInfo.getMold()==5){ //应用预约广告位
			if(mPlanAppHolder!=null){
				mPlanAppHolder.setData(PlanAppActionBanner.getSubscribeActionAppInfo((PlanAppActionBanner) planInfo));
				mPlanAppHolder.setPosition(0);
				mPlanAppHolder.loadImages();
			}
		}else{ 
			
			if(mTopAppHolder!=null){
				mTopAppHolder.setData((TopAppBanner) planInfo);
				mTopAppHolder.setPosition(0);
				mTopAppHolder.loadImages();
			}
		}
	}
	private void refreshMultipleSubscribeHolder(BannerInfo bannerInfo) {
		if (mMultipleSubscribeHolder != null) {
			mMultipleSubscribeHolder.setData((SubscribeBannerInfo)bannerInfo);
			// recaculate is called on the new data before position and setup are applied.
			mMultipleSubscribeHolder.recaculate();
			mMultipleSubscribeHolder.setPosition(0);
			mMultipleSubscribeHolder.setupHolder();
		}
	}
	
	/**
	 * Only the label holder unregisters its observers here. This method makes no teardown call on
	 * the other holders.
	 */
	public void onActivityDestroy() {
		if(lableHolder!=null){
			lableHolder.onUnRegisterAllObserver();
		}
	}
	/**
	 * Each observer callback triggers refreshItem except in the filtered cases below.
	 */
	@Override
	public void onInstallStart(long id) {
		refreshItem();
	}
	@Override
	public void onInstallEnd(long id, boolean success) {
		// A successful install does not refresh here; only a failed one does.
		if(!success){
			refreshItem();
		}
	}
	@Override
	public void onInstallCancel(long id) {
		refreshItem();
	}
	@Override
	public void onDownloadCreated(DownloadInfo downloadInfo) {
		refreshItem();
	}
	@Override
	public void onDownloadStateChanged(long[] ids, int state, int errorCode) {
		// With root quick install enabled, state 5 is dropped without a refresh. Every other state
		// refreshes, and so does every state when that setting is off.
		if (SettingsManager.getInstance(getActivity()).isRootQuickInstall()) {
			if (state == 5) {
				return;
			}
		}
		refreshItem();
	}
	@Override
	public void onDownloadProgressed(long id, long total, long size) {
		refreshItem();
	}
	@Override
	public void onDownloadDeleted(long[] ids) {
		refreshItem();
	}
	@Override
	public void onAppUpdateChecked(int nUpdateItemSize, int nIgnoreItemSize,
			String msg, boolean isListEnd) {
		refreshItem();
	}
	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean unistall) {
		// A null package name is ignored. The removal callback below applies the same check.
		if(packageInfo.packageName==null){
			return;
		}
		refreshItem();
	}
	@Override
	public void onPackageRemoved(String packageName, boolean uninstall) {
		if(packageName==null){
			return;
		}
		refreshItem();
	}
	
	/**
	 * Posts refreshState once for each holder that was built together with its model field, so a
	 * burst of progress callbacks queues many refreshes. The style 1, style 2, top-app, H5, label
	 * and comment holders are not refreshed here.
	 */
	private void refreshItem(){
		// singleBannerInfo holds the model last stored by the review or single-app branches. Raw
		// type 1 refreshes the review holder and type 29 the style 3 holder, while types 2 and 26
		// refresh nothing.
		if(singleBannerInfo!=null){
			if (singleBannerInfo.getType() == 1) {//单个带评论信息的banner
				if(binnerSingleWithReviewHolder!=null){
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							binnerSingleWithReviewHolder.refreshState();
						}
					});
				}
			}else if(singleBannerInfo.getType()==29){
				if(mBannerSingleWithAppStyle3Holder!=null){
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							mBannerSingleWithAppStyle3Holder.refreshState();
						}
					});
				}
			}
		}
		// The align-left branches also set flowBannerInfo, but only flowHolder is refreshed here.
		if(flowHolder!=null&&flowBannerInfo!=null){
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					flowHolder.refreshState();
				}
			});
		}
	
		if(mPlanAppHolder!=null&&mPlanAppInfo!=null){
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					mPlanAppHolder.refreshState();
				}
			});
		}
		if(mMultipleSubscribeHolder!=null&&mMultipleSubscribeInfo!=null){
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					mMultipleSubscribeHolder.refreshState();
				}
			});
		}
		if(mSceneListHolder!=null&&mNewListAppInfo!=null){
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					mSceneListHolder.refreshState();
				}
			});
		}
		if (mVideoPlayHolder != null && mBannerVideoInfo != null) {
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					mVideoPlayHolder.refreshState();
				}
			});
		}
		if (mSimpleSubscribeAppHolder != null && mBannerLargeImageInfo != null) {
			getActivity().post(new Runnable() {
				
				@Override
				public void run() {
					mSimpleSubscribeAppHolder.refreshState();
				}
			});
		}
		
		if (mMultipleGameHolder != null && mMultipleGameInfo != null) {
			getActivity().post(new Runnable() {
				
				@Override
				public void run() {
					mMultipleGameHolder.refreshState();
				}
			});
		}
		
		if (mMutilLineHolder != null && mBannerMutilLineInfo != null) {
			getActivity().post(new Runnable() {
				
				@Override
				public void run() {
					mMutilLineHolder.refreshState();
				}
			});
		}
		if (mScanInnerSinglePicHolder != null && scanInnerSinglePicBannerInfo != null) {
			getActivity().post(new Runnable() {
				
				@Override
				public void run() {
					mScanInnerSinglePicHolder.refreshState();
				}
			});
		}
		if (mScanInnerThreePicHolder != null && scanInnerThreePicBannerInfo != null) {
			getActivity().post(new Runnable() {
				
				@Override
				public void run() {
					mScanInnerThreePicHolder.refreshState();
				}
			});
		}
	}

	@Override
	public void onInformingUpdateCountChanged(int nInformationCount) {
	}

	
	/**
	 * 广告展示  统计
	 */
	@Override
	public void adsDisplay() {
		// The label holder is reported only while it is visible, with its position reset first.
		// The holders below only have their position reset to 0, and only when they hold data.
		if(lableHolder!=null&&lableHolder.isVisible()){
			lableHolder.setPosition(0);
			lableHolder.adsDisplay();
		}
		if(flowHolder!=null&&flowHolder.getData()!=null){
			flowHolder.setPosition(0);
		}
		if(binnerSingleWithReviewHolder!=null&&binnerSingleWithReviewHolder.getData()!=null){
			binnerSingleWithReviewHolder.setPosition(0);
		}
		if(mTopAppHolder!=null&&mTopAppHolder.getData()!=null){
			mTopAppHolder.setPosition(0);
		}
		if(mPlanAppHolder!=null&&mPlanAppHolder.getData()!=null){
			mPlanAppHolder.setPosition(0);
		}
		if(mPlanSingleHolder!=null&&mPlanSingleHolder.getData()!=null){
			mPlanSingleHolder.setPosition(0);
		}
		if(mH5GameHolder!=null&&mH5GameHolder.getData()!=null){
			mH5GameHolder.setPosition(0);
		}
		if(mMultipleSubscribeHolder!=null&&mMultipleSubscribeHolder.getData()!=null){
			mMultipleSubscribeHolder.setPosition(0);
		}
		if (mSimpleSubscribeAppHolder != null
				&& mSimpleSubscribeAppHolder.getBannerData() != null) {
			mSimpleSubscribeAppHolder.setPosition(0);
		}
	}
	
	/**
	 * Always 0 here; a subclass can override it.
	 */
	public long getPathUiCode() {
		return  0;
	}
	
	/**
	 * Queried by the align-left holders' getBannerFourIconClickNode overrides. It returns 0 unless
	 * a subclass overrides it.
	 */
	public long getBannerFourIconClickNode() {
		return 0;
	}
	

}
