/*
 * Builds one list row for a subject entirely in code: a white header with the title and a
 * right-aligned label, a banner image sized from the screen width, and a white footer with date,
 * comment count and approval count. setupHolder copies the bound data into the text views, while
 * the banner arrives through the AsyncImageLoader callbacks: memory cache first, then a local
 * file, then a download. Tapping the approval icon or count marks the subject approved, updates
 * the count at once, plays a "+1" animation and sends the request in the background. The root view
 * ignores layout requests raised while text is being replaced after its first layout.
 */
package com.priravan.market.ui.holder;

import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.LEFT_OF;
import static android.widget.RelativeLayout.RIGHT_OF;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.AsyncImageLoader.ImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.net.protocol.GiveHighOpinionProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class SubjectInfoNewHolder extends BaseHolder<SubjectInfoNew> implements
		ImageItem, ImageLoader, OnClickListener {
	/**
	 * Banner height is this fraction of its width; calculateRootHeight uses the same factor, so
	 * the image and the row height stay in step.
	 */
	public static final float SINGLE_IMAGE_RATIO = 0.3377193f;
	private TextView mRead;
	// subject top
	private TextView mTitle;
	// subject pic
	private ImageFrame mIconView;
	/**
	 * Set by getCachedImage when the image came from the memory cache; onLoadComplete reads it to
	 * skip the fade-in and the display analysis, then clears it.
	 */
	private boolean mLoadFromMem;
	// subject bottom
	private TextView mModifyTime;
	private TextView mReadTotal;
	private TextView mApproveTotal;
	
	private AsyncImageLoader mLoader;
	private AbsListView mListView;
	private ImageListAdapter mAdapter;
	/**
	 * Key of the load in flight; loadImages cancels it before starting a new one, and onLoadStart
	 * refuses callbacks for any other key.
	 */
	private Object mImageKey;
	private MarketBaseActivity mActivity;
	private RelativeLayout mRootView;
	private RelativeLayout.LayoutParams rp;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private ImageView mImgApprove;
	private TextView cGoodNumAnim; // 点赞动画

	public SubjectInfoNewHolder(MarketBaseActivity activity,
			SubjectInfoNew data, AbsListView listView, ImageListAdapter adapter) {
		super(activity, data, adapter);
		mAdapter = adapter;
		mListView = listView;
		mLoader = AsyncImageLoader.getInstance(activity);
		mActivity = activity;
		initView();
	}

	private void initView() {
		int padding = 0;
		int height = 0;
		// Once laid out, requestLayout calls are dropped while mBlockLayout is set, so a text
		// change during binding does not push a layout pass up the list; before the first layout
		// they always pass through.
		mRootView = new RelativeLayout(mActivity) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (!mLayouted || !mBlockLayout) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		
		padding = this.getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
		mRootView.setPadding(padding, 0, padding, 0);
		
		headerLayout = new RelativeLayout(mActivity);
		headerLayout.setId(R.id.subjectnew_holder_header);
		headerLayout.setBackgroundColor(Color.WHITE);
		rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,mActivity.dip2px(36));
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootView.addView(headerLayout, rp);

		mRead = new TextView(mActivity);
		// The title is placed LEFT_OF this id, so the label must be added with its id set before
		// the title.
		final int frame_id = R.id.subjectnew_holder_header_read;
		mRead.setId(frame_id);
		mRead.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
		mRead.setTextColor(mActivity.getThemeColor(R.color.banner_title_check));
		mRead.setSingleLine();
		mRead.setEllipsize(TruncateAt.END);
		mRead.setText("查看");
		mRead.setGravity(Gravity.CENTER);
		height = LayoutParams.WRAP_CONTENT;
		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		headerLayout.addView(mRead, rp);
		
		mTitle = new TextView(mActivity);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimensionPixel(R.dimen.text_size_18_pt));
		mTitle.setTextColor(mActivity.getThemeColor(R.color.banner_title));
		mTitle.setSingleLine();
		mTitle.setEllipsize(TruncateAt.END);
		rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.LEFT_OF, frame_id);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		headerLayout.addView(mTitle, rp);

		GlobalData.getInstance();
		// Banner spans the screen minus the root's left and right padding, e.g. 1080 px screen
		// with 20 px padding gives 1040 px wide and (int)(1040*0.3377193) = 351 px high.
		int iconWidth = GlobalData.screenWidth - 2*padding;
		mIconView = new ImageFrame(mActivity);
		final int icon_id = R.id.subjectnew_holder_body;
		mIconView.setId(icon_id);
		rp = new RelativeLayout.LayoutParams(iconWidth,(int)(iconWidth*SINGLE_IMAGE_RATIO));
		rp.addRule(RelativeLayout.BELOW, headerLayout.getId());
		mRootView.addView(mIconView, rp);

		mRootView.addView(getBounds(), rp);
		
		footerLayout = new RelativeLayout(mActivity);
		footerLayout.setBackgroundColor(Color.WHITE);
		rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(36));
		// Anchored below the banner by id, so the footer follows the image whatever its computed
		// height.
		rp.addRule(RelativeLayout.BELOW, icon_id);
		mRootView.addView(footerLayout, rp);

		ImageView calendar = new ImageView(mActivity);
		final int calendar_id = 100;
		calendar.setId(calendar_id);
		calendar.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_calendar));
		int size = mActivity.dip2px(15);
		rp = new LayoutParams(size,size);
		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		footerLayout.addView(calendar, rp);
		
		mModifyTime = new TextView(mActivity);
		mModifyTime.setId(R.id.subjectnew_holder_footer_left);
		mModifyTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));
		mModifyTime.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
		mModifyTime.setSingleLine();
		mModifyTime.setEllipsize(TruncateAt.END);
		mModifyTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		height = LayoutParams.WRAP_CONTENT;
		// Date and comment count each get a third of the banner width less two paddings, e.g.
		// (1040 - 40) / 3 = 333 px.
		int width = (iconWidth - 2*padding)/3;
		rp = new LayoutParams(width, height);
		rp.addRule(CENTER_VERTICAL);
		rp.addRule(RIGHT_OF,calendar_id);
		rp.leftMargin = mActivity.dip2px(4);
		footerLayout.addView(mModifyTime, rp);
		
		ImageView commit = new ImageView(mActivity);
		final int commit_id = 101;
		commit.setId(commit_id);
		commit.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_comment_sub));
		rp = new LayoutParams(size,size);
		rp.addRule(RIGHT_OF,mModifyTime.getId());
		rp.addRule(CENTER_VERTICAL);
		footerLayout.addView(commit, rp);

		mReadTotal = new TextView(mActivity);
		mReadTotal.setId(R.id.subjectnew_holder_footer_middle);
		mReadTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));
		mReadTotal.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
		mReadTotal.setSingleLine();
		mReadTotal.setEllipsize(TruncateAt.END);
		height = LayoutParams.WRAP_CONTENT;
		rp = new LayoutParams(width, height);
		rp.addRule(RIGHT_OF,commit_id);
		rp.addRule(CENTER_VERTICAL);
		rp.leftMargin = mActivity.dip2px(4);
		footerLayout.addView(mReadTotal, rp);
		
		mApproveTotal = new TextView(mActivity);
		mApproveTotal.setId(102);
		mApproveTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimensionPixel(R.dimen.banner_app_txt_title_bottom));
		mApproveTotal.setTextColor(mActivity.getThemeColor(R.color.banner_title_txt_bottom));
		mApproveTotal.setSingleLine();
		mApproveTotal.setEllipsize(TruncateAt.END);
		// Both this count and the icon below route to onClick, so either one approves the subject.
		mApproveTotal.setOnClickListener(this);
		mApproveTotal.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(CENTER_VERTICAL);
		rp.leftMargin = mActivity.dip2px(4);
		footerLayout.addView(mApproveTotal, rp);
		
		mImgApprove = new ImageView(mActivity);
		mImgApprove.setId(103);
		mImgApprove.setOnClickListener(this);
		mImgApprove.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_praise_normal));
		rp = new LayoutParams(size,size);
		// Sits just left of the approval count, which is aligned to the parent's right edge.
		rp.addRule(LEFT_OF,mApproveTotal.getId());
		rp.addRule(CENTER_VERTICAL);
		footerLayout.addView(mImgApprove, rp);
		
		cGoodNumAnim = new TextView(getActivity());
		cGoodNumAnim.setText("+1");
		cGoodNumAnim.setTextColor(getActivity().getColorRes(R.color.good_opinion));
		// Hidden until onClick shows it for the "+1" animation; it overlaps the approval count at
		// the right edge.
		cGoodNumAnim.setVisibility(View.GONE);
		rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(CENTER_VERTICAL);
		footerLayout.addView(cGoodNumAnim, rp);
		
		// Must run after mIconView exists and uses the same width formula, so the row height
		// matches the banner.
		calculateRootHeight();
	}

	private void calculateRootHeight() {
		// mListView comes from the constructor; without it the row keeps no layout params of its
		// own.
		if (mRootView == null || mListView == null) {
			return;
		}
		
		int padding = this.getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
		int value = GlobalData.screenWidth - 2*padding;
		// Row height is the banner height plus 67 dp for header and footer; with the 1040 px
		// example that is 351 px plus the dp value.
		int height = (int)(value*SINGLE_IMAGE_RATIO) + mActivity.dip2px(67);
		ViewGroup.LayoutParams params = mRootView.getLayoutParams();
		// A freshly built view has no layout params yet, so the first call creates list params
		// with the full screen width; later calls reuse the existing params.
		if (params == null) {
			mRootView.setLayoutParams(new AbsListView.LayoutParams(
					GlobalData.screenWidth, height));
		} else {
			params.width = LayoutParams.MATCH_PARENT;
			params.height = height;
			mRootView.setLayoutParams(params);
		}
	}

	private boolean mBlockLayout = false;

	/**
	 * Pairs with unblockLayoutRequest around each setText in the setters below; the flag is read
	 * only by the root view's requestLayout override.
	 */
	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	private void setSubTitle(CharSequence title) {
		if (mTitle != null) {
			blockLayoutRequest();
			mTitle.setText(title);
			unblockLayoutRequest();
		}
	}

	private void setSubModifyTime(CharSequence time) {
		if (mModifyTime != null) {
			blockLayoutRequest();
			mModifyTime.setText(time);
			unblockLayoutRequest();
		}
	}

	private void setSubReadTotal(CharSequence time) {
		if (mReadTotal != null) {
			blockLayoutRequest();
			mReadTotal.setText(time);
			unblockLayoutRequest();
		}
	}

	/**
	 * The icon follows the data's approved flag, so the caller must update that flag before
	 * passing the new text, as onClick does.
	 */
	private void setSubApproveTotal(CharSequence time) {
		if (mApproveTotal != null) {
			
			if(getData().isGood()){
				mImgApprove.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_praise_focus));
			}else{
				mImgApprove.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_praise_normal));
			}
			
			mApproveTotal.setText(time);
		}
	}

	/**
	 * Does nothing when no data is bound; counts are shortened by getSubApproveString before being
	 * formatted into the theme strings.
	 */
	public void setupHolder() {
		SubjectInfoNew data = getData();
		if (data == null) {
			return;
		}

		setSubTitle(data.getSubName());
		setSubModifyTime(data.getSubModifyDate());
		setSubApproveTotal(getActivity().getThemeString(
				R.string.subject_approval,
				getSubApproveString(data.getSubApproveTotal())));
		setSubReadTotal(getActivity().getThemeString(R.string.subject_comment,
				getSubApproveString(data.getSubCommentNum())));

	}

	public void setIconImage(Drawable draw, boolean withAnim) {
		if (mIconView != null) {
			mIconView.setForegroundDrawable(draw, withAnim);
		}
	}

	private String getImageKey() {
		if (getData() == null) {
			return null;
		}
		// The 3G URL is the key used for the memory cache, the local file name and the download.
		String key = getData().getImage3GURL();
		return key;
	}
	
	@Override
	public void loadImages() {
		// Cancels the previous key's request and clears the old image first, so a recycled row
		// never shows the previous subject's banner.
		mLoader.cancel(mImageKey, this);
		setIconImage(null, false);
		mLoadFromMem = false;
		String key = getImageKey();
		mImageKey = key;
		// The Wi-Fi URL goes to the loader as a second argument next to the key.
		mLoader.load(key, getData().getImageWifiUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mImageKey, this);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	public boolean shouldLoadImages() {
		return shouldRefreshImages();
	}

	/**
	 * Refreshing needs the icon setting on, and the adapter's consent when an adapter is present.
	 */
	public boolean shouldRefreshImages() {
		if (mAdapter != null) {
			return shouldDisplayImages() && mAdapter.shouldRefreshImage();
		} else {
			return shouldDisplayImages();
		}
	}

	@Override
	public Drawable getCachedImage(Object key) {
		Drawable result = ImageMemCache.getImage(key);
		// Only a cache hit sets the flag; a miss leaves it as loadImages reset it.
		if (result != null && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		return result;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The local file is named by the key's hash code, so the same URL always maps to the same
		// file; the key must be a String for the download.
		String picName = String.valueOf(key.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), picName,
				false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (d != null) {
			return d;
		}
		return AsyncImageLoader.downloadImage(getActivity(), picName,
				(String) key, false,
				AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
	}

	@Override
	public boolean onLoadStart(Object key) {
		// A callback for a key this row no longer shows is refused, and a current one still
		// depends on the display settings.
		if (key.equals(mImageKey)) {
			return shouldLoadImages();
		} else {
			return false;
		}
	}

	@Override
	protected boolean isImageInMem() {
		String imageKey = getImageKey();
		Drawable d = ImageMemCache.getImage(imageKey);
		return d == null ? false : true;
	}

	@Override
	public void onLoadComplete(Object key, Drawable draw) {
		// Results for a stale key are dropped, but the memory-cache flag is reset in every case.
		if (key.equals(getImageKey())) {
			ImageMemCache.putImage(key, draw);
			ImageMemCache.keepImage(draw);
			// Display analysis runs only for images not taken from memory and only while the row
			// is displayed.
			if(!mLoadFromMem && isDisplayed()){
				analysisDisplay();
			}
			// A memory-cache hit is shown without animation; a fresh load fades in.
			setIconImage(draw, !mLoadFromMem);
		}

		mLoadFromMem = false;
	}
	@Override
	public void onClick(View v) {
		// Only an unapproved subject can be approved; a second tap only shows a toast.
		boolean isApprove = !getData().isGood();
		if(isApprove){
			getData().setGood(true);
			// The count is raised locally before the request is sent, and the new total is what
			// goes into HighOpinionInfo.
			getData().setSubApproveTotal(getData().getSubApproveTotal() + 1);
			HighOpinionInfo highOpinionInfo = new HighOpinionInfo();
			highOpinionInfo.setId(getData().getSubId());
			// The subject type is stored as a string in the package field.
			highOpinionInfo.setPkg("" + getData().getSubType());
			highOpinionInfo.setType(1);
			highOpinionInfo.setCount(getData().getSubApproveTotal());
			HighOpinionManager.getInstance(getActivity()).changeHighOpinion(highOpinionInfo, isApprove);
			
			// Since isGood is now true, this also switches the icon to the focused drawable.
			setSubApproveTotal(getActivity().getThemeString(
					R.string.subject_approval,
					getSubApproveString(getData().getSubApproveTotal())));
			
			 Animation a = AnimationUtils.loadAnimation(getActivity(),
			 R.anim.highopinion);
			 cGoodNumAnim.setVisibility(View.VISIBLE);
			 cGoodNumAnim.startAnimation(a);
			 // Hides the "+1" label 1000 ms after the animation starts.
			 getActivity().postDelayed(new Runnable() {
			 @Override
			 public void run() {
			 cGoodNumAnim.setVisibility(View.GONE);
			 }
			 }, 1000);
			
			// The network request runs on CommonTaskExecutor rather than the UI thread, reading
			// the subject id and type from the bound data when it runs.
			CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					GiveHighOpinionProtocol protocol = new GiveHighOpinionProtocol(
							getActivity());
					protocol.setPath(PathAnalysis.getPath());
					protocol.setInput(getData().getSubId(),
							1, getData().getSubType())
							.request();
				}
			});
		}else{
			getActivity().showToastSafe(
					R.string.comment_approvaled, Toast.LENGTH_SHORT);
		}
		
		
	}

	/**
	 * Counts below 10000 are shown as is, e.g. 9999 gives "9999"; larger counts are shown as whole
	 * ten-thousands with a suffix, e.g. 25000 gives "2" plus suffix, and from 9,990,000 up the
	 * value is capped at "999" plus suffix. Negative input above -10000 also returns the plain
	 * number.
	 */
	public static String getSubApproveString(long number) {
		long show = number / (10 * 1000);
		if (show == 0) {
			return number + "";
		}
		if (show >= 999) {
			return 999 + "万+";
		}
		return show + "万+";
	}

}
