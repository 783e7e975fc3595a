/*
 * Builds a vertical card that shows a forum's icon, title, post count and follow button, fills it
 * from a ForumInfo, loads the icon asynchronously and handles taps. The constructor calls initView
 * to create the views; setupHolder and refreshState later fill the text and the follow-button
 * state. loadImages hands this holder to the shared AsyncImageLoader, which calls back
 * getCachedImage, onLoadStart, loadInBackground and onLoadComplete. The mLoadFromMem flag carries
 * a memory-cache hit through to onLoadComplete so that image is shown without animation. A tap on
 * the card opens the forum details. A tap on the button either sends the user to login first,
 * opens the details if the forum is already followed, or adds the follow and restyles the button
 * when that succeeds.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

public class ForumItemHolder extends BannerBaseHolder<ForumInfo> implements
		ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener, HighOpinionManager.FollowHolder {
	private LinearLayout mRootView;
	private IconView mIconView;// 图标
	private TextView mTitleView;// 标题
	private TextView mPostView;// 发帖数
	private TextView mBtnView;// 关注
	private AsyncImageLoader mLoader;
	private boolean mBlockLayout = false;// 是否block requestLayout，避免重复调用onLayout
	/**
	 * Set by getCachedImage on a memory-cache hit and cleared by loadImages and onLoadComplete; it
	 * decides whether the icon fades in.
	 */
	private boolean mLoadFromMem = false;

	public ForumItemHolder(MarketBaseActivity activity, ForumInfo c) {
		super(activity, c);
		mLoader = AsyncImageLoader.getInstance(activity);
		// The views must exist before setupHolder, loadImages or the click handlers run, because
		// those methods dereference them without null checks.
		initView();
	}

	public void initView() {
		// The root is an anonymous LinearLayout subclass so it can filter requestLayout while
		// mBlockLayout is set.
		mRootView = new LinearLayout(getActivity()) {
			private boolean mLayouted = false;

			// block期间只放行第一次requestLayout
			@Override
			public void requestLayout() {
				// mLayouted is never reset. After the first request has passed, every request made
				// during a block is dropped, while requests outside a block always pass.
				if (!mBlockLayout || !mLayouted) {
					mLayouted = true;
					super.requestLayout();
				}
			}
		};

		// This one margin is used as the icon's top margin and as the button's top and bottom
		// margins.
		int common_margin = getActivity().getThemeDimensionPixel(
				R.dimen.list_icon_padding_left);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setGravity(Gravity.CENTER_HORIZONTAL);
		mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.forum_item_bg));
		// The root and the button share this listener, and onClick tells them apart by view
		// identity.
		mRootView.setOnClickListener(this);
		mIconView = new IconView(getActivity());
		mIconView.setDefaultResource(R.drawable.ic_app_default);
		int iconsize = getActivity().getThemeDimensionPixel(
				R.dimen.forum_icon_size);
		LinearLayout.LayoutParams iconparam = new LinearLayout.LayoutParams(
				iconsize, iconsize);
		iconparam.topMargin = common_margin;
		mRootView.addView(mIconView, iconparam);
		mTitleView = new TextView(getActivity());
		int forumTitlewidth = getActivity().getThemeDimensionPixel(
				R.dimen.forum_title_padding_left);
		mTitleView.setPadding(forumTitlewidth, 0, forumTitlewidth, 0);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
		mTitleView
				.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams titleparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleparam.topMargin = getActivity().dip2px(6);
		mRootView.addView(mTitleView, titleparam);
		mPostView = new TextView(getActivity());
		mPostView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
		mPostView
				.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
		mPostView.setLines(1);
		mPostView.setEllipsize(TextUtils.TruncateAt.END);
		mPostView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		postParams.topMargin = getActivity().dip2px(6);
		mRootView.addView(mPostView, postParams);
		mBtnView = new TextView(getActivity());
		// This placeholder text is overwritten by setTextFollow as soon as setupHolder runs.
		mBtnView.setText("关注");
		mBtnView.setGravity(Gravity.CENTER);
		mBtnView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mBtnView.setTextColor(getActivity().getThemeColor(
				R.color.featured_btn_txt_new));
		mBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.list_item_info_text_size));
		LinearLayout.LayoutParams mBtnViewparams = new LinearLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.forum_attention_btn_width), getActivity()
						.getThemeDimensionPixel(R.dimen.forum_attention_btn_height));
		mBtnViewparams.topMargin = common_margin;
		mBtnViewparams.bottomMargin = common_margin;
		mRootView.addView(mBtnView, mBtnViewparams);

		mBtnView.setOnClickListener(this);
	}

	/**
	 * 是否显示图片
	 * */
	public boolean showDisplayImage() {
		// Always true, so getCachedImage and onLoadStart never reject a load through this check.
		return true;
	}

	public void blockLayout() {
		mBlockLayout = true;
	}

	public void unBlockLayout() {
		mBlockLayout = false;
	}

	public void setVisibe(boolean isvisible) {
		if (mRootView != null) {
			mRootView.setVisibility(isvisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置iconview
	 */
	public void setIconViewDrawable(Drawable drawable, boolean loadedByAnim) {
		if (mIconView != null) {
			// Layout is blocked around the drawable swap so changing the icon does not trigger
			// repeated layout passes of the card.
			blockLayout();
			mIconView.setForegroundDrawable(drawable, loadedByAnim);
			unBlockLayout();
		}
	}

	public String getIconUrl() {
		// Returns an empty URL when no data is bound.
		String url = "";
		if (getData() != null) {
			url = getData().getImgUrl();
		}
		return url;
	}

	/**
	 * 获得rootview
	 */
	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * 初始数据
	 */
	public void setupHolder() {
		// With no data the views keep whatever text they showed before.
		if (getData() == null)
			return;
		mTitleView.setText(getData().getTitle().trim());
		// The trimmed post count gets a label appended, so " 12 " becomes "12帖数".
		mPostView.setText(getData().getPostNum().trim() + "帖数");
		setTextFollow(getData().getId());
	}

	@Override
	public void refreshState() {
		// Re-reads the follow state from AppManager so the button matches the current follow list.
		setTextFollow(getData().getId());
	}

	public void setTextFollow(String id) {
		// Each branch sets the text, the color and the background, so a holder that switches state
		// keeps no styling from the previous one.
		if (AppManager.getInstance(getActivity()).isForums(id)) {
			mBtnView.setTextColor(getActivity().getThemeColor(
					R.color.open_btn_txt));
			mBtnView.setText(getActivity().getThemeString(R.string.followed_txt));
			mBtnView.setBackgroundDrawable(getActivity().getThemeDrawable(
					R.drawable.feautred_btn_open));
		} else {
			mBtnView.setText(getActivity().getThemeString(R.string.app_follow));

			mBtnView.setTextColor(getActivity().getThemeColor(
					R.color.featured_btn_txt_new));
			mBtnView.setBackgroundDrawable(getActivity().getThemeDrawable(
					R.drawable.btn_follow_gift_new));
		}
	}

	/** 从内存或网络中获取图片 */
	@Override
	public void loadImages() {
		// Any pending request for this URL and callback is cancelled, and the icon is cleared to
		// its default before the new load starts.
		mLoader.cancel(getIconUrl(), this);
		setIconViewDrawable(null, false);
		// Cleared here so getCachedImage can record whether this particular load is served from
		// memory.
		mLoadFromMem = false;
		mLoader.load(getIconUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getIconUrl(), this);
	}

	@Override
	public Drawable getCachedImage(Object data) {
		if (!showDisplayImage()) {
			return null;
		}
		Drawable result = ImageMemCache.getImage(data);
		if (null != result && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		return result;
	}

	@Override
	public boolean onLoadStart(Object data) {
		// Callbacks for a URL that no longer matches the bound data are refused, which covers a
		// holder rebound to another forum mid-load.
		if (data == null || !data.equals(getIconUrl())) {
			return false;
		}
		return showDisplayImage();
	}

	/*
	 * 图片下载完成
	 */
	@Override
	public void onLoadComplete(Object data, Drawable result) {
		// Stale, mismatched or failed results are ignored, so the icon keeps its current drawable.
		if (data == null || !data.equals(getIconUrl()) || result == null) {
			return;
		}
		// The image goes into the memory cache so a later getCachedImage for the same URL returns
		// it directly.
		ImageMemCache.putImage(data, result);
		ImageMemCache.keepImage(result);
		// Memory hits are shown immediately and the flag is reset; disk or network results are
		// shown with the load animation.
		if (mLoadFromMem) {
			setIconViewDrawable(result, false);
			mLoadFromMem = false;
		} else {
			setIconViewDrawable(result, true);
		}
	}

	/**
	 * 从本地或网络获取图片
	 */
	@Override
	public Drawable loadInBackground(Object data) {
		// The cache key is the URL's hashCode as a decimal string. The local store is tried first,
		// and the download is stored under the same key.
		String id = String.valueOf(data.hashCode());
		Drawable bmp = AsyncImageLoader.loadLocalImage(getActivity(), id, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (bmp != null) {
			return bmp;
		}
		// 加载图片
		return AsyncImageLoader.downloadImage(getActivity(), id,
				(String) data, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
	}

	@Override
	public void onClick(View v) {
		if (getData() == null)
			return;
		ForumInfo info = getData();
		if (v == mRootView) {
			// The card tap records a path entry and then opens the details; the button tap is
			// passed to follow.
			PathAnalysis.append(25165898L);
			enterForumDetail(info);
		} else if (v == mBtnView) {// 关注
			follow();
		}
	}

	public void enterForumDetail(ForumInfo info) {
		Intent intent = new Intent();
		intent.setClass(mActivity, ForumDetailsActivity.class);
		// The id is concatenated with "" so the extra is always put as a String.
		intent.putExtra("FORUM_ID", info.getId() + "");
		intent.putExtra("FORUM_TITLE", info.getTitle());
		getActivity().startActivity(intent);
	}

	@Override
	public void follow() {
		if (getData() == null)
			return;
		// When no user name is stored, this holder is registered with HighOpinionManager before
		// the login screen is started for result with request code 26.
		if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {// 用户未登录，先去登录
			Intent intent = new Intent(getActivity(),
					AccountTransactionsActivity.class);
			HighOpinionManager.getInstance(getActivity()).setBannerPostLoginHolder(this);
			getActivity().startActivityForResult(intent, 26);
			return;
		}
		// If the forum is already followed, the button acts as an "open" button and goes to the
		// details instead.
		if (AppManager.getInstance(getActivity()).isForums(getData().getId())) {
			PathAnalysis.append(25165900L);
			enterForumDetail(getData());
		} else {
			PathAnalysis.append(25165899L);
			AppManager.getInstance(getActivity()).addFollowForums(getActivity(),
					getData(), PathAnalysis.getPath(),
					new AppManager.FollowOperateCallBack() {
						@Override
						public void followSuccessCallBack() {
							// On success the button is restyled from the updated follow state
							// through the activity's post; a failure leaves the button unchanged.
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									setTextFollow(getData().getId());
								}
							});
						}

						@Override
						public void followFailedCallBack() {
						}
					});
		}
	}

}
