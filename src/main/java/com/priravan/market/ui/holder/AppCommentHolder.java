/*
 * Builds one comment row in code as a RelativeLayout, fills it from the bound AppCommentInfo,
 * loads the commenter's avatar and handles taps on the reply and praise controls. The constructors
 * fix the row type and call initView, which creates only the views that type uses. setupHolder
 * then copies the data into those views; the setters return early for views that were never built.
 * For rows with replies, setupHolder builds a nested holder per reply and stacks their root views
 * in a bottom container. A praise tap updates the model and counter at once, then a background
 * task notifies other open screens and sends the praise request.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppCommentUserInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.net.protocol.GiveHighOpinionProtocol;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.util.ClutterUtils;
import com.priravan.market.util.CommonUtils;

import java.util.List;

/**
 * Serves as its own image source and click listener: AsyncImageLoader calls back into
 * getCachedImage, loadInBackground, onLoadStart and onLoadComplete, and every clickable child is
 * routed to onClick, which switches on the view id.
 */
public class AppCommentHolder extends BaseHolder<AppCommentInfo> implements
		ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener {

	/**
	 * Plain comment row: 42dp avatar, content under the name line, and a bottom line with version
	 * info, reply count and praise counter.
	 */
	public static final int TYPE_COMMENT = 1;

	/**
	 * Reply row for a detail view: 28dp avatar, content in a wrapper, and a bottom line holding
	 * version info and a reply button.
	 */
	public static final int TYPE_COMMENT_DETAIL = 3;

	/**
	 * Same layout as TYPE_COMMENT plus a vertical container below the row, which setupHolder fills
	 * with nested reply rows.
	 */
	public static final int TYPE_COMMENT_HAS_REPLY = 4;

	/**
	 * Reply row for an official user: 28dp avatar, the reply button beside the content, and no
	 * bottom line at all.
	 */
	public static final int TYPE_COMMENT_OFFICAL_REPLAY = 5;

	/**
	 * Read by onClick together with isAppComment to decide whether the install check runs before
	 * replying; false unless setNeedDownload is called.
	 */
	private boolean isNeedDownload;

	/**
	 * Set by the constructors before initView runs; changing it afterwards would not rebuild views
	 * already created for the old type.
	 */
	private int type = TYPE_COMMENT;

	/**
	 * Stored by changeUITheme only when a non-default style arrives; setupHolder colours the
	 * dividers between nested replies from it, so the theme must be applied before setupHolder for
	 * that to take effect.
	 */
	private DetailThemeInfo themeInfo;

	private ImageView cUserAvatar;

	private TextView cNickName;

	private TextView cDate;

	private TextView cContent;

	/**
	 * Shows app version and phone type; created for every type except TYPE_COMMENT_OFFICAL_REPLAY.
	 */
	private TextView cLeftInfo;

	/**
	 * Praise counter; created only for TYPE_COMMENT and TYPE_COMMENT_HAS_REPLY, and its id
	 * ID_RIGHT_BOTTOM_RIGHT is what onClick matches for a praise.
	 */
	private TextView cGoodNum;

	/**
	 * Reply counter; created only for TYPE_COMMENT and TYPE_COMMENT_HAS_REPLY.
	 */
	private TextView cReplyNum;

	/**
	 * "+1" label that is shown and animated for a second after a praise, then hidden again.
	 */
	private TextView cGoodNumAnim;

	private View mRootView;

	/**
	 * Container for nested reply rows; exists only for TYPE_COMMENT_HAS_REPLY.
	 */
	private LinearLayout cBottomReplyLayout;

	/**
	 * Avatar URL of the load in flight; loadImages cancels the previous value before replacing it,
	 * and the loader callbacks compare keys against it so results for an old avatar are ignored.
	 */
	private String mIconKey;

	/**
	 * Local view ids used only inside this row for RelativeLayout rules. ID_RIGHT_BOTTOM_LEFT is
	 * given to the whole right column, and ID_RIGHT_CENTER to whichever view sits below the name
	 * line for the current type.
	 */
	private static final int ID_LEFT_LAYOUT = 1;

	private static final int ID_RIGHT_TOP = 2;

	private static final int ID_RIGHT_CENTER = 3;

	private static final int ID_RIGH_BOTTOM = 4;

	private static final int ID_RIGHT_BOTTOM_LEFT = 5;

	private static final int ID_RIGHT_BOTTOM_RIGHT = 6;

	private static final int ID_USER_AVATAR = 7;

	private static final int ID_COMMENT_CONTENT = 8;

	private static final int ID_BOTTOM_REPLY_LAYOUT = 9;

	/**
	 * Public because it is set on the optional view returned by getBottomView, which is placed
	 * below the reply container or the right column.
	 */
	public static final int ID_BOTTOM_LAYOUT = 10;

	protected AsyncImageLoader mLoader;

	/**
	 * Builds the view tree immediately from the type; the texts stay empty until setupHolder is
	 * called. setupHolder uses this form for nested replies, which have no adapter.
	 */
	public AppCommentHolder(MarketBaseActivity activity, AppCommentInfo data,
			int type) {
		super(activity, data);
		mLoader = AsyncImageLoader.getInstance(activity);
		this.type = type;
		initView();
	}

	/**
	 * initParams runs before initView, so a subclass can store obj there and use it in
	 * getBottomView while the layout is being built.
	 */
	public AppCommentHolder(MarketBaseActivity activity, AppCommentInfo data,
			ImageListAdapter adapter, int type, Object obj) {
		super(activity, data, adapter);
		mLoader = AsyncImageLoader.getInstance(activity);
		this.type = type;
		initParams(obj);
		initView();
	}

	/**
	 * Empty hook for subclasses; receives the extra constructor argument before any view exists.
	 */
	protected void initParams(Object obj) {

	}

	public int getType() {
		return type;
	}

	/**
	 * Does nothing without data. Otherwise it fills every view the type created, then extends the
	 * content for reply rows or rebuilds the nested replies, and sets the content last so the
	 * appended text is shown.
	 */
	public void setupHolder() {
		AppCommentInfo info = getData();
		if (info == null) {
			return;
		}
		loadImages();
		setTxtNickName(info.getCommentUserInfo());
		setTxtDate(info.getDate());
		setLeftInfo(info.getAppCommentVersionName(), info.getPhoneType());
		// Counts become strings here because the setters cap them by string length.
		setTxtReplyNum(info.getReplyNum() + "");
		setTxtGoodNum(info.getGoodNum() + "");
		// A SpannableStringBuilder is used so reply-target text and an inline badge image can be
		// appended to the content.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(info
				.getContent());
		switch (type) {
		case TYPE_COMMENT_DETAIL:
		case TYPE_COMMENT_OFFICAL_REPLAY:
			// Reply-to text is added only when the data really is an AppCommentReplyInfo; any
			// other data shows its plain content.
			if (!(info instanceof AppCommentReplyInfo)) {
				break;
			}
			AppCommentReplyInfo replyInfo = (AppCommentReplyInfo) info;
			// Requires a reply target and comment type 3. If the target has no user info, the
			// whole addition is skipped, including the target's content.
			if (replyInfo.getCommentReplyToInfo() != null
					&& info.getCommentType() == 3) {
				if (replyInfo.getCommentReplyToInfo().getCommentUserInfo() == null) {
					break;
				}
				AppCommentUserInfo userInfo = replyInfo.getCommentReplyToInfo()
						.getCommentUserInfo();
				String nickName = userInfo.getNickName();
				int start = stringBuilder.length();
				if (!StringUtils.isEmpty(nickName)) {
					stringBuilder.append(getActivity().getString(
							R.string.comment_reply_name, nickName));
				}
				// For an official target, a space and one placeholder character are appended and
				// an ImageSpan covering exactly that character draws the badge; start is moved so
				// the span covers only the placeholder.
				if (userInfo.isOffical()) {
					stringBuilder.append(" ");
					start = stringBuilder.length();
					// placeholder character that the official badge image replaces
					stringBuilder.append("a");
					// The cast assumes the themed badge resolves to a BitmapDrawable; any other
					// drawable type would throw ClassCastException here.
					Bitmap bitamp = ((BitmapDrawable) getActivity()
							.getThemeDrawable(R.drawable.ic_offical))
							.getBitmap();
					ImageSpan span = new ImageSpan(getActivity(), bitamp);
					stringBuilder.setSpan(span, start, stringBuilder.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// The target's content follows the name and badge, formatted by the
				// comment_reply_content string.
				String content = replyInfo.getCommentReplyToInfo().getContent();
				if (!StringUtils.isEmpty(content)) {
					stringBuilder.append(getActivity().getString(
							R.string.comment_reply_content, content));
				}
			}
			break;
		case TYPE_COMMENT_HAS_REPLY:

			List<AppCommentReplyInfo> replyInfoList = ((AppCommentInfo) getData())
					.getCommentReplyInfos();
			if (cBottomReplyLayout != null) {
				// Cleared on every call so re-running setupHolder on the same holder does not
				// stack duplicate reply rows.
				cBottomReplyLayout.removeAllViews();
			}
			if (replyInfoList != null && replyInfoList.size() > 0
					&& cBottomReplyLayout != null) {
				int position = 0;
				for (AppCommentReplyInfo childReplyInfo : replyInfoList) {
					AppCommentHolder holder = null;
					// A reply with no version name, no phone type and an official user becomes an
					// official-reply row; every other reply becomes a detail row. Neither child
					// type has a reply container, so nesting stops at one level.
					if (StringUtils.isEmpty(childReplyInfo
							.getAppCommentVersionName())
							&& StringUtils.isEmpty(childReplyInfo
									.getPhoneType())
							&& childReplyInfo.getCommentUserInfo() != null
							&& childReplyInfo.getCommentUserInfo().isOffical()) {
						holder = new AppCommentHolder(getActivity(),
								childReplyInfo, TYPE_COMMENT_OFFICAL_REPLAY);
					} else {
						holder = new AppCommentHolder(getActivity(),
								childReplyInfo, TYPE_COMMENT_DETAIL);
					}
					// Both child types create a view with id comment_detail_reply, so it can be
					// hidden here; nested rows therefore show no reply button.
					holder.getRootView().findViewById(R.id.comment_detail_reply)
							.setVisibility(View.GONE);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// The child is filled before it is added, and its background and padding
					// override what its own initView set.
					holder.setupHolder();
					holder.getRootView().setBackgroundColor(
							getActivity().getColorRes(
									R.color.comment_hot_reply_bg));
					// 6dp on all sides replaces the 12dp/6dp padding the child's initView applied.
					int left = getActivity().dip2px(6);
					holder.getRootView().setPadding(left, left, left, left);
					cBottomReplyLayout.addView(holder.getRootView(), params);
					// A divider goes after every reply except the last; with three replies, lines
					// follow positions 0 and 1 only.
					if (position != replyInfoList.size() - 1) {
						View gecoratorLine = new View(getActivity());
						if (themeInfo == null) {
							gecoratorLine.setBackgroundDrawable(GraphicUtils
									.getRepeatDrawble(getActivity()
											.getResDrawable(R.drawable.divider)));
						} else {
							gecoratorLine.setBackgroundColor(themeInfo
									.getDetailBackgroundColor());
						}
						// The divider is one pixel tall and spans the container width.
						params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
						cBottomReplyLayout.addView(gecoratorLine, params);
					}
					position++;
				}
			}
			break;

		default:
			break;
		}

		setTxtContent(stringBuilder);
	}

	/**
	 * Lays out an avatar column on the left and a right column holding a name/date line, the
	 * content, and for most types a bottom line; TYPE_COMMENT_HAS_REPLY adds a reply container
	 * below, and getBottomView may add one more view. Must run after type is set, since every
	 * branch depends on it.
	 */
	private void initView() {
		RelativeLayout rootView = new RelativeLayout(getActivity());
		// Rows inside SpecialSubDetailNewActivity get a drawable background; everywhere else the
		// row is white until a theme changes it.
		if (getActivity() instanceof SpecialSubDetailNewActivity) {
			rootView.setBackgroundDrawable(getActivity().getResDrawable(
					R.drawable.bg_feature_list_top_normal));
		} else {
			rootView.setBackgroundColor(Color.WHITE);
		}
		int paddingTB = getActivity().dip2px(6);
		int paddingLR = getActivity().dip2px(12);
		rootView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		RelativeLayout leftLayout = new RelativeLayout(getActivity());
		leftLayout.setId(ID_LEFT_LAYOUT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The avatar column gets a 12dp gap for comment rows and 8dp for reply rows; any other
		// type value gets no gap.
		if (type == TYPE_COMMENT || type == TYPE_COMMENT_HAS_REPLY) {
			params.rightMargin = getActivity().dip2px(12);
		} else if (type == TYPE_COMMENT_DETAIL
				|| type == TYPE_COMMENT_OFFICAL_REPLAY) {
			params.rightMargin = getActivity().dip2px(8);
		}
		rootView.addView(leftLayout, params);
		cUserAvatar = new ImageView(getActivity());
		cUserAvatar.setImageResource(R.drawable.bg_comment_black);
		cUserAvatar.setId(ID_USER_AVATAR);
		cUserAvatar.setAdjustViewBounds(true);
		cUserAvatar.setScaleType(ImageView.ScaleType.FIT_START);
		int len = 0;
		// Reply rows use a 28dp avatar, all other types 42dp.
		if (type == TYPE_COMMENT_OFFICAL_REPLAY
				|| type == TYPE_COMMENT_DETAIL) {
			len = getActivity().dip2px(28);
		} else {
			len = getActivity().dip2px(42);
		}
		params = new RelativeLayout.LayoutParams(len, len);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cUserAvatar.setMaxHeight(len);
		cUserAvatar.setMaxWidth(len);
		// Turning adjustViewBounds off after setting the max sizes leaves the fixed len-by-len
		// layout params to decide the avatar size.
		cUserAvatar.setAdjustViewBounds(false);
		leftLayout.addView(cUserAvatar, params);

		RelativeLayout rightLayout = new RelativeLayout(getActivity());
		// This id is what the reply container and the bottom view use in their BELOW rules.
		rightLayout.setId(ID_RIGHT_BOTTOM_LEFT);

		RelativeLayout rightTopLayout = new RelativeLayout(getActivity());
		rightTopLayout.setId(ID_RIGHT_TOP);
		cNickName = new TextView(getActivity());
		cNickName.setTextColor(getActivity().getThemeColor(
				R.color.comment_right_tb_txt));
		cNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_15_pt));
		cNickName.setSingleLine();
		cNickName.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rightTopLayout.addView(cNickName, params);

		cDate = new TextView(getActivity());
		cDate.setTextColor(getActivity().getThemeColor(
				R.color.comment_right_tb_txt));
		cDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_15_pt));
		cDate.setSingleLine();
		cDate.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTopLayout.addView(cDate, params);

		// The name/date line spans the column so the date can align to the right edge while the
		// name stays left.
		rightLayout.addView(rightTopLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int paddingTB2 = getActivity().getDimensionPixel(
				R.dimen.comment_content_margin_tb);
		// Detail rows wrap the content in a LinearLayout carrying ID_RIGHT_CENTER, so the bottom
		// line can be placed below the wrapper.
		if (type == TYPE_COMMENT_DETAIL) {
			LinearLayout rightCenterLayout = new LinearLayout(getActivity());
			rightCenterLayout.setId(ID_RIGHT_CENTER);
			rightCenterLayout.setGravity(android.view.Gravity.LEFT
					| android.view.Gravity.CENTER_VERTICAL);
			rightCenterLayout.setOrientation(LinearLayout.HORIZONTAL);
			cContent = new TextView(getActivity());
			cContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getDimensionPixel(R.dimen.text_size_17_pt));
			LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cParams.topMargin = paddingTB2;
			cParams.bottomMargin = paddingTB2;
			rightCenterLayout.addView(cContent, cParams);

			RelativeLayout.LayoutParams rcParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rcParams.addRule(RelativeLayout.BELOW, ID_RIGHT_TOP);
			rightLayout.addView(rightCenterLayout, rcParams);
		} else if (type == TYPE_COMMENT_OFFICAL_REPLAY) {
			RelativeLayout rightCenterLayout = new RelativeLayout(getActivity());
			rightCenterLayout.setId(ID_RIGHT_CENTER);
			TextView replyButton = new TextView(getActivity());
			int left = getActivity().dip2px(12);
			int right = getActivity().dip2px(14);
			replyButton.setPadding(left, 0, right, 0);
			replyButton.setId(R.id.comment_detail_reply);
			replyButton.setOnClickListener(this);
			Drawable drawableReply = getActivity().getThemeDrawable(
					R.drawable.ic_comment_normal);
			int width = getActivity().dip2px(15);
			drawableReply.setBounds(0, 0, width, width);
			replyButton.setCompoundDrawables(null, null, drawableReply, null);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rightCenterLayout.addView(replyButton, params);
			LinearLayout centerLayout = new LinearLayout(getActivity());
			centerLayout.setId(ID_RIGHT_CENTER);
			centerLayout.setGravity(android.view.Gravity.LEFT
					| android.view.Gravity.CENTER_VERTICAL);
			centerLayout.setOrientation(LinearLayout.HORIZONTAL);
			cContent = new TextView(getActivity());
			cContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getDimensionPixel(R.dimen.text_size_17_pt));
			cContent.setId(ID_COMMENT_CONTENT);
			LinearLayout.LayoutParams leftComp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftComp.topMargin = paddingTB2;
			leftComp.bottomMargin = paddingTB2;
			leftComp.rightMargin = getActivity().dip2px(3);
			centerLayout.addView(cContent, leftComp);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// LEFT_OF the reply button makes long content wrap before reaching the button instead
			// of running under it.
			params.addRule(RelativeLayout.LEFT_OF, R.id.comment_detail_reply);
			rightCenterLayout.addView(centerLayout, params);

			RelativeLayout.LayoutParams rcParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rcParams.addRule(RelativeLayout.BELOW, ID_RIGHT_TOP);
			rightLayout.addView(rightCenterLayout, rcParams);
		} else {
			// Comment rows use the content TextView itself as ID_RIGHT_CENTER, with vertical
			// margins in its own params.
			cContent = new TextView(getActivity());
			cContent.setId(ID_RIGHT_CENTER);
			cContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getDimensionPixel(R.dimen.text_size_17_pt));
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_RIGHT_TOP);
			params.topMargin = paddingTB2;
			params.bottomMargin = paddingTB2;
			rightLayout.addView(cContent, params);
		}

		RelativeLayout rightBottomLayout = null;
		// The bottom line exists for every type except TYPE_COMMENT_OFFICAL_REPLAY; which controls
		// it holds depends on the type.
		if (type != TYPE_COMMENT_OFFICAL_REPLAY) {
			rightBottomLayout = new RelativeLayout(getActivity());
			rightBottomLayout.setId(ID_RIGH_BOTTOM);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_RIGHT_CENTER);
			rightLayout.addView(rightBottomLayout, params);
			// This reply button is the one setupHolder hides in nested rows.
			if (type == TYPE_COMMENT_DETAIL) {
				TextView replyButton = new TextView(getActivity());
				replyButton.setId(R.id.comment_detail_reply);
				int left = getActivity().dip2px(12);
				int right = getActivity().dip2px(14);
				replyButton.setPadding(left, 0, right, 0);
				replyButton.setOnClickListener(this);
				Drawable drawableReply = getActivity().getThemeDrawable(
						R.drawable.ic_comment_normal);
				int width = getActivity().dip2px(15);
				drawableReply.setBounds(0, 0, width, width);
				replyButton.setCompoundDrawables(null, null, drawableReply,
						null);
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightBottomLayout.addView(replyButton, params);
			} else if (type == TYPE_COMMENT || type == TYPE_COMMENT_HAS_REPLY) {
				cGoodNum = new TextView(getActivity());
				cGoodNum.setId(ID_RIGHT_BOTTOM_RIGHT);
				cGoodNum.setOnClickListener(this);
				cGoodNum.setTextColor(getActivity().getThemeColor(
						R.color.comment_right_tb_txt));
				cGoodNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
						.getDimensionPixel(R.dimen.text_size_16_pt));
				cGoodNum.setCompoundDrawablePadding(getActivity().dip2px(4));
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightBottomLayout.addView(cGoodNum, params);

				// The resource id serves both as the anchor for cLeftInfo's LEFT_OF rule and as
				// the case onClick matches for the reply counter.
				cReplyNum = new TextView(getActivity());
				cReplyNum.setId(R.id.comment_txt_reply_num);
				cReplyNum.setTextColor(getActivity().getThemeColor(
						R.color.comment_right_tb_txt));
				cReplyNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
						.getDimensionPixel(R.dimen.text_size_16_pt));
				Drawable drawable = getActivity().getThemeDrawable(
						R.drawable.ic_comment_normal);
				int width = getActivity().dip2px(15);
				drawable.setBounds(0, 0, width, width);
				cReplyNum.setCompoundDrawables(drawable, null, null, null);
				cReplyNum.setCompoundDrawablePadding(getActivity().dip2px(4));
				cReplyNum.setOnClickListener(this);
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The reply counter sits 8dp to the left of the praise counter, which is pinned to
				// the right edge.
				params.addRule(RelativeLayout.LEFT_OF,
						ID_RIGHT_BOTTOM_RIGHT);
				params.rightMargin = getActivity().dip2px(8);
				rightBottomLayout.addView(cReplyNum, params);
				// The "+1" label is added to the right column rather than the bottom line, aligned
				// bottom-right so it appears over the praise counter.
				cGoodNumAnim = new TextView(getActivity());
				cGoodNumAnim.setText("+1");
				cGoodNumAnim.setTextColor(getActivity().getColorRes(
						R.color.good_opinion));
				cGoodNumAnim.setVisibility(View.GONE);
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightLayout.addView(cGoodNumAnim, params);
			}
			cLeftInfo = new TextView(getActivity());
			cLeftInfo.setTextColor(getActivity().getThemeColor(
					R.color.comment_right_tb_txt));
			cLeftInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getDimensionPixel(R.dimen.text_size_15_pt));
			cLeftInfo.setSingleLine();
			cLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
			params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The version info fills the space up to the reply button or reply counter and is
			// ellipsized at the end; other type values add no LEFT_OF rule.
			if (type == TYPE_COMMENT_DETAIL) {
				params.addRule(RelativeLayout.LEFT_OF,
						R.id.comment_detail_reply);
			} else if (type == TYPE_COMMENT || type == TYPE_COMMENT_HAS_REPLY) {
				params.addRule(RelativeLayout.LEFT_OF,
						R.id.comment_txt_reply_num);
			}
			params.rightMargin = getActivity().dip2px(5);
			rightBottomLayout.addView(cLeftInfo, params);
		}
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The right column fills the width to the right of the avatar column.
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.RIGHT_OF, ID_LEFT_LAYOUT);
		rootView.addView(rightLayout, rlParams);
		if (this.type == TYPE_COMMENT_HAS_REPLY) {
			cBottomReplyLayout = new LinearLayout(getActivity());
			cBottomReplyLayout.setId(ID_BOTTOM_REPLY_LAYOUT);
			cBottomReplyLayout.setBackgroundResource(R.drawable.bg_comment_hot_reply);
			cBottomReplyLayout.setOrientation(LinearLayout.VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_RIGHT_BOTTOM_LEFT);
			rootView.addView(cBottomReplyLayout, params);
		}
		// Subclasses supply this optional view; it goes below the reply container when that
		// exists, else below the right column.
		View bottomView = getBottomView();
		if (bottomView != null) {
			bottomView.setId(ID_BOTTOM_LAYOUT);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (this.type == TYPE_COMMENT_HAS_REPLY) {
				params.addRule(RelativeLayout.BELOW, ID_BOTTOM_REPLY_LAYOUT);
			} else {
				params.addRule(RelativeLayout.BELOW, ID_RIGHT_BOTTOM_LEFT);
			}
			rootView.addView(bottomView, params);
		}
		mRootView = rootView;
	}

	/**
	 * Hook returning null, so no bottom view is added unless a subclass overrides it.
	 */
	protected View getBottomView() {
		return null;
	}

	/**
	 * Returns the avatar URL, or null when the comment has no user info; loadImages then shows the
	 * placeholder.
	 */
	private String getIconKey() {
		if (getData().getCommentUserInfo() == null) {
			return null;
		}
		return getData().getCommentUserInfo().getAvatarUrl();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * The trailing space separates the name from the badge drawn after it. Clearing the drawables
	 * for non-official users matters when the view is refilled with different data.
	 */
	public void setTxtNickName(AppCommentUserInfo commentUserInfo) {
		if (cNickName == null || commentUserInfo == null) {
			return;
		}
		cNickName.setText(commentUserInfo.getNickName() + " ");
		if (commentUserInfo.isOffical()) {
			cNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getActivity().getThemeDrawable(R.drawable.ic_offical), null);
		} else {
			cNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
	}

	public void setTxtDate(String date) {
		if (cDate == null) {
			return;
		}
		cDate.setText(date);
	}

	public void setTxtContent(SpannableStringBuilder text) {
		if (cContent == null) {
			return;
		}
		cContent.setText(text);
	}

	/**
	 * Empty parts are dropped rather than joined: version "2.1" with no phone type shows "2.1",
	 * both empty show nothing, and both present are joined through the comment_left_info format
	 * and trimmed.
	 */
	public void setLeftInfo(String appCommentVersionName,
			String commentPhoneType) {
		if (cLeftInfo == null) {
			return;
		}
		boolean isEmpty1 = StringUtils.isEmpty(appCommentVersionName);
		boolean isEmpty2 = StringUtils.isEmpty(commentPhoneType);
		if (isEmpty1 && isEmpty2) {
			cLeftInfo.setText("");
			return;
		}
		if (StringUtils.isEmpty(appCommentVersionName)) {
			cLeftInfo.setText(commentPhoneType.trim());
			return;
		}
		if (StringUtils.isEmpty(commentPhoneType)) {
			cLeftInfo.setText(appCommentVersionName.trim());
			return;
		}
		cLeftInfo.setText(getActivity().getString(R.string.comment_left_info,
				appCommentVersionName, commentPhoneType).trim());
	}

	/**
	 * The icon follows the data's isGood flag. Any string longer than three characters is
	 * replaced, so "999" stays while "1000" becomes "999+".
	 */
	public void setTxtGoodNum(String goodNum) {
		if (cGoodNum == null) {
			return;
		}
		int width = getActivity().dip2px(15);
		Drawable drawable = null;
		if (getData().isGood()) {
			drawable = getActivity().getThemeDrawable(R.drawable.ic_praise_focus);
		} else {
			drawable = getActivity().getThemeDrawable(R.drawable.ic_praise_normal);
		}
		drawable.setBounds(0, 0, width, width);
		cGoodNum.setCompoundDrawables(drawable, null, null, null);
		if (goodNum.length() > 3) {
			goodNum = "999+";
		}
		cGoodNum.setText(goodNum);
	}

	/**
	 * Same cap as the praise counter: four or more characters are shown as "999+".
	 */
	public void setTxtReplyNum(String replyNum) {
		if (cReplyNum == null) {
			return;
		}
		if (replyNum.length() > 3) {
			replyNum = "999+";
		}
		cReplyNum.setText(replyNum);
	}

	/**
	 * A null theme or style type 0 leaves colours unchanged and themeInfo unset. The views that
	 * are never null in any type are coloured without checks.
	 */
	@Override
	public void changeUITheme(DetailThemeInfo themeInfo) {
		if (themeInfo == null || themeInfo.getStyleType() == 0) {
			return;
		}
		this.themeInfo = themeInfo;
		// In official-reply rows, cLeftInfo, cGoodNum and cReplyNum are never created, and detail
		// rows have no cGoodNum or cReplyNum, so those are skipped when null.
		cNickName.setTextColor(themeInfo.getDesColor());
		cContent.setTextColor(themeInfo.getTitleColor());
		if (cLeftInfo != null) {
			cLeftInfo.setTextColor(themeInfo.getDesColor());
		}
		if (cGoodNum != null) {
			cGoodNum.setTextColor(themeInfo.getDesColor());
		}
		cDate.setTextColor(themeInfo.getDesColor());
		if (cReplyNum != null) {
			cReplyNum.setTextColor(themeInfo.getDesColor());
		}
		// The theme's background replaces the white or drawable background set in initView.
		mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
	}

	/**
	 * Cancels the previous key first so a reused holder does not receive the old avatar. An empty
	 * URL or one UcenterProtocolManager reports as the default avatar gets the placeholder with no
	 * request.
	 */
	@Override
	public void loadImages() {
		mLoader.cancel(mIconKey, this);
		mIconKey = getIconKey();
		if (StringUtils.isEmpty(mIconKey)
				|| UcenterProtocolManager.isDefaultAvatar(mIconKey)) {
			cUserAvatar.setImageResource(R.drawable.bg_photo_black);
		} else {
			mLoader.load(mIconKey, this);
		}
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mIconKey, this);

	}

	/**
	 * Looks the key up in the memory cache. On a miss for the current avatar it shows the
	 * placeholder, posting to the UI thread when called from another thread, since views may only
	 * be changed on the UI thread.
	 */
	@Override
	public Drawable getCachedImage(Object key) {
		Drawable d = ImageMemCache.getIcon(key);
		if (d == null && mIconKey != null && mIconKey.equals(key)) {
			if (MarketApplication.isUiThread()) {
				cUserAvatar.setImageResource(R.drawable.bg_photo_black);
			} else {
				mActivity.post(new Runnable() {

					@Override
					public void run() {
						cUserAvatar.setImageResource(R.drawable.bg_photo_black);
					}

				});
			}
		}
		return d;
	}

	/**
	 * Tries a local file named after the key's hashCode, then downloads under that same name. The
	 * loader type depends on whether the key still matches the data's avatar URL.
	 */
	@Override
	public Drawable loadInBackground(Object key) {
		String fileName = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
				fileName, false, key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
						: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		if (drawable == null) {
			drawable = AsyncImageLoader.downloadImage(getActivity(), fileName,
					(String) key, false, key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
							: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		}
		// Rounded corners are applied only to the current avatar and only for non-official users;
		// official avatars keep their shape.
		if (mIconKey != null && mIconKey.equals(key)) {
			if (getData().getCommentUserInfo() == null
					|| !getData().getCommentUserInfo().isOffical()) {
				drawable = CommonUtils.createRoundConerImage(drawable);
			}
		}
		return drawable;
	}

	/**
	 * Only a non-null key equal to the current avatar key is allowed to start loading.
	 */
	@Override
	public boolean onLoadStart(Object key) {
		return key != null && key.equals(mIconKey);
	}

	/**
	 * A null result leaves the placeholder in place. A result is shown only if the key still
	 * matches the data's avatar URL, and it is cached so the next getCachedImage call finds it.
	 */
	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (key != null && key.equals(getIconKey())) {
			cUserAvatar.setImageDrawable(drawable);
			ImageMemCache.putIcon(key, drawable);
			ImageMemCache.keepIcon(drawable);
		}
	}

	/**
	 * Any data that is neither subject type counts as an app comment, including plain
	 * AppCommentInfo and AppCommentReplyInfo; isSubjectComment is its exact negation.
	 */
	private boolean isAppComment() {
		return !(getData() instanceof SubjectDetailCommentReplyInfo || getData() instanceof SubjectDetailCommentInfo);
	}

	private boolean isSubjectComment() {
		return (getData() instanceof SubjectDetailCommentReplyInfo || getData() instanceof SubjectDetailCommentInfo);
	}

	/**
	 * True only for a subject comment or subject reply whose isAllTalk flag is set and whose type
	 * info equals 1.
	 */
	private boolean isAllTalkAppInfo() {
		if (getData() instanceof SubjectDetailCommentReplyInfo) {
			SubjectDetailCommentReplyInfo info = (SubjectDetailCommentReplyInfo) getData();
			if (info.isAllTalk() && info.getTypeInfo() == 1) {
				return true;
			}
		} else if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();
			if (info.isAllTalk() && info.getTypeInfo() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills a reply object from a comment so it can be passed to showReplyInput. The reply target
	 * is set to null, so the reply is aimed at the comment itself. A null argument makes it do
	 * nothing.
	 */
	public static void commentInfoToReplyInfo(AppCommentReplyInfo info,
			AppCommentInfo other) {
		if (info == null || other == null) {
			return;
		}
		info.setAid(other.getAid());
		info.setId(other.getId());
		info.setAppVersionName(other.getAppVersionName());
		info.setAppVersionCode(other.getAppVersionCode());
		info.setAppName(other.getAppName());
		info.setPushInfo(other.getPushInfo());
		info.setScore(other.getScore());
		info.setAnXiaoZhiType(other.getAnXiaoZhiType());
		info.setAppSize(other.getAppSize());
		info.setIconRawUrl(other.getIconRawUrl());
		info.setWeiXinUrl(other.getWeiXinUrl());
		info.setAnXiaoZhiType(other.getAnXiaoZhiType());
		info.setIconUrl(other.getIconUrl());
		info.setLibs(other.getLibs());
		info.setSignature(other.getSignature());
		info.setIntegrateUrl(other.getIntegrateUrl());
		info.setMinSdk(other.getMinSdk());
		info.setMaxSdk(other.getMaxSdk());
		info.setAppCommentVersionName(other.getAppCommentVersionName());
		info.setCommentReplyInfos(other.getCommentReplyInfos());
		info.setCommentReplyToInfo(null);
		info.setCommentType(other.getCommentType());
		info.setCommentUserInfo(other.getCommentUserInfo());
		info.setContent(other.getContent());
		info.setDate(other.getDate());
		info.setGood(other.isGood());
		info.setGoodNum(other.getGoodNum());
		info.setImei(other.getImei());
		info.setPhoneType(other.getPhoneType());
		info.setPkg(other.getPkg());
		info.setReplyNum(other.getReplyNum());
	}

	/**
	 * Handles three ids: the reply button, the reply counter and the praise counter; any other id
	 * is ignored.
	 */
	@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.comment_detail_reply:
					if ((getActivity() instanceof AppCommentDetailActivity)) {
						// The install check runs for app comments flagged isNeedDownload and for
						// all-talk subject comments. With holder type 2 and the package not
						// installed, a toast is shown and no reply input opens.
						if ((isAppComment() && isNeedDownload()) || isAllTalkAppInfo()) {
							if (getData().getCommentHolderType() == 2 && !AppManager.getInstance(getActivity()).isInstalled(getData().getPkg())) {
								getActivity().showToastSafe(getActivity().getString(R.string.comment_no_install), Toast.LENGTH_SHORT);
								return;
							}
						}
						if ((getActivity() instanceof AppCommentDetailActivity)) {
							((AppCommentDetailActivity) getActivity()).showReplyInput(View.VISIBLE, (AppCommentReplyInfo) getData());
						} else {
							((CommentsListActivity) getActivity()).showReplyInput(View.VISIBLE, (AppCommentReplyInfo) getData());
							AppCommentInfo info = null;
							if (getData() instanceof AppCommentInfo) {
								info = (AppCommentInfo) getData();
							} else if (getData() instanceof AppCommentReplyInfo) {
								info = ((AppCommentReplyInfo) getData()).getParentComment();
							}
							HighOpinionManager.getInstance(getActivity()).setActivityCommentInfo(getActivity(), info);
						}
					} else {
						// Outside the detail screen a tap opens the comment detail screen after a
						// login and phone-binding check. It opens at once when the check returns
						// true, and the same action is also handed to the check as a Runnable.
						if (ClutterUtils.checkLoginAndBindTelBefComment(
								getActivity(), new Runnable() {
									@Override
									public void run() {
										startCommentDetailActivity();
									}
								})) {
							startCommentDetailActivity();
						}
					}
					break;
				// Only in the detail or list screen does the reply counter open a reply input;
				// elsewhere it goes through the same login check to the detail screen.
				case R.id.comment_txt_reply_num:
					if (getActivity() instanceof AppCommentDetailActivity
							|| getActivity() instanceof CommentsListActivity) {
						if ((isAppComment() && isNeedDownload()) || isAllTalkAppInfo()) {
							if (getData().getCommentHolderType() == 2 && !AppManager.getInstance(getActivity()).isInstalled(getData().getPkg())) {
								getActivity().showToastSafe(getActivity().getString(R.string.comment_no_install), Toast.LENGTH_SHORT);
								return;
							}
						}
						
						AppCommentReplyInfo commentReplyInfo = null; 
						// A top-level comment is wrapped in a reply object of the matching kind.
						// The subject variant first copies its app, banner, type, subject and
						// all-talk fields, then commentInfoToReplyInfo copies the common fields.
						if (getData() instanceof AppCommentInfo) {
							if (isAppComment()) {
								commentReplyInfo = new AppCommentReplyInfo(getData());
							} else {
								SubjectDetailCommentReplyInfo info = new SubjectDetailCommentReplyInfo(getData());
								commentReplyInfo = info;
								SubjectDetailCommentInfo commentInfo = (SubjectDetailCommentInfo)getData();
								info.setAppInfo(commentInfo.getAppInfo());
								info.setBannerInfo(commentInfo.getBannerInfo());
								info.setTypeInfo(commentInfo.getTypeInfo());
								info.setSubjectInfo(commentInfo.getSubjectInfo());
								info.setAllTalk(commentInfo.isAllTalk());
							}
							commentInfoToReplyInfo(commentReplyInfo, (AppCommentInfo)getData());
						} else if (getData() instanceof AppCommentReplyInfo) {
							commentReplyInfo = (AppCommentReplyInfo) getData();
						}
						if ((getActivity() instanceof AppCommentDetailActivity)) {
							((AppCommentDetailActivity) getActivity()).showReplyInput(View.VISIBLE, commentReplyInfo);
						} else {
							((CommentsListActivity) getActivity()).showReplyInput(View.VISIBLE, commentReplyInfo);
							// The list screen also registers the comment, or a reply's parent,
							// with HighOpinionManager so other screens can be updated later.
							AppCommentInfo info = null;
							if (getData() instanceof AppCommentInfo) {
								info = (AppCommentInfo) getData();
							} else if (getData() instanceof AppCommentReplyInfo) {
								info = ((AppCommentReplyInfo) getData()).getParentComment();
							}
							HighOpinionManager.getInstance(getActivity()).setActivityCommentInfo(getActivity(), info);
						}
					} else {
						if (ClutterUtils.checkLoginAndBindTelBefComment(
								getActivity(), new Runnable() {
									@Override
									public void run() {
										startCommentDetailActivity();
									}
								})) {
							startCommentDetailActivity();
						}
					}
					break;
				case ID_RIGHT_BOTTOM_RIGHT:
					// Only a change from not praised to praised is handled; tapping an already
					// praised comment shows the comment_approvaled toast instead.
					boolean isGood = !getData().isGood();
					if (isGood) {
						// The path code comes from the getHighOpinionOPNode hook; 0, the default,
						// records nothing.
						int opCode = getHighOpinionOPNode();
						if (opCode != 0) {
							PathAnalysis.append(opCode);
						}
						// The model and counter change right away, before the request is sent, and
						// the count passed to HighOpinionManager is the new total.
						getData().setGood(true);
						getData().setGoodNum(getData().getGoodNum() + 1);
						HighOpinionInfo highOpinionInfo = new HighOpinionInfo();
						highOpinionInfo.setId(getData().getId());
						highOpinionInfo.setPkg(getData().getPkg());
						highOpinionInfo.setType(2);
						highOpinionInfo.setCount(getData().getGoodNum());
						HighOpinionManager.getInstance(getActivity())
								.changeHighOpinion(highOpinionInfo, isGood);
						setTxtGoodNum(getData().getGoodNum() + "");
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.highopinion);
						cGoodNumAnim.setVisibility(View.VISIBLE);
						cGoodNumAnim.startAnimation(animation);
						// The "+1" label is hidden again 1000 ms after the animation starts.
						getActivity().postDelayed(new Runnable() {

							@Override
							public void run() {
								cGoodNumAnim.setVisibility(View.GONE);
							}
						}, 1000);
						// Off the UI thread, this pushes the praised state to whichever screens
						// HighOpinionManager has registered, then sends the praise request.
						CommonTaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								if (isAppComment()) {
									if (getActivity() instanceof AppCommentDetailActivity) {
										((AppCommentDetailActivity) getActivity()).saveCommentCache();
										if (getData() instanceof AppCommentInfo) {
											// Builds a reply-shaped copy of the praised comment,
											// which is the form the other screens' update methods
											// accept.
											AppCommentReplyInfo info = new AppCommentReplyInfo(null);
											info.commentInfoToReplyInfo(getData());
											HighOpinionManager opituonManager = HighOpinionManager.getInstance(getActivity());
											MarketBaseActivity commentInfoActivity = opituonManager.getCommentInfoActivity();
											if (opituonManager.getCommentInfo() != null) {
												if (commentInfoActivity instanceof AppDetailsActivity) {
													MarketBaseActivity activity = opituonManager
															.getCommentListActivity();
													if (activity != null
															&& opituonManager.getCommentListInfo() != null
															&& activity instanceof CommentsListActivity) {
														((CommentsListActivity) activity).updateReadState(info);
													}
													commentInfoActivity = opituonManager.getCommentInfoActivity();
													if (commentInfoActivity instanceof WebPageBaseActivity) {
														((WebPageBaseActivity) commentInfoActivity).notifyPraiseOk(getData().getId());
													}
												} else if (commentInfoActivity instanceof CommentsListActivity) {
													((CommentsListActivity) commentInfoActivity).updateReadState(info);
												} else if (commentInfoActivity instanceof WebPageBaseActivity) {
													((WebPageBaseActivity) commentInfoActivity).notifyPraiseOk(getData().getId());
												}
											}

										}
									} else if (getActivity() instanceof AppDetailsActivity) {
										HighOpinionManager opituonManager = HighOpinionManager.getInstance(getActivity());
										MarketBaseActivity activity = opituonManager.getCommentListActivity();
										if (opituonManager.getCommentListInfo() != null && activity instanceof CommentsListActivity) {
											AppCommentReplyInfo info = new SubjectDetailCommentReplyInfo(null);
											info.commentInfoToReplyInfo(getData());
											((CommentsListActivity) activity).updateReadState(info);
										}
									}

								} else if (isSubjectComment()) {
									// Subject comments notify the registered subject detail
									// screen, list screen or web page in the same way, using a
									// subject reply copy.
									AppCommentReplyInfo info = new SubjectDetailCommentReplyInfo(null);
									info.commentInfoToReplyInfo(getData());
									HighOpinionManager opituonManager = HighOpinionManager.getInstance(getActivity());
									MarketBaseActivity commentInfoActivity = opituonManager.getCommentInfoActivity();
									if (opituonManager.getCommentInfo() != null) {
										if (commentInfoActivity instanceof SpecialSubDetailNewActivity) {
											((SpecialSubDetailNewActivity) commentInfoActivity).onReplyAdded(info);
											MarketBaseActivity activity = opituonManager.getCommentListActivity();
											if (activity != null
													&& opituonManager.getCommentListInfo() != null
													&& activity instanceof CommentsListActivity) {
												((CommentsListActivity) activity).updateReadState(info);
											}
										} else if (commentInfoActivity instanceof CommentsListActivity) {
											((CommentsListActivity) commentInfoActivity).updateReadState(info);
										} else if (commentInfoActivity instanceof WebPageBaseActivity) {
											((WebPageBaseActivity) commentInfoActivity).notifyPraiseOk(getData().getId());
										}
									}
								}
								// The request carries the current analysis path. Subject comments
								// also send the subject type and id: type 0 or missing subject
								// info falls back to type 1, and the id stays 0 when subject info
								// is missing.
								GiveHighOpinionProtocol protocol = new GiveHighOpinionProtocol(getActivity());
								protocol.setPath(PathAnalysis.getPath());
								if (isSubjectComment()) {
									long subId = 0;
									int subType = 1;
									if (getData() instanceof SubjectDetailCommentInfo) {
										SubjectInfoNew subInfo = ((SubjectDetailCommentInfo) getData()).getSubjectInfo();
										if (subInfo != null) {
											subType = subInfo.getSubType() != 0 ? subInfo.getSubType() : 1;
											subId = subInfo.getSubId();
										}
									} else if (getData() instanceof SubjectDetailCommentReplyInfo) {
										SubjectInfoNew subInfo = ((SubjectDetailCommentReplyInfo) getData()).getSubjectInfo();
										if (subInfo != null) {
											subType = subInfo.getSubType() != 0 ? subInfo.getSubType() : 1;
											subId = subInfo.getSubId();
										}
									}
									protocol.setInput(getData().getId(), 2, subType, subId);
								} else {
									protocol.setInput(getData().getId(), 2);
								}
								protocol.request();
							}
						});

					} else {
						getActivity().showToastSafe(R.string.comment_approvaled,
								Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}

			/**
			 * Hook for subclasses; a non-zero value is appended to PathAnalysis when a praise is
			 * made.
			 */
			protected int getHighOpinionOPNode() {
				return 0;
			}

			/**
			 * Registers the comment, or a reply's parent, with HighOpinionManager, then builds an
			 * intent carrying either app info or subject info plus a comment id, and starts the
			 * detail screen for a result with request code 102.
			 */
			public void startCommentDetailActivity() {
				AppCommentInfo commentInfo = null;
				if (getData() instanceof AppCommentInfo) {
					commentInfo = (AppCommentInfo) getData();
				} else if (getData() instanceof AppCommentReplyInfo) {
					commentInfo = ((AppCommentReplyInfo) getData()).getParentComment();
				}
				HighOpinionManager.getInstance(getActivity()).setActivityCommentInfo(getActivity(), commentInfo);
				Intent intent = new Intent(getActivity(), AppCommentDetailActivity.class);
				if (isAppComment()) {
					// For app comments, the AppInfo extra is rebuilt field by field from the
					// comment's own copies of the app data.
					AppInfo appInfo = new AppInfo();

					appInfo.setAid(getData().getAid());
					appInfo.setPackageName(getData().getPkg());
					appInfo.setAppVersionName(getData().getAppVersionName());
					appInfo.setAppName(getData().getAppName());
					appInfo.setPushInfo(getData().getPushInfo());
					appInfo.setAppVersionCode(getData().getAppVersionCode());
					appInfo.setScore(getData().getScore());
					appInfo.setAnXiaoZhiType(getData().getAnXiaoZhiType());
					appInfo.setAppSize(getData().getAppSize());
					appInfo.setIconRawUrl(getData().getIconRawUrl());
					appInfo.setWeiXinUrl(getData().getWeiXinUrl());
					appInfo.setAnXiaoZhiType(getData().getAnXiaoZhiType());
					appInfo.setIconUrl(getData().getIconUrl());
					appInfo.setLibs(((AppCommentInfo) getData()).getLibs());
					appInfo.setSignature(getData().getSignature());
					appInfo.setIntegrateUrl(getData().getIntegrateUrl());
					appInfo.setMinSdk(getData().getMinSdk());
					appInfo.setMaxSdk(getData().getMaxSdk());
					intent.putExtra("EXTRA_APP_INFO", appInfo);
				} else if (isAllTalkAppInfo()) {
					// All-talk comments reach this branch only when isAppComment is false.
					if (getData() instanceof SubjectDetailCommentReplyInfo) {
						intent.putExtra("EXTRA_APP_INFO", ((SubjectDetailCommentReplyInfo) getData()).getAppInfo());
					} else {
						intent.putExtra("EXTRA_APP_INFO", ((SubjectDetailCommentInfo) getData()).getAppInfo());
					}
				} else {
					// Plain subject comments pass their subject info instead; it is null when the
					// data is neither subject type.
					SubjectInfoNew subjectInfo = null;
					if (getData() instanceof SubjectDetailCommentReplyInfo) {
						subjectInfo = ((SubjectDetailCommentReplyInfo) getData()).getSubjectInfo();
					} else if (getData() instanceof SubjectDetailCommentInfo) {
						subjectInfo = ((SubjectDetailCommentInfo) getData()).getSubjectInfo();
					}
					intent.putExtra("EXTRA_SUB_INFO", subjectInfo);
				}
				// Comment types 2 and 3 pass the parent comment's id, and only when the data is a
				// reply with a parent; every other type passes its own id.
				int commentType = getData().getCommentType();
				if (commentType == 2 || commentType == 3) {
					if (getData() instanceof AppCommentReplyInfo) {
						AppCommentReplyInfo info = (AppCommentReplyInfo) getData();
						if (info.getParentComment() != null) {
							intent.putExtra("EXTRA_COMMENT_ID", info.getParentComment().getId());
						}
					}
				} else {
					intent.putExtra("EXTRA_COMMENT_ID", getData().getId());
				}
				getActivity().startActivityForResult(intent, 102);
			}
	/**
	 * Set by the code that creates the holder; read only in onClick for the install check.
	 */
	public boolean isNeedDownload() {
		return isNeedDownload;
	}

	public void setNeedDownload(boolean isNeedDownload) {
		this.isNeedDownload = isNeedDownload;
	}

}
