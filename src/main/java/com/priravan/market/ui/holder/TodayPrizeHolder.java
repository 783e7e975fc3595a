/*
 * Builds one list row for a prize redemption record. The row has a header with an icon, the prize
 * name and an arrow, and a collapsible bottom text assembled from up to four optional detail
 * fields. setupHolder reads the record's state (1 expanded, 0 collapsed, 2 no details) and sets
 * arrow and bottom visibility from it. changeExpandView toggles between 1 and 0 and writes the new
 * state back onto the data object, not the holder. The icon loads through AsyncImageLoader keyed
 * by the prize image URL, with this holder as the callback: memory cache first, then local
 * storage, then download.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;

public class TodayPrizeHolder extends BaseHolder<PointRedeemInfo> implements ImageItem,
		AsyncImageLoader.ImageLoader {
	private ImageListAdapter mAdapter;
	private AsyncImageLoader mLoader;

	/**
	 * Key of the most recent load request, kept so the next loadImages or cancelLoadImages can
	 * cancel exactly that request; it can lag behind getGiftIconKey() once the data changes.
	 */
	protected Object mGiftIconKey;
	/**
	 * Set only by a memory-cache hit in getHeadCachedImage and cleared by the next onLoadComplete,
	 * so an icon that was already cached is shown without the fade animation.
	 */
	protected boolean mGiftIconLoaded;
	private RelativeLayout mRootView;
	private LinearLayout mContentView;
	private LinearLayout contentLayout;
	private TextView mTxtPrizeName;
	private IconView mImgIcon;
	private RelativeLayout bottomLayout;
	private TextView mTxtDescribe;
	private RotateButton mArrow;

	private LayoutParams lp;
	/**
	 * Theme padding reused as padding for both sub-layouts and as the side margins of the prize
	 * name.
	 */
	protected int mContentPadding;

	public TodayPrizeHolder(MarketBaseActivity ctx, ImageListAdapter adapter,
			PointRedeemInfo data) {
		super(ctx, data);
		mAdapter = adapter;
		mLoader = AsyncImageLoader.getInstance(ctx);
		mContentPadding = ctx
				.getThemeDimensionPixel(R.dimen.list_icon_padding_left);
		// Must run after mContentPadding is assigned, because both layout builders read it while
		// creating views.
		initView();
	}

	private void initView() {
		mRootView = new RelativeLayout(getActivity());
		mRootView.setBackgroundDrawable(GraphicUtils
				.getRepeatDrawble(getActivity().getThemeDrawable(
						R.drawable.bg_list_item)));

		mContentView = new LinearLayout(getActivity());
		mContentView.setOrientation(LinearLayout.VERTICAL);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This local shadows the field of the same name; the field itself is assigned inside
		// createContentLayout.
		View contentLayout = createContentLayout();
		mContentView.addView(contentLayout, lp);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View bottomLayout = createBottomLayout();
		mContentView.addView(bottomLayout, lp);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRootView.addView(mContentView, rlp);

	}

	/**
	 * 底部布局
	 * 
	 * @return View
	 */
	protected View createBottomLayout() {
		// Stored in the field so setBottomLayoutVisible can toggle it; only horizontal padding,
		// since the header row above already adds vertical padding.
		bottomLayout = new RelativeLayout(getActivity());
		bottomLayout.setPadding(mContentPadding, 0, mContentPadding, 0);

		mTxtDescribe = new TextView(getActivity());
		mTxtDescribe.setLineSpacing(0, 1.2f);
		mTxtDescribe.setGravity(Gravity.CENTER_VERTICAL);
		mTxtDescribe.setTextColor(getActivity().getThemeColor(
				R.color.market_update_tips));
		mTxtDescribe.setId(R.id.banner_head_title);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomLayout.addView(mTxtDescribe, lp);
		return bottomLayout;
	}

	/**
	 * 中间布局
	 * 
	 * @return View
	 */
	protected View createContentLayout() {
		contentLayout = new LinearLayout(getActivity());
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setPadding(mContentPadding, mContentPadding,
				mContentPadding, mContentPadding);

		// After its first layout, this icon ignores its own requestLayout calls, for example when
		// its drawable changes. Its size is fixed by the icon-side layout params, so a new image
		// never needs the row relaid out.
		mImgIcon = new IconView(getThemeContext()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (!mLayouted) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				mLayouted = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		mImgIcon.setId(R.id.list_icon);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.myprize_list_icon_side), getActivity()
						.getThemeDimensionPixel(R.dimen.myprize_list_icon_side));
		ll.gravity = Gravity.CENTER_VERTICAL;
		contentLayout.addView(mImgIcon, ll);

		mTxtPrizeName = new TextView(getActivity());
		mTxtPrizeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_20_pt));
		mTxtPrizeName
				.setTextColor(getActivity().getThemeColor(R.color.dlg_title));
		// Zero width with weight 1 makes the name take all the width left between the icon and the
		// arrow.
		ll = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		ll.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		ll.leftMargin = mContentPadding;
		ll.rightMargin = mContentPadding;
		contentLayout.addView(mTxtPrizeName, ll);

		mArrow = new RotateButton(getActivity());
		mArrow.setImageResource(R.drawable.arrow_up);
		mArrow.setIsUpArrow(false);
		ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		contentLayout.addView(mArrow, ll);
		return contentLayout;
	}

	public void setupHolder() {
		// With no data the views keep whatever content they showed before.
		if (getData() == null) {
			return;
		}
		setTxtPrizeName(getData().getPrName());
		/** 组装奖品说明、使用方法、使用范围、使用时间 */
		CharSequence combineText = createCombineText();
		setBottomDescribeText(combineText);

		/**
		 * 详细信息全部为空时，不显示向上箭头按钮
		 */
		if (StringUtils.isEmpty(combineText)) {
			// Forces state 2 whenever all four detail fields are empty, overriding a stored 0 or
			// 1; changeExpandView does nothing in state 2, so such a row can never expand.
			getData().setState(2);
		}

		// A state other than 0, 1 or 2 leaves the arrow and bottom visibility as they were.
		if (getData().getState() == 1) {
			/**
			 * 当设定为展开状态时
			 */
			setArrowResAndVisibility(View.VISIBLE, true, false);
			setBottomLayoutVisible(View.VISIBLE);
		} else if (getData().getState() == 0) {
			/**
			 * 当设定为收缩状态时
			 */
			setArrowResAndVisibility(View.VISIBLE, false, false);
			setBottomLayoutVisible(View.GONE);
		} else if (getData().getState() == 2) {
			/**
			 * 当没有详细内容时，箭头设为不可见（仍占位），并隐藏底部布局
			 */
			setArrowResAndVisibility(View.INVISIBLE, true, false);
			setBottomLayoutVisible(View.GONE);
		}
	}

	/**
	 * 设定箭头按钮的可见性，可见时按展开状态设置箭头方向
	 * 
	 * @param visibility
	 */
	public void setArrowResAndVisibility(int visibility, boolean isExpanded,
			boolean animation) {
		// Any running rotation is cleared first so the final orientation is not overwritten.
		// Rotation is applied only when visible, so in state 2 the invisible arrow keeps its
		// previous direction; isExpanded true maps to setRotate(false).
		if (mArrow != null) {
			mArrow.clearAnimation();
			if (visibility == View.VISIBLE) {
				mArrow.setRotate(!isExpanded, animation);
			}
			mArrow.setVisibility(visibility);
		}
	}

	/**
	 * 组装奖品说明、使用方法、使用范围、使用时间四项信息
	 * 
	 * @return
	 */
	private CharSequence createCombineText() {
		// Each non-empty field adds a title line (title size, date colour) and then its value
		// (content size, desc colour); empty fields add nothing, and if all are empty the result
		// is empty. Example: only the remark "A" gives the 6-char title, then "A", then "\n": 8
		// chars, title spans [0,6), value spans [6,7).
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int titleSize = getActivity().getDimensionPixel(
				R.dimen.text_size_18_pt);
		int contentSize = getActivity().getDimensionPixel(
				R.dimen.text_size_16_pt);
		int len = 0;
		if (!StringUtils.isEmpty(getData().getPrRemark())) {
			sb.append("奖品说明:\n");
			// Arguments are evaluated left to right: the start uses the old len (0), the end uses
			// len after adding the title length (6). The colour span below starts at a literal 0,
			// which is right only because this is the first block.
			sb.setSpan(new AbsoluteSizeSpan(titleSize), len,
					len += ("奖品说明:\n").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_date_txt_color)), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CharSequence prRemark = getData().getPrRemark();
			sb.append(prRemark);
			// Value span bounds are counted back from the end of the builder, so they cover
			// exactly the text just appended.
			sb.setSpan(
					new AbsoluteSizeSpan(contentSize),
					sb.length() - prRemark
							.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_desc_txt_color)), sb.length()
							- prRemark.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n");
		}
		if (!StringUtils.isEmpty(getData().getUseWay())) {
			// Resets len to the current end, since earlier blocks may or may not have appended
			// text.
			len = sb.length();
			sb.append("使用方法:\n");
			sb.setSpan(new AbsoluteSizeSpan(titleSize), len,
					len += ("使用方法:\n").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// len was already advanced past the title, so the start is recomputed by subtracting
			// the title length.
			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_date_txt_color)), len - ("使用方法:\n").length(),
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CharSequence useWay = getData().getUseWay();
			sb.append(useWay);
			sb.setSpan(
					new AbsoluteSizeSpan(contentSize),
					sb.length() - useWay
							.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_desc_txt_color)), sb.length()
							- useWay.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n");
		}
		if (!StringUtils.isEmpty(getData().getUseRange())) {
			len = sb.length();
			sb.append("使用范围:\n");
			sb.setSpan(new AbsoluteSizeSpan(titleSize), len,
					len += ("使用范围:\n").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_date_txt_color)), len - ("使用范围:\n").length(),
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CharSequence useRange = getData().getUseRange();
			sb.append(useRange);
			sb.setSpan(
					new AbsoluteSizeSpan(contentSize),
					sb.length() - useRange
							.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_desc_txt_color)), sb.length()
							- useRange.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n");
		}

		// The last block adds no trailing newline, unlike the three before it.
		if (!StringUtils.isEmpty(getData().getUsageTime())) {
			len = sb.length();
			sb.append("使用时间:\n");
			sb.setSpan(new AbsoluteSizeSpan(titleSize), len,
					len += ("使用时间:\n").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_date_txt_color)), len - ("使用时间:\n").length(),
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CharSequence usageTime = getData().getUsageTime();
			sb.append(usageTime);
			sb.setSpan(
					new AbsoluteSizeSpan(contentSize),
					sb.length() - usageTime
							.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(
					new ForegroundColorSpan(getActivity().getThemeColor(
							R.color.update_desc_txt_color)), sb.length()
							- usageTime.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	/**
	 * 自动滚动列表 判断是否要自动滚动
	 */
	public void autoScrollList() {
		// Only a SectionListView is handled; other list types are left unscrolled. The check runs
		// later through the activity's post rather than inline. If the row's bottom passes the
		// limit (list height minus bottom overlay), the row is repositioned so its bottom sits on
		// the limit.
		final AbsListView listView = mAdapter.getListView();
		if (listView instanceof SectionListView) {
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					View itemView = getRootView();

					SectionListView sl = (SectionListView) listView;
					int limit = sl.getHeight() - sl.getBottomOverlayHeight();
					int itemHeight = itemView.getHeight();
					int position = getPosition();

					// Example: list height 800 and overlay 100 give a limit of 700. A row at top
					// 600 with height 200 ends at 800 > 700, so it is selected at offset 700 − 200
					// = 500, with the header count added to its position.
					if ((itemView.getTop() + itemHeight) > limit) {
						sl.setSelectionFromTop(position + sl
								.getHeaderViewsCount(), limit - itemHeight);
					}
				}
			});
		}
	}

	/**
	 * 改变列表展开收缩状态
	 */
	public void changeExpandView() {
		// Only states 1 and 0 toggle, animated; state 2 and unknown states are ignored. The list
		// auto-scrolls only when expanding, because only then does the row grow.
		if (getData().getState() == 1) {
			setArrowResAndVisibility(View.VISIBLE, true, true);
			setBottomLayoutVisible(View.GONE);
			getData().setState(0);
		} else if (getData().getState() == 0) {
			setArrowResAndVisibility(View.VISIBLE, false, true);
			setBottomLayoutVisible(View.VISIBLE);
			getData().setState(1);
			autoScrollList();
		}
	}

	private void setTxtPrizeName(CharSequence txt) {
		if (mTxtPrizeName != null) {
			mTxtPrizeName.setText(txt);
		}
	}

	public void setBottomDescribeText(CharSequence txt) {
		if (mTxtDescribe != null) {
			mTxtDescribe.setText(txt);
		}
	}

	private void setBottomLayoutVisible(int visibility) {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(visibility);
		}
	}

	@SuppressWarnings("unused")
	private void setTxtArrowVisible(int visibility) {
		if (mArrow != null) {
			mArrow.setVisibility(visibility);
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public boolean onLoadStart(Object key) {
		if (key == null) {
			return false;
		}
		if (key.equals(getGiftIconKey())) {
			return true;
		}
		return false;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if (key == null) {
			return null;
		}
		String saveKey = String.valueOf(key.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), saveKey,
				false, AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
		if (d != null) {
			return d;
		}
		d = AsyncImageLoader.downloadImage(getActivity(), saveKey,
				(String) key, false,
				AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
		return d;
	}

	@Override
	public void onLoadComplete(Object key, Drawable d) {
		if (key == null) {
			return;
		}
		// Results for a key other than the current image URL are dropped, so a late result from
		// earlier data never replaces the icon.
		if (key.equals(getGiftIconKey())) {
			ImageMemCache.putImage(key, d);
			ImageMemCache.keepImage(d);
			// After a cache hit the icon is set without animation and the flag is reset; a fresh
			// load fades in.
			if (mGiftIconLoaded) {
				setImgIcon(d, false);
				mGiftIconLoaded = false;
			} else {
				setImgIcon(d, true);
			}
		}
	}

	private void setImgIcon(Drawable d, boolean anim) {
		if (mImgIcon == null) {
			return;
		}
		mImgIcon.setForegroundDrawable(d, anim);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		if (key == null) {
			return null;
		}
		Drawable d = ImageMemCache.getImage(key);
		if (key != null && d != null) {
			getHeadCachedImage(key, d);
		}
		return d;
	}

	@Override
	public void loadImages() {
		mLoader.cancel(mGiftIconKey, this);

		mGiftIconLoaded = false;
		setImgIcon(null, false);

		mGiftIconKey = getGiftIconKey();
		mLoader.load(mGiftIconKey, this);
	}

	private Object getGiftIconKey() {
		return getData().getPrImgUrl();
	}

	@Override
	public void cancelLoadImages() {
		// Clears the cache-hit flag before cancelling, so a later completion animates as a fresh
		// load.
		mGiftIconLoaded = false;
		mLoader.cancel(mGiftIconKey, this);
	}

	protected void getHeadCachedImage(Object key, Drawable d) {
		if (key == null || d == null) {
			return;
		}
		if (key.equals(getGiftIconKey()) && !mGiftIconLoaded) {
			mGiftIconLoaded = true;
		}
	}

}
