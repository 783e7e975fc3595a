/*
 * Builds one list row of up to three video cells entirely in code, fills them from a
 * CooperateVideoLineInfo, and reacts when a cell is tapped. Each cell stacks a screenshot, a type
 * badge, a state badge, a caption, a cover overlay and a title. setupHolder copies the row's items
 * into the items field. loadImages, cancelLoadImages, onLoadComplete, setPosition and onClick all
 * read that field, so setupHolder must run first. Images come back through this holder's own
 * AsyncImageLoader.ImageLoader callbacks. A tap on a cover goes to clickOperation, which picks a
 * web page, an app launch or a download dialog from the item's opt flag.
 */
package com.priravan.market.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.CooperateVideoItemInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.protocol.PostCooperateRecordProtocol;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;

import java.util.List;

/**
 * 多图ITEM
 */
public class CooperateVideoMultiLineHolder extends BaseHolder<CooperateVideoLineInfo> implements AsyncImageLoader.ImageLoader, ImageItem,
		View.OnClickListener {

	/**
	 * Row data last applied by setupHolder. Indexes of items match the cell arrays below, so item
	 * i is always drawn in cell i.
	 */
	public CooperateVideoLineInfo mLineInfo;
	public List<CooperateVideoItemInfo> items;

	/**
	 * Per-cell views, indexed 0 to 2 from left to right. initView fills each array once and
	 * nothing reallocates them.
	 */
	private LinearLayout[] lin = new LinearLayout[3];
	private RelativeLayout[] mMultiColumViews = new RelativeLayout[3];
	private ImageView[] mMultiScreenCuts = new ImageView[3];
	private ImageView[] mMultiVideoTypes = new ImageView[3];
	private ImageView[] mMultiVideoStates = new ImageView[3];
	private TextView[] mMultiMarks = new TextView[3];
	private TextView[] mMultiTitles = new TextView[3];

	/**
	 * Cover overlays sized like the screenshots. These are the views that setupHolder gives click
	 * listeners, so they receive the taps.
	 */
	private ImageView[] mMultiImgCover = new ImageView[3];

	private LinearLayout mRootView;

	/**
	 * Sent with every intent started by a click and with the posted cooperate record. setData can
	 * replace it after construction.
	 */
	private int cooperateId = 0;

	/**
	 * Selects which path code clickOperation appends: 0 derives it from the last UI node, 1 uses a
	 * fixed code, and any other value appends nothing.
	 */
	private int mFrom = 0;

	public CooperateVideoMultiLineHolder(MarketBaseActivity activity, CooperateVideoLineInfo data, ImageListAdapter adapter, int cooperateId,
			int from) {
		// mLoader, mDMagr and wm are assigned before initView because initView reads wm to get the
		// screen width.
		super(activity, data, adapter);
		mLoader = AsyncImageLoader.getInstance(activity);
		mDMagr = DownloadManager.getInstance(mActivity);
		wm = getActivity().getWindowManager();
		this.cooperateId = cooperateId;
		this.mFrom = from;
		initView();
	}

	/**
	 * Same as the full constructor with mFrom set to 0.
	 */
	public CooperateVideoMultiLineHolder(MarketBaseActivity activity, CooperateVideoLineInfo data, ImageListAdapter adapter, int cooperateId) {
		this(activity, data, adapter, cooperateId, 0);
	}

	/**
	 * Creates the whole view tree once per holder. Inside each cell's RelativeLayout, children are
	 * added in a fixed order: screenshot, type badge, state badge, caption, cover. The title sits
	 * below that RelativeLayout in the cell's vertical LinearLayout.
	 */
	private void initView() {
		int width = wm.getDefaultDisplay().getWidth();
		int h_padding = mActivity.dip2px(12); // 左右边
		int v_padding = mActivity.dip2px(12); // 上下边
		int m_padding = mActivity.dip2px(10); // 中间空白间距

		// Cell width is the screen width minus both side paddings and two gaps, split three ways.
		// Example: with a 1080 px screen, dip2px(12)=36 and dip2px(10)=30, w = (1080-72-60)/3 =
		// 316, and h = (int)(316*1.434782608695652) = 453.
		int w = (width - h_padding * 2 - m_padding * 2) / 3;
		int h = (int) ((double) w * 1.434782608695652d);
		// 总的背景容器
		mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.HORIZONTAL);

		mRootView.setPadding(h_padding, v_padding, h_padding, v_padding);

		// A weight sum of 3, with weight 1 on each cell, gives the three cells equal shares of the
		// row width.
		mRootView.setWeightSum(3);
		LayoutParams mRootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Returning true consumes any touch that no child handled. Taps outside the covers
		// therefore stop at this root instead of reaching the list item's own handling.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mRootView.setLayoutParams(mRootLayoutParams);

		// 第一个图片容器区
		lin[0] = new LinearLayout(mActivity);
		lin[0].setGravity(Gravity.CENTER);
		lin[0].setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lin_0_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The first cell gets half a gap on its right, the middle cell half on each side and the
		// last cell half on its left. Neighbouring cells therefore end up exactly m_padding apart.
		lin_0_layout.rightMargin = m_padding / 2;
		lin_0_layout.weight = 1;
		lin[0].setLayoutParams(lin_0_layout);
		// 1）内容容器
		RelativeLayout.LayoutParams r_layout = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mMultiColumViews[0] = new RelativeLayout(mActivity);
		// Ids follow a per-cell scheme of 100, 110 and 120 plus an offset. Captions align to the
		// screenshot ids 101, 111 and 121, and onClick switches on the cover ids 105, 115 and 125.
		mMultiColumViews[0].setId(100);
		mMultiColumViews[0].setLayoutParams(r_layout);
		lin[0].addView(mMultiColumViews[0]);
		// 2) 内容区
		RelativeLayout.LayoutParams mMulitLayout0 = new RelativeLayout.LayoutParams(w, h);
		mMultiScreenCuts[0] = new ImageView(mActivity);
		mMultiScreenCuts[0].setId(101);
		mMultiScreenCuts[0].setScaleType(ImageView.ScaleType.FIT_CENTER);
		mMultiScreenCuts[0].setLayoutParams(mMulitLayout0);
		mMultiColumViews[0].addView(mMultiScreenCuts[0]);
		// 3) 视频类型
		int width_type = getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_type);
		int height_type = getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_type);
		RelativeLayout.LayoutParams mVideoTypeLayout0 = new RelativeLayout.LayoutParams(width_type, height_type);
		mMultiVideoTypes[0] = new ImageView(mActivity);
		mMultiVideoTypes[0].setId(102);
		mMultiVideoTypes[0].setImageResource(R.drawable.banner_close_normal);
		mMultiVideoTypes[0].setLayoutParams(mVideoTypeLayout0);
		// Badges stay GONE until onLoadComplete receives a drawable for the item's badge URL.
		mMultiVideoTypes[0].setVisibility(View.GONE);
		mMultiColumViews[0].addView(mMultiVideoTypes[0]);
		// 4) 视频状态
		int width_state = getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_state_width);
		int height_state = getThemeResources().getDimensionPixelSize(R.dimen.cooperate_video_state_heigh);
		RelativeLayout.LayoutParams mVideoStateLayout0 = new RelativeLayout.LayoutParams(width_state, height_state);
		// Pins the state badge to the top-right corner of the cell, while the type badge stays at
		// the top-left.
		mVideoStateLayout0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mMultiVideoStates[0] = new ImageView(mActivity);
		mMultiVideoStates[0].setId(103);
		mMultiVideoStates[0].setLayoutParams(mVideoStateLayout0);
		mMultiVideoStates[0].setVisibility(View.GONE);
		mMultiColumViews[0].addView(mMultiVideoStates[0]);

		// 5)视频简介
		RelativeLayout.LayoutParams mVideoMarkLayout0 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		// Aligns the caption's bottom edge with the screenshot's bottom edge, so the text overlays
		// the lower part of the picture.
		mVideoMarkLayout0.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		mMultiMarks[0] = new TextView(mActivity);
		mMultiMarks[0].setId(104);
		mMultiMarks[0].setBackgroundResource(R.drawable.ic_video);
		mMultiMarks[0].setEllipsize(TruncateAt.END);
		mMultiMarks[0].setSingleLine();
		mMultiMarks[0].setTextColor(Color.WHITE);
		mMultiMarks[0].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_1));
		mMultiMarks[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_3));
		mMultiMarks[0].setLayoutParams(mVideoMarkLayout0);
		mMultiColumViews[0].addView(mMultiMarks[0]);
		// 6)封面图片
		RelativeLayout.LayoutParams mImageCover0 = new RelativeLayout.LayoutParams(w, h);
		// The cover is added after the screenshot, badges and caption, so RelativeLayout draws it
		// above them. It also takes taps over the whole picture area.
		mImageCover0.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		mMultiImgCover[0] = new ImageView(mActivity);
		mMultiImgCover[0].setId(105);
		mMultiImgCover[0].setBackgroundResource(R.drawable.bg_cooperate_video);
		mMultiImgCover[0].setLayoutParams(mImageCover0);
		mMultiColumViews[0].addView(mMultiImgCover[0]);

		// 7)标题
		LinearLayout.LayoutParams mTitleView0 = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		// The title sits 9 dp below the picture block and is limited to one line that ends in an
		// ellipsis.
		mTitleView0.topMargin = mActivity.dip2px(9);
		mMultiTitles[0] = new TextView(mActivity);
		mMultiTitles[0].setId(105);
		mMultiTitles[0].setGravity(Gravity.CENTER_HORIZONTAL);
		mMultiTitles[0].setEllipsize(TruncateAt.END);
		mMultiTitles[0].setSingleLine();
		mMultiTitles[0].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_5));
		mMultiTitles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_6));
		mMultiTitles[0].setLayoutParams(mTitleView0);
		lin[0].addView(mMultiTitles[0]);

		mRootView.addView(lin[0]);

		// 第二个图片容器区
		lin[1] = new LinearLayout(mActivity);
		lin[1].setGravity(Gravity.CENTER);
		lin[1].setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lin_1_layout = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		lin_1_layout.rightMargin = m_padding / 2;
		lin_1_layout.leftMargin = m_padding / 2;
		lin_1_layout.weight = 1;
		lin[1].setLayoutParams(lin_1_layout);
		// 1）内容容器
		RelativeLayout.LayoutParams r_layout_1 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mMultiColumViews[1] = new RelativeLayout(mActivity);
		mMultiColumViews[1].setId(110);
		mMultiColumViews[1].setLayoutParams(r_layout_1);
		lin[1].addView(mMultiColumViews[1]);
		// 2) 内容区
		RelativeLayout.LayoutParams mMulitLayout1 = new RelativeLayout.LayoutParams(w, h);
		mMultiScreenCuts[1] = new ImageView(mActivity);
		mMultiScreenCuts[1].setId(111);
		mMultiScreenCuts[1].setScaleType(ImageView.ScaleType.FIT_CENTER);
		mMultiScreenCuts[1].setLayoutParams(mMulitLayout1);
		mMultiColumViews[1].addView(mMultiScreenCuts[1]);
		// 3) 视频类型
		RelativeLayout.LayoutParams mVideoTypeLayout1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMultiVideoTypes[1] = new ImageView(mActivity);
		mMultiVideoTypes[1].setId(112);
		mMultiVideoTypes[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMultiVideoTypes[1].setImageResource(R.drawable.banner_close_normal);
		mMultiVideoTypes[1].setLayoutParams(mVideoTypeLayout1);
		mMultiVideoTypes[1].setVisibility(View.GONE);
		mMultiColumViews[1].addView(mMultiVideoTypes[1]);
		// 4) 视频状态
		RelativeLayout.LayoutParams mVideoStateLayout1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mVideoStateLayout1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mMultiVideoStates[1] = new ImageView(mActivity);
		mMultiVideoStates[1].setId(113);
		mMultiVideoStates[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMultiVideoStates[1].setImageResource(R.drawable.banner_close_normal);
		mMultiVideoStates[1].setLayoutParams(mVideoStateLayout1);
		mMultiVideoStates[1].setVisibility(View.GONE);
		mMultiColumViews[1].addView(mMultiVideoStates[1]);
		// 5)视频简介
		RelativeLayout.LayoutParams mVideoMarkLayout1 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mVideoMarkLayout1.addRule(RelativeLayout.ALIGN_BOTTOM, 111);
		mMultiMarks[1] = new TextView(mActivity);
		mMultiMarks[1].setId(114);
		mMultiMarks[1].setBackgroundResource(R.drawable.ic_video);
		mMultiMarks[1].setEllipsize(TruncateAt.END);
		mMultiMarks[1].setSingleLine();
		mMultiMarks[1].setTextColor(Color.WHITE);
		mMultiMarks[1].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_1));
		mMultiMarks[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_3));
		mMultiMarks[1].setLayoutParams(mVideoMarkLayout1);
		mMultiColumViews[1].addView(mMultiMarks[1]);
		// 6)封面图片
		RelativeLayout.LayoutParams mImageCover1 = new RelativeLayout.LayoutParams(w, h);
		mImageCover1.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		mMultiImgCover[1] = new ImageView(mActivity);
		mMultiImgCover[1].setId(115);
		mMultiImgCover[1].setBackgroundResource(R.drawable.bg_cooperate_video);
		mMultiImgCover[1].setLayoutParams(mImageCover1);
		mMultiColumViews[1].addView(mMultiImgCover[1]);
		// 7)标题
		LinearLayout.LayoutParams mTitleView1 = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mTitleView1.topMargin = mActivity.dip2px(9);
		mMultiTitles[1] = new TextView(mActivity);
		mMultiTitles[1].setId(115);
		mMultiTitles[1].setGravity(Gravity.CENTER_HORIZONTAL);
		mMultiTitles[1].setEllipsize(TruncateAt.END);
		mMultiTitles[1].setSingleLine();
		mMultiTitles[1].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_5));
		mMultiTitles[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_6));
		mMultiTitles[1].setLayoutParams(mTitleView1);
		lin[1].addView(mMultiTitles[1]);

		// Cells 1 and 2 start INVISIBLE rather than GONE. A row with one item still keeps three
		// equal slots, and its single cell stays at the left.
		lin[1].setVisibility(View.INVISIBLE);

		mRootView.addView(lin[1]);

		// 第三个图片容器区
		lin[2] = new LinearLayout(mActivity);
		lin[2].setGravity(Gravity.CENTER);
		lin[2].setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lin_2_layout = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		lin_2_layout.leftMargin = m_padding / 2;
		lin_2_layout.weight = 1;
		lin[2].setLayoutParams(lin_2_layout);
		// 1）内容容器
		RelativeLayout.LayoutParams r_layout_2 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mMultiColumViews[2] = new RelativeLayout(mActivity);
		mMultiColumViews[2].setId(120);
		mMultiColumViews[2].setLayoutParams(r_layout_2);
		lin[2].addView(mMultiColumViews[2]);
		// 2) 内容区
		RelativeLayout.LayoutParams mMulitLayout2 = new RelativeLayout.LayoutParams(w, h);
		mMultiScreenCuts[2] = new ImageView(mActivity);
		mMultiScreenCuts[2].setId(121);
		mMultiScreenCuts[2].setScaleType(ImageView.ScaleType.FIT_CENTER);
		mMultiScreenCuts[2].setLayoutParams(mMulitLayout2);
		mMultiColumViews[2].addView(mMultiScreenCuts[2]);
		// 3) 视频类型
		RelativeLayout.LayoutParams mVideoTypeLayout2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMultiVideoTypes[2] = new ImageView(mActivity);
		mMultiVideoTypes[2].setId(122);
		mMultiVideoTypes[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMultiVideoTypes[2].setImageResource(R.drawable.banner_close_normal);
		mMultiVideoTypes[2].setLayoutParams(mVideoTypeLayout2);
		mMultiVideoTypes[2].setVisibility(View.GONE);
		mMultiColumViews[2].addView(mMultiVideoTypes[2]);
		// 4) 视频状态
		RelativeLayout.LayoutParams mVideoStateLayout2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mVideoStateLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mMultiVideoStates[2] = new ImageView(mActivity);
		mMultiVideoStates[2].setId(123);
		mMultiVideoStates[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMultiVideoStates[2].setImageResource(R.drawable.banner_close_normal);
		mMultiVideoStates[2].setLayoutParams(mVideoStateLayout2);
		mMultiVideoStates[2].setVisibility(View.GONE);
		mMultiColumViews[2].addView(mMultiVideoStates[2]);
		// 5)视频简介
		RelativeLayout.LayoutParams mVideoMarkLayout2 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mVideoMarkLayout2.addRule(RelativeLayout.ALIGN_BOTTOM, 121);
		mMultiMarks[2] = new TextView(mActivity);
		mMultiMarks[2].setId(124);
		mMultiMarks[2].setBackgroundResource(R.drawable.ic_video);
		mMultiMarks[2].setEllipsize(TruncateAt.END);
		mMultiMarks[2].setSingleLine();
		mMultiMarks[2].setTextColor(Color.WHITE);
		mMultiMarks[2].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_1));
		mMultiMarks[2].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_3));
		mMultiMarks[2].setLayoutParams(mVideoMarkLayout2);
		mMultiColumViews[2].addView(mMultiMarks[2]);

		// 6)封面图片
		RelativeLayout.LayoutParams mImageCover2 = new RelativeLayout.LayoutParams(w, h);
		mImageCover2.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		mMultiImgCover[2] = new ImageView(mActivity);
		mMultiImgCover[2].setId(125);
		mMultiImgCover[2].setBackgroundResource(R.drawable.bg_cooperate_video);
		mMultiImgCover[2].setLayoutParams(mImageCover2);
		mMultiColumViews[2].addView(mMultiImgCover[2]);
		// 7)标题
		LinearLayout.LayoutParams mTitleView2 = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		mTitleView2.topMargin = mActivity.dip2px(9);
		mMultiTitles[2] = new TextView(mActivity);
		mMultiTitles[2].setId(125);
		mMultiTitles[2].setGravity(Gravity.CENTER_HORIZONTAL);
		mMultiTitles[2].setEllipsize(TruncateAt.END);
		mMultiTitles[2].setSingleLine();
		mMultiTitles[2].setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_5));
		mMultiTitles[2].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getResources().getDimensionPixelSize(R.dimen.general_rule_f_6));
		mMultiTitles[2].setLayoutParams(mTitleView2);
		lin[2].addView(mMultiTitles[2]);

		lin[2].setVisibility(View.INVISIBLE);
		mRootView.addView(lin[2]);
	}

	/**
	 * Replaces the row data and the cooperate id together. The new id is used by later click
	 * intents and by the posted record.
	 */
	public void setData(CooperateVideoLineInfo data, int id) {
		super.setData(data);
		cooperateId = id;
	}

	/**
	 * Does nothing when the data is null. When items is null or empty, or the row is flagged
	 * single-column (value 1), the cells keep whatever state they already had.
	 */
	public void setupHolder() {
		if (getData() == null) {
			return;
		}
		mLineInfo = getData();

		items = mLineInfo.getItems();

		if (items != null && items.size() > 0) {
			if (mLineInfo.getIsSingleColum() != 1) {
				// Because holders are reused, a row with fewer than three items first hides every
				// cell. Example: with 2 items, all three are hidden, then cells 0 and 1 are shown
				// again and cell 2 stays invisible.
				if (items.size() < 3) {
					for (int i = 0; i < 3; i++) {
						lin[i].setVisibility(View.INVISIBLE);
					}
				}

				for (int i = 0; i < items.size(); i++) {
					lin[i].setVisibility(View.VISIBLE);
					// Only covers of filled cells get this holder as their listener. Mark and
					// title text come straight from the item at the same index.
					mMultiImgCover[i].setOnClickListener(this);
					mMultiMarks[i].setText(items.get(i).getVideoMark());
					mMultiTitles[i].setText(items.get(i).getTitle());
				}
			}
		}
	}

	@Override
	public void loadImages() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getImageUrl() != null && !items.get(i).getImageUrl().equals("")) {
				mLoader.cancel(items.get(i).getImageUrl(), this);
				// The placeholder background shows until onLoadComplete sets the downloaded
				// drawable as the image, which is drawn over the background.
				mMultiScreenCuts[i].setBackgroundResource(R.drawable.ic_video_default);
				mLoader.load(items.get(i).getImageUrl(), this);

			} else {
				mMultiScreenCuts[i].setBackgroundResource(R.drawable.ic_video_default);
			}
			if (items.get(i).getVideoTypeUrl() != null && !items.get(i).getVideoTypeUrl().equals("")) {
				mLoader.cancel(items.get(i).getVideoTypeUrl(), this);
				mLoader.load(items.get(i).getVideoTypeUrl(), this);
			} else {
				// A null or empty badge URL hides that badge. This clears a badge left visible by
				// an earlier item shown in this reused holder.
				mMultiVideoTypes[i].setVisibility(View.GONE);
			}
			if (items.get(i).getVideoStateUrl() != null && !items.get(i).getVideoStateUrl().equals("")) {
				mLoader.cancel(items.get(i).getVideoStateUrl(), this);
				mLoader.load(items.get(i).getVideoStateUrl(), this);
			} else {
				mMultiVideoStates[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void cancelLoadImages() {
		// Cancels by the same URLs that loadImages used. Unlike loadImages, only null is skipped
		// here, not the empty string.
		for (CooperateVideoItemInfo info : items) {
			if (info.getImageUrl() != null) {
				mLoader.cancel(info.getImageUrl(), this);
			}
			if (info.getVideoTypeUrl() != null) {
				mLoader.cancel(info.getVideoTypeUrl(), this);
			}
			if (info.getVideoStateUrl() != null) {
				mLoader.cancel(info.getVideoStateUrl(), this);
			}
		}
	}

	@Override
	public boolean onLoadStart(Object data) {
		return true;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public Drawable getCachedImage(Object data) {
		return ImageMemCache.getImage(data);
	}

	@Override
	public Drawable loadInBackground(Object data) {
		// Runs for a cache miss: it first tries a locally stored copy, then downloads the image.
		// Both steps use the URL's hashCode as the local id.
		if (data == null) {
			return null;
		}

		String id = String.valueOf(data.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(mActivity, id, true);
		if (d != null) {
			return d;
		}

		// The load key is the URL itself, so data must be a String here.
		return AsyncImageLoader.downloadImage(mActivity, id, (String) data, true);
	}

	@Override
	public void onLoadComplete(Object data, Drawable d) {
		// Ignores a load that produced no drawable. Otherwise it checks every item, so one URL
		// shared by several items updates each of them.
		if (data != null && d != null) {
			for (int i = 0; i < items.size(); i++) {
				String imageUrl = items.get(i).getImageUrl();
				String videoTypeUrl = items.get(i).getVideoTypeUrl();
				String videoStateUrl = items.get(i).getVideoStateUrl();
				// Within one item the screenshot URL is matched first, then the type badge, then
				// the state badge. If an item uses the same URL for two slots, only the first
				// matching slot is set.
				if (imageUrl != null && data.equals(imageUrl)) {
					mMultiScreenCuts[i].setImageDrawable(d);
					// The drawable is only put into ImageMemCache after this loop. This check
					// therefore sees the cache as it was before this load.
					if (isImageInMem(items.get(i))) {
						if (isDisplayed()) {
							analysisDisplay();
						}
					}
				} else if (videoTypeUrl != null && data.equals(videoTypeUrl)) {
					mMultiVideoTypes[i].setVisibility(View.VISIBLE);
					mMultiVideoTypes[i].setImageDrawable(d);
				} else if (videoStateUrl != null && data.equals(videoStateUrl)) {
					mMultiVideoStates[i].setVisibility(View.VISIBLE);
					mMultiVideoStates[i].setImageDrawable(d);
				}
			}
			// Stores the drawable under its URL, so getCachedImage and isImageInMem find it on
			// later binds.
			ImageMemCache.putImage(data, d);
			ImageMemCache.keepImage(d);
		}
	}

	@Override
	protected boolean isImageInMem(BaseInfo info) {
		if (info instanceof CooperateVideoItemInfo) {
			return ImageMemCache.getImage(((CooperateVideoItemInfo) info)
					.getImageUrl()) != null;
		}

		return super.isImageInMem(info);
	}

	@Override
	public void setPosition(int position) {
		super.setPosition(position, false);
		for (CooperateVideoItemInfo info : items) {
			analysisDisplay(info);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps a cover id to its item index: 105 to 0, 115 to 1, 125 to 2. The size checks ignore
		// taps on cells that have no item.
		switch (v.getId()) {
		case 105:
			if (items.size() == 0) {
				break;
			}
			clickOperation(items.get(0));
			break;
		case 115:
			if (items.size() <= 1) {
				break;
			}
			clickOperation(items.get(1));
			break;
		case 125:
			if (items.size() <= 2) {
				break;
			}
			clickOperation(items.get(2));
			break;
		default:
			break;
		}
	}

	/**
	 * Records the tap first, then acts on the opt flag. Flag 2 opens the cooperate web page and
	 * flag 1 opens a plain web page. Flag 3 launches an installed app or offers a download. Any
	 * other flag only records the tap.
	 */
	private void clickOperation(CooperateVideoItemInfo item) {
		if (item == null) {
			return;
		}
		int type = item.getOptFlag();
		// With mFrom 0, the path entry is the last UI node's code plus 2. When there is no node,
		// nothing is appended.
		switch (mFrom) {
		case 0:
			PathUiNode mPathUiNode = PathAnalysis.getLastUiNode();
			if (mPathUiNode != null) {
				PathAnalysis.append(mPathUiNode.getCode() + 2);
			}
			break;
		case 1:
			PathAnalysis.append(55705604L);
			break;
		default:
			break;
		}
		/* 广告统计 */
		AdsAnalyze.getInstance().clicked(item);
		// The ad click above is reported for every non-null item, whatever its flag.
		if (type == 2) {
			enterCooperateWebPage(item);
		} else if (type == 3) {
			/* start app */
			AppInfo app = item.getAppInfo();
			// An installed app whose version code is at least minVerCode is launched directly. An
			// older one falls back to the cooperate web page. Example: minVerCode 120 with version
			// 118 installed opens the page.
			int minVerCode = item.getMinVerCode();
			AppManager configMgr = AppManager.getInstance(mActivity);
			InstalledAppInfo installedApp = configMgr.getInstalledApp(app
					.getPackageName());
			if (installedApp != null) {
				int verCode = installedApp.getAppVersionCode();
				if (verCode >= minVerCode) {

					startAppAndPlaying(app, item);

				} else {
					enterCooperateWebPage(item);
				}
			} else {
				// When the app is not installed, the user gets a dialog carrying the item's tip
				// message, which offers to download or install it.
				showDownloadMsgDialog(app, item.getTipMsg());
			}
		} else if (type == 1) {
			// FLAG_ACTIVITY_NEW_TASK is added only on this path. EXTRA_FROM is 7 here, while the
			// cooperate page gets 1.
			Intent i = new Intent(mActivity, WebPageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("EXTRA_URL", item.getUri());
			i.putExtra("EXTRA_TITLE", item.getTitle());
			// EXTRA_ID goes out as a String here, while enterCooperateWebPage passes the id value
			// unconverted. Each receiving activity must read the matching type.
			i.putExtra("EXTRA_ID", "" + item.getId());
			// 分享的数据
			i.putExtra("EXTRA_SHARE", item.getShare());
			i.putExtra("EXTRA_TAG_ID", item.getTagId());
			i.putExtra("EXTRA_COOPERATE_ID", cooperateId);
			i.putExtra("EXTRA_FROM", 7);
			mActivity.startActivity(i);
		}

	}

	/**
	 * 跳转到webpageActivity,合作视频新的webpageActivity
	 */
	public void enterCooperateWebPage(CooperateVideoItemInfo item) {
		// The title extra comes from the relative wap name, not the item title. The item's AppInfo
		// is passed along too.
		Intent webIntent = new Intent(mActivity, CooperateWebPageActivity.class);
		webIntent.putExtra("EXTRA_URL", item.getUri());
		webIntent.putExtra("EXTRA_TITLE", item.getRelativeWapName());
		webIntent.putExtra("EXTRA_RELATIVE_WAP_ID", item.getRelativeWapId());
		webIntent.putExtra("EXTRA_APPINFO", item.getAppInfo());
		webIntent.putExtra("EXTRA_ID", item.getId());
		webIntent.putExtra("EXTRA_SHARE", item.getShare());
		webIntent.putExtra("EXTRA_TAG_ID", item.getTagId());
		webIntent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
		webIntent.putExtra("EXTRA_FROM", 1);
		mActivity.startActivity(webIntent);
	}

	/**
	 * 启动
	 */
	public void startAppAndPlaying(AppInfo app, CooperateVideoItemInfo item) {
		// Builds an intent with no action, restricted to the app's package and carrying the item's
		// scheme data as its URI.
		Intent i = new Intent();
		i.setPackage(app.getPackageName());
		i.setData(Uri.parse(item.getSchemeData()));
		// postAnalysisData runs only after startActivity returns normally, so a failed launch
		// posts no record.
		getActivity().startActivity(i);
		// 提交统计数据
		postAnalysisData(item);

	}

	/**
	 * Hands the record request to UnimportantTaskExecutor instead of running it in the click
	 * handler. The runnable captures the item and reads cooperateId when it runs.
	 */
	private void postAnalysisData(final CooperateVideoItemInfo item) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				PostCooperateRecordProtocol mProtocol = new PostCooperateRecordProtocol(mActivity);
				// The path is read when the task runs, so it reflects any entries appended between
				// the tap and that moment.
				mProtocol.setPath(PathAnalysis.getPath());
				mProtocol.setInput(item.getTagId(), item.getId(), cooperateId);
				mProtocol.request();
			}
		};

		UnimportantTaskExecutor.execute(r);
	}

	/**
	 * Shows a titled dialog with a close button. Its positive button either installs an already
	 * downloaded package or starts a download check for the app.
	 */
	public void showDownloadMsgDialog(final AppInfo appInfo, String msg) {
		MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
		final MarketDialog dlg = builder.create();
		final MarketDialogView dv = dlg.getDialogView();
		dv.setLogoVisible(true);
		dv.setBtnCloseVisible(true);
		dv.setTitle(mActivity.getString(R.string.dlg_watch_app_title));
		dv.setTextContent(msg);
		// getOkBtnText also sets isDownloaded. It must run before the dialog is shown, so the
		// positive listener sees the state that matches its label.
		dv.setPositiveButtonText(getOkBtnText(appInfo));
		dv.setNegativeButtonText(mActivity.getString(R.string.cancel));

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// isDownloaded is a field, not a local. It holds the value computed when this
				// dialog was built, unless another dialog built later has overwritten it.
				if (isDownloaded) {
					DownloadInfo info = mDMagr.getDownloadInfo(appInfo.getAid());
					mDMagr.installDownloaded(info);
				} else {
					// Before downloading, it records the row position on the AppInfo and appends
					// the last UI node's code plus 3 to the path.
					appInfo.setSrcPosition(getPosition());

					PathUiNode curNode = PathAnalysis.getLastUiNode();
					if (curNode != null) {
						PathAnalysis.append(curNode.getCode() + 3);
					}
					// DownloadActivity is opened from the check callback, so it appears only after
					// checkAndDownload reports back.
					mDMagr.checkAndDownload(mActivity, appInfo, new DownloadManager.DownloadCheckListener() {
						@Override
						public void onChecked(long code) {
							Intent i = new Intent(mActivity, DownloadActivity.class);
							mActivity.startActivity(i);

						}
					});
				}
			}
		});

		// The close button only dismisses the dialog and starts nothing.
		dv.setCloseButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.showSafe();
	}

	/**
	 * Queries the download manager by the app's aid, stores the answer in isDownloaded, and
	 * returns the matching install or download label.
	 */
	private String getOkBtnText(AppInfo appInfo) {
		isDownloaded = mDMagr.isDownloaded(appInfo.getAid());
		String msg = null;
		if (isDownloaded) {
			msg = mActivity.getString(R.string.install_right_now);
		} else {
			msg = mActivity.getString(R.string.download_right_now);
		}
		return msg;
	}

	/* 是否已经下载 */
	private boolean isDownloaded;
	/**
	 * Used only by initView, to read the default display width.
	 */
	private WindowManager wm;

	/**
	 * Shared by the constructor, getOkBtnText and the dialog's positive listener for download
	 * state and actions.
	 */
	public DownloadManager mDMagr;
	private AsyncImageLoader mLoader;
}
