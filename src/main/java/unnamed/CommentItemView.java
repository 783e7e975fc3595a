/*
 * Shows one comment or reply row with avatar, author, date, text, device info and counters, and
 * handles reply, reply-count and like clicks for it. The constructor builds the widget tree once
 * for a given mode, and populate() then fills that tree from the bound comment. The image loader
 * calls back into this class, keyed by avatar URL, to supply and show the avatar. In mode 4,
 * populate() also nests one mode-3 or mode-5 child row per reply. Clicks either open the comment
 * detail screen or hand a reply object to the hosting activity's reply input. A like updates the
 * count locally, notifies related screens and sends a request on a background thread.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.WebPageBaseActivity;

import java.util.List;

/**
 * Row view bound to an AppCommentInfo (or a reply or subject subclass), where the int mode picks
 * the layout: 1 and 4 get like and reply counters, 3 and 5 are compact reply rows, and 4 also
 * hosts a nested reply list.
 */
public class CommentItemView extends BaseItem<AppCommentInfo> implements
		OnClickListener, ImageLoader4.ImageCallback, PageRootView {
	/**
	 * Layout mode passed to the constructor and read throughout buildLayout() and populate(). It
	 * must not change after construction, because the views it chose are already built.
	 */
	private int mode = 1;
	private TextView authorView;
	/**
	 * Views left null by buildLayout() for modes that do not create them; the setters below return
	 * early on null, so populate() works in every mode.
	 */
	private TextView dateView;
	private TextView contentView;
	private TextView infoView;
	private TextView likeCountView;
	/**
	 * "+1" label shown briefly after a like; only created in modes 1 and 4.
	 */
	private TextView likeAnimView;
	private TextView replyCountView;
	private ImageView avatarView;
	private View rootView;
	/**
	 * URL of the avatar currently requested from the image loader; the callbacks compare the
	 * loader's host object against it to drop results for an earlier binding.
	 */
	private String avatarUrl;
	/**
	 * Only created in mode 4; holds the child reply rows and the dividers between them.
	 */
	private LinearLayout replyContainer;
	/**
	 * Set only by onThemeInfo() for a non-zero theme type; populate() reads it to colour dividers,
	 * so calling onThemeInfo() before populate() affects the nested list.
	 */
	private DetailThemeInfo theme;
	/**
	 * Read by the reply restriction check in onClick(); false unless a caller uses setExpanded().
	 */
	private boolean expanded;

	protected ImageLoader4 imageLoader;

	/**
	 * Lightweight constructor without a list controller, used by populate() for nested reply rows;
	 * it builds the layout but does not populate it.
	 */
	public CommentItemView(final MarketBaseActivity activity, AppCommentInfo info,
						   final int mode) {
		super(activity, info);
		this.imageLoader = ImageLoader4.getInstance(activity);
		this.mode = mode;
		buildLayout();
	}

	/**
	 * List constructor; onExtraBound(state) runs before buildLayout() so a subclass can store the
	 * state that createExtraView() later needs.
	 */
	public CommentItemView(final MarketBaseActivity activity, AppCommentInfo info,
			final ListItemController itemController, final int mode, Object state) {
		super(activity, info, itemController);
		this.imageLoader = ImageLoader4.getInstance(activity);
		this.mode = mode;
		onExtraBound(state);
		buildLayout();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Fills the views from the bound data and, for reply modes, appends the reply-target text to
	 * the content; it does nothing when no data is bound. onShow() runs first so the avatar
	 * request matches the current data.
	 */
	public void populate() {
		AppCommentInfo info = getData3();
		if (info == null)
			return;
		onShow();
		setAuthor(info.getUser()); // 作者
		setDate(info.getDate()); // 评论时间
		setInfo(info.getUserModel(), info.getUserName()); // 设备信息
		// Counts are turned into strings here because setReplyCount() and setLikeCount() cap by
		// string length.
		setReplyCount("" + info.getReplyCount()); // 回复数量
		setLikeCount("" + info.getLikeCount()); // 喜欢数量
		SpannableStringBuilder ssb = new SpannableStringBuilder(info.getContent());// 评论内容
		// replyer and atContent are declared outside the branch but only used inside the
		// reply-mode branch below.
		String replyer = null;
		String atContent = null;
		// 如果是回复的评论
		if (mode == 3 || mode == 5) {
			// The target text is added only for a reply of reply type 3 whose target and target
			// user are both present; otherwise the content is shown unchanged.
			if (info instanceof AppCommentReplyInfo) {
				AppCommentReplyInfo replyInfo = (AppCommentReplyInfo) info;
				if (replyInfo.getReplyTarget() != null && info.getReplyType() == 3
						&& replyInfo.getReplyTarget().getUser() != null) {
					UserInfo2 user = replyInfo.getReplyTarget().getUser();
					replyer = user.getName();
					int length = ssb.length();
					// A formatted resource string receives the target user's name, so an empty
					// name adds nothing.
					if (!TextHelper.isEmpty(replyer)) {
						ssb.append(getActivity6().getString(
								2131558758, replyer));
					}
					// A developer badge is placed inline: a space, then a single placeholder
					// character that the ImageSpan draws as the icon bitmap. The cast needs the
					// icon drawable to be a BitmapDrawable.
					if (user.isDeveloper()) {
						ssb.append(" ");
						// sign marks the start of the placeholder, so the span covers exactly that
						// one character from sign to the new length.
						int sign = ssb.length();
						ssb.append("a");
						Bitmap bmp = ((BitmapDrawable) getActivity6().getIconDrawable(
								2131231460)).getBitmap();
						ssb.setSpan(new ImageSpan(getActivity6(), bmp),
								sign, ssb.length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					// The target's own content is appended through a second formatted string, and
					// only when it is not empty.
					if (!TextHelper.isEmpty(atContent = replyInfo.getReplyTarget()
							.getContent())) {
						ssb.append(getActivity6().getString(
								2131558757, atContent));
					}
				}
			}
		} else if (mode == 4) {
			// Mode 4 rebuilds the nested reply list from scratch on each populate(), so earlier
			// children are removed first and a repeated call does not duplicate rows.
			List<AppCommentReplyInfo> list = ((AppCommentInfo) getData3())
					.getReplies();
			if (replyContainer != null) {
				replyContainer.removeAllViews();
			}
			if (list != null && list.size() > 0 && replyContainer != null) {
				int i = 0;
				for (AppCommentReplyInfo replyInfo : list) {
					CommentItemView itemView;
					// A reply with neither device model nor user name but with a developer user
					// gets mode 5, which puts the reply button beside the text. Every other reply
					// gets mode 3.
					if (TextHelper.isEmpty(replyInfo.getUserModel()) && TextHelper.isEmpty(replyInfo.getUserName())
							&& replyInfo.getUser() != null && replyInfo.getUser().isDeveloper()) {
						itemView = new CommentItemView(
								getActivity6(), replyInfo, 5);
					} else
						itemView = new CommentItemView(
								getActivity6(), replyInfo, 3);
					// The child's reply button is hidden inside this container; both mode 3 and
					// mode 5 create a view with this id, so the lookup finds one.
					itemView.getRootView().findViewById(R.id.reply_button)
							.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// The child must be populated before it is added, since its own constructor
					// only builds the layout.
					itemView.populate();
					itemView.getRootView().setBackgroundColor(getActivity6().getColorInt(2131099787));
					// 6 dp padding on all four sides, converted to pixels for the current density.
					int padding = getActivity6().dpToPx(6.0f);
					itemView.getRootView().setPadding(padding, padding, padding, padding);
					replyContainer.addView(itemView.getRootView(), lp);
					// A 1-pixel divider follows every child except the last, so three replies give
					// two dividers.
					if (i != list.size() - 1) {
						View lineView = new View(getActivity6());
						// Without a theme, the divider uses a cloned resource drawable, so each
						// divider has its own drawable instance; with a theme it uses the theme's
						// divider colour.
						if (theme == null) {
							lineView.setBackgroundDrawable(DrawableUtils2
									.cloneDrawable(getActivity6().getResDrawable(2131231199)));
						} else {
							lineView.setBackgroundColor(theme.getDividerColor());
						}
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						replyContainer.addView(lineView, lineParams);
					}
					i++;
				}
			}
		}
		// Content is set last, after any reply-target text or badge has been appended to ssb.
		setContent(ssb);
	}

	/**
	 * Returns null when the comment has no user, which onShow() treats as "show the default
	 * avatar".
	 */
	private String getAvatarUrl() {
		if (getData3().getUser() == null)
			return null;
		return getData3().getUser().getAvatarUrl();
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Does nothing for a null user. The name gets a trailing space so the developer icon does not
	 * touch the text.
	 */
	public void setAuthor(UserInfo2 userinfo) {
		if (authorView == null || userinfo == null)
			return;
		authorView.setText(userinfo.getName() + " ");
		if (userinfo.isDeveloper()) {
			// 是开发者
			authorView
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getActivity6().getIconDrawable(
									2131231460), null);
		} else {
			// Clears any developer icon left by an earlier populate() of this view.
			authorView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
	}

	public void setDate(String date) {
		if (dateView == null)
			return;
		dateView.setText(date);
	}

	public void setContent(SpannableStringBuilder content) {
		if (contentView == null)
			return;
		contentView.setText(content);
	}

	/**
	 * Both values empty gives an empty label. One empty value gives the other. Both present are
	 * joined through a formatted string resource, and the result is trimmed of surrounding spaces.
	 */
	public void setInfo(String userModel, String userName) {
		if (infoView == null)
			return;
		if (TextHelper.isEmpty(userModel) && TextHelper.isEmpty(userName)) {
			infoView.setText("");
			return;
		}
		String result;
		if (TextHelper.isEmpty(userModel)) {
			result = userName;
		} else if (TextHelper.isEmpty(userName)) {
			result = userModel;
		} else {
			result = getActivity6().getString(2131558747,
					userModel, userName);
		}
		// 设备名称 用户名 已去除首尾空格
		infoView.setText(result.trim());
	}

	/**
	 * Picks the hand icon from the liked state of the bound data, sizes it to 15 dp square and
	 * caps the shown count.
	 */
	public void setLikeCount(String likeCount) {
		if (likeCountView == null)
			return;
		int padding = getActivity6().dpToPx(15.0f);
		Drawable handDrawable = null;
		if (getData3().isLiked()) {
			handDrawable = getActivity6().getIconDrawable(
					2131231479);
		} else {
			handDrawable = getActivity6().getIconDrawable(
					2131231480);
		}
		// setCompoundDrawables() uses the drawable's bounds, so they must be set first; otherwise
		// the icon has no size.
		handDrawable.setBounds(0, 0, padding, padding);
		likeCountView.setCompoundDrawables(handDrawable, null, null, null);
		// Any count of more than three characters shows as "999+"; for example "999" stays as is
		// and "1000" becomes "999+".
		if (likeCount.length() > 3) {
			likeCount = "999+";
		}
		likeCountView.setText(likeCount);
	}

	/**
	 * Same length cap as setLikeCount(): "1234" shows as "999+".
	 */
	public void setReplyCount(String ReplyCount) {
		if (replyCountView == null)
			return;
		if (ReplyCount.length() > 3) {
			ReplyCount = "999+";
		}
		replyCountView.setText(ReplyCount);
	}

	/**
	 * A null theme or theme type 0 leaves the default colours and leaves the theme field unset.
	 * Otherwise secondary colour goes to metadata, primary colour to the content and the
	 * background colour to the whole row.
	 */
	@Override
	public void onThemeInfo(DetailThemeInfo theme) {
		if (theme == null || theme.getThemeType() == 0)
			return;
		this.theme = theme;
		authorView.setTextColor(theme.getSecondaryTextColor()); // 发布者
		contentView.setTextColor(theme.getPrimaryTextColor()); // 回复内容 标题颜色
		infoView.setTextColor(theme.getSecondaryTextColor()); // 设备信息
		likeCountView.setTextColor(theme.getSecondaryTextColor()); // 喜欢小手
		dateView.setTextColor(theme.getSecondaryTextColor()); // 发布时间
		replyCountView.setTextColor(theme.getSecondaryTextColor()); // 回复小标
		rootView.setBackgroundColor(theme.getBackgroundColor()); // 背景
	}

	/**
	 * Cancels the request for the previous avatar URL before reading the new one, so a rebound row
	 * does not receive the old image.
	 */
	@Override
	public void onShow() {
		imageLoader.cancel(avatarUrl, this);
		avatarUrl = getAvatarUrl(); // 用户头像
		// An empty or default avatar URL sets the default image directly and starts no download.
		if (TextHelper.isEmpty(avatarUrl) || AvatarHelper.isDefaultAvatar(avatarUrl)) {// 无头像时显示默认头像
			avatarView
					.setImageResource(2131230924);
		} else {// 加载头像
			imageLoader.display(avatarUrl, this);
		}
	}

	/**
	 * Only cancels the pending avatar request for this view; the views themselves were built in
	 * the constructor.
	 */
	@Override
	public void initViews() {
		imageLoader.cancel(avatarUrl, this);
	}

	/**
	 * Loader callback for a failed load: returns any cached drawable for the host. When nothing is
	 * cached and the host is the current avatar, it falls back to the default avatar image.
	 */
	@Override
	public Drawable getErrorDrawable(Object host) {
		Drawable drawable = DrawableCache.getDrawable(host);
		if (drawable == null && avatarUrl != null && avatarUrl.equals(host)) {
			// View changes must run on the UI thread, so from another thread the same change is
			// posted to it.
			if (MarketApplication.isUiThread()) {
				avatarView
						.setImageResource(2131230924);
			} else {
				UiThreadExecutor.post(new Runnable() {

					@Override
					public void run() {
						avatarView
								.setImageResource(2131230924);
					}
				});
			}
		}
		return drawable;
	}

	/**
	 * Loader callback that fetches the image: first from a local cache keyed by the host's
	 * hashCode string, then through the cached URL loader.
	 */
	@Override
	public Drawable getLoadingDrawable(Object host) {
		String hostImg = String.valueOf(host.hashCode());
		// The avatar URL is loaded at item-icon size and any other host at the default icon size.
		Drawable drawable = ImageLoader4.loadDrawable(getActivity6(),
				hostImg, false,
				host.equals(getAvatarUrl()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
		if (drawable == null) {
			drawable = ImageLoader4.loadUrlDrawableCached(
					getActivity6(), hostImg,
					(String) host, false,
					host.equals(getAvatarUrl()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
		}
		// Only the current avatar is made round, and only when the user is missing or is not a
		// developer; developer avatars keep their own shape.
		if (avatarUrl != null && avatarUrl.equals(host) && (getData3().getUser() == null || !getData3().getUser().isDeveloper())) {
			drawable = DrawableUtils.toRoundDrawable(drawable);
		}
		return drawable;
	}

	/**
	 * Tells the loader to fetch only the URL this row currently wants, so requests for earlier
	 * bindings are not loaded.
	 */
	@Override
	public boolean needsLoad(Object host) {
		return host != null && host.equals(avatarUrl);
	}

	/**
	 * Ignores null drawables and any host that is no longer this row's avatar URL, then shows the
	 * image and passes it to DrawableCache.
	 */
	@Override
	public void showDrawable(Object host, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (host != null && host.equals(getAvatarUrl())) {// 保证url是与头像相同
			avatarView.setImageDrawable(drawable);
			DrawableCache.putDrawable(host, drawable);
			DrawableCache.recycleDrawable(drawable); // 回收图片对象
		}
	}

	/**
	 * True for any data that is neither of the two subject comment types; isSubjectComment() is
	 * its exact opposite.
	 */
	private boolean isAppComment() {
		return !(getData3() instanceof SubjectDetailCommentReplyInfo)
				&& !(getData3() instanceof SubjectDetailCommentInfo);
	}

	private boolean isSubjectComment() {
		return getData3() instanceof SubjectDetailCommentReplyInfo
				|| getData3() instanceof SubjectDetailCommentInfo;
	}

	/**
	 * Counts a subject comment or reply as app-related only when isAppRelated() is true and the
	 * target type is 1. For such items, onClick() applies the reply restriction and openDetail()
	 * passes app info instead of subject info.
	 */
	private boolean isHighlighted() {
		if (getData3() instanceof SubjectDetailCommentReplyInfo) {
			SubjectDetailCommentReplyInfo replyInfo = (SubjectDetailCommentReplyInfo) getData3();
			if (replyInfo.isAppRelated() && replyInfo.getTargetType() == 1) {
				return true;
			}
		} else if (getData3() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo commentInfo = (SubjectDetailCommentInfo) getData3();
			if (commentInfo.isAppRelated() && commentInfo.getTargetType() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies app and comment fields from a comment into a reply object so the reply can stand in
	 * for the comment in a reply input. Either argument null makes it a no-op. The reply target is
	 * cleared.
	 */
	public static void copyCommentFields(final AppCommentReplyInfo replyInfo,
			final AppCommentInfo commentInfo) {
		if (replyInfo == null || commentInfo == null) {
			return;
		}
		replyInfo.setAppId(commentInfo.getAppId());
		replyInfo.setCommentId(commentInfo.getCommentId());
		replyInfo.setDescription(commentInfo.getDescription());
		replyInfo.setDeveloperName(commentInfo.getDeveloperName());
		replyInfo.setAppName(commentInfo.getAppName());
		replyInfo.setIconUrl(commentInfo.getIconUrl());
		replyInfo.setDownloadCount(commentInfo.getDownloadCount());
		replyInfo.setCategoryId(commentInfo.getCategoryId());
		replyInfo.setPublishTime(commentInfo.getPublishTime());
		replyInfo.setVersionName(commentInfo.getVersionName());
		replyInfo.setAppSize(commentInfo.getAppSize());
		replyInfo.setCategoryId(commentInfo.getCategoryId());
		replyInfo.setVersionCode(commentInfo.getVersionCode());
		replyInfo.setRating(commentInfo.getRating());
		replyInfo.setDownloadUrl(commentInfo.getDownloadUrl());
		replyInfo.setSignature(commentInfo.getSignature());
		replyInfo.setUpdateInfo(commentInfo.getUpdateInfo());
		replyInfo.setMinSdkVersion(commentInfo.getMinSdkVersion());
		replyInfo.setUserModel(commentInfo.getUserModel());
		replyInfo.setReplies(commentInfo.getReplies());
		replyInfo.setReplyTarget((AppCommentReplyInfo) null);
		replyInfo.setReplyType(commentInfo.getReplyType());
		replyInfo.setUser(commentInfo.getUser());
		replyInfo.setContent(commentInfo.getContent());
		replyInfo.setDate(commentInfo.getDate());
		replyInfo.setLiked(commentInfo.isLiked());
		replyInfo.setLikeCount(commentInfo.getLikeCount());
		replyInfo.setFlag(commentInfo.getFlag());
		replyInfo.setUserName(commentInfo.getUserName());
		replyInfo.setPackageName(commentInfo.getPackageName());
		replyInfo.setReplyCount(commentInfo.getReplyCount());
	}

	/**
	 * Handles clicks by view id: the reply button, the reply-count view, and id 6, which
	 * buildLayout() gives to the like-count view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_button:// 评论
			// Inside the comment detail screen, the reply button opens the reply input there
			// instead of opening another detail screen.
			if (getActivity6() instanceof AppCommentDetailActivity) {// 直接进入详细的评论界面就直接评论
				// Precedence groups this as (app comment and expanded) or highlighted; with
				// restriction value 2, a reply is refused with a toast while the package is not
				// installed.
				if ((isAppComment() && getExpanded() || isHighlighted())
						&& getData3().getReplyRestriction() == 2) {
					if (!AppManager.getInstance(getActivity6()).isInstalled(getData3().getPackageName())) {
						getActivity6().showToast(
								getActivity6().getString(
										2131558751),
								Toast.LENGTH_SHORT);
						return;
					}
				}
				// The bound data is cast to AppCommentReplyInfo here, so on this screen the reply
				// button is expected on reply rows.
				AppCommentDetailActivity activity = (AppCommentDetailActivity) getActivity6();
				activity.showReplyInput(0, (AppCommentReplyInfo) getData3());
			} else {
				// openDetail() runs at once when the login check returns true; the same action is
				// also handed to the checker as a Runnable.
				if (LoginChecker.check(getActivity6(),
						new Runnable() {
							
							@Override
							public void run() {
								openDetail();
							}
						})) {
					openDetail();
				}
			}
			break;
		// Outside the detail and list screens, tapping the reply count opens the detail screen
		// behind a login check. Inside them, it opens the local reply input after the same install
		// restriction as the reply button.
		case R.id.reply_count:// 回复(次数)
			if (!(getActivity6() instanceof AppCommentDetailActivity)
					&& !(getActivity6() instanceof CommentsListActivity)) {
				if (LoginChecker.check(getActivity6(), new Runnable() {
					
					@Override
					public void run() {
						openDetail();
					}
					
				})){
					openDetail();
				}
			} else {
				if ((isAppComment() && getExpanded() || isHighlighted())
						&& getData3().getReplyRestriction() == 2) {
					if (!AppManager.getInstance(getActivity6()).isInstalled(getData3().getPackageName())) {
						getActivity6().showToast(
								getActivity6().getString(
										2131558751),
								Toast.LENGTH_SHORT);
						return;
					}
				}
				AppCommentReplyInfo info;
				// For a comment, a new reply object is built and filled with copyCommentFields().
				// Subject comments get a subject reply that also carries app info, subject extra,
				// target type, subject info and the app-related flag.
				if (getData3() instanceof AppCommentInfo){
					if(isAppComment())
						info = new AppCommentReplyInfo(getData3());
					else{
						SubjectDetailCommentReplyInfo commentReplyInfo = new SubjectDetailCommentReplyInfo(getData3());
						info = commentReplyInfo;
						SubjectDetailCommentInfo commentInfo = (SubjectDetailCommentInfo)getData3();
						commentReplyInfo.setAppInfo(commentInfo.getAppInfo());
						commentReplyInfo.setSubjectExtra(commentInfo.getSubjectExtra());
						commentReplyInfo.setTargetType(commentInfo.getTargetType());
						commentReplyInfo.setSubjectInfo(commentInfo.getSubjectInfo());
						commentReplyInfo.setAppRelated(commentInfo.isAppRelated());
					}
					copyCommentFields(info, getData3());
				}else if(getData3() instanceof AppCommentReplyInfo)
					info = (AppCommentReplyInfo) getData3();
				else
					info = null;
				if (getActivity6() instanceof AppCommentDetailActivity) {
					((AppCommentDetailActivity) getActivity6()).showReplyInput(0, info);
				} else {
					CommentsListActivity activity = (CommentsListActivity)getActivity6();
					activity.showReplyInput(0, info);
					// The list screen also records the comment as preview info: the comment
					// itself, or the parent comment when the data is a reply.
					AppCommentInfo commentInfo;
					if (getData3() instanceof AppCommentInfo) {
						commentInfo = getData3();
					} else if (getData3() instanceof AppCommentReplyInfo) {
						commentInfo = ((AppCommentReplyInfo) getData3()).getParentComment();
					} else {
						commentInfo = null;
					}
					PreviewCommentManager.getInstance(getActivity6()).setPreviewInfo(
							getActivity6(), commentInfo);
				}
			}
			break;
		// Like handler: only an unliked item can be liked; a second tap shows a toast and changes
		// nothing.
		case 6:// 喜欢(次数)

			// 点赞
			final boolean liked = !getData3().isLiked();
			if (liked) {
				// A sound id of 0, the base class value, means nothing is reported.
				int soundId = getSoundId();
				if (soundId != 0)
					StatsReporter.report(soundId);
				// The count is raised locally before the request is sent, so the UI shows the like
				// at once.
				getData3().setLiked(liked);
				getData3().setLikeCount(getData3().getLikeCount() + 1);
				// The record key carries the comment id as its app id, type 2, and the new like
				// count in its time field.
				FeedKeyInfo feedKey = new FeedKeyInfo();
				feedKey.setAppId(getData3().getCommentId());
				feedKey.setPkgName(getData3().getPackageName());
				feedKey.setType(2);
				feedKey.setTime(getData3().getLikeCount());
				PreviewCommentManager.getInstance(getActivity6()).updateRecord(feedKey, liked);

				setLikeCount("" + getData3().getLikeCount());
				// 执行动画
				Animation itemAnim = AnimationUtils.loadAnimation(getActivity6(), 2130771991);
				// The "+1" label is shown, animated, then hidden again 1000 ms later.
				likeAnimView.setVisibility(View.VISIBLE);
				likeAnimView.startAnimation(itemAnim);
				getActivity6().postDelayed2(new Runnable() {
					
					@Override
					public void run() {
						likeAnimView.setVisibility(View.GONE);
						
					}
				}, 1000);
				
				// Screen notifications and the like request run on a background executor.
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						if (isAppComment()) {
							// From the detail screen, the comment cache is saved and the screens
							// tracked by PreviewCommentManager are told about the change: the
							// comment list through updateReadState() and a web page through
							// notifyPraiseOk().
							if (getActivity6() instanceof AppCommentDetailActivity) {
								((AppCommentDetailActivity) getActivity6())
										.saveCommentCache();
								if (getData3() instanceof AppCommentInfo) {
									// An empty reply whose parent is this comment is the carrier
									// passed to updateReadState().
									AppCommentReplyInfo replyInfo = new AppCommentReplyInfo(null);
									replyInfo.setParentComment(getData3());
									PreviewCommentManager manager = PreviewCommentManager
											.getInstance(getActivity6());
									MarketBaseActivity preActivity = manager.getPreviewActivity();
									if(manager.getPreviewInfo() != null){
										if (preActivity instanceof AppDetailsActivity) {
											MarketBaseActivity commentActivity = manager.getCommentActivity();
											if (commentActivity != null
													&& manager.getCommentInfo() != null) {
												if (commentActivity instanceof CommentsListActivity) {
													((CommentsListActivity) commentActivity).updateReadState(replyInfo);
												}
											}
											MarketBaseActivity webActivity = manager.getPreviewActivity();
											if (webActivity instanceof WebPageBaseActivity){
												((WebPageBaseActivity) webActivity).notifyPraiseOk(getData3().getCommentId());
											}
										} else if (preActivity instanceof CommentsListActivity) {
											((CommentsListActivity) preActivity).updateReadState(replyInfo);
										} else if (preActivity instanceof WebPageBaseActivity){
											((WebPageBaseActivity) preActivity).notifyPraiseOk(getData3().getCommentId());
										}
									}
								}
							} else if (getActivity6() instanceof AppDetailsActivity) {
								// From the app details screen, only a tracked comment list is
								// updated, and only when comment info has been recorded.
								PreviewCommentManager manager = PreviewCommentManager
										.getInstance(getActivity6());
								MarketBaseActivity commentActivity = manager.getCommentActivity();
								if (manager.getCommentInfo() != null && commentActivity instanceof CommentsListActivity) {
										AppCommentReplyInfo replyInfo = new SubjectDetailCommentReplyInfo(null);
										replyInfo.setParentComment(getData3());
										((CommentsListActivity) commentActivity).updateReadState(replyInfo);
								}

							}
						} else if (isSubjectComment()) {// 专题评论点赞
							// Subject comment likes notify the subject detail screen through
							// onReplyAdded(), plus any tracked comment list or web page.
							AppCommentReplyInfo commentReplyInfo = new SubjectDetailCommentReplyInfo(
									null);
							commentReplyInfo.setParentComment(getData3());
							PreviewCommentManager manager = PreviewCommentManager
									.getInstance(getActivity6());
							MarketBaseActivity preActivity = manager.getPreviewActivity();
							if (manager.getPreviewInfo() != null) {
								if (preActivity instanceof SpecialSubDetailNewActivity) {
									((SpecialSubDetailNewActivity) preActivity)
											.onReplyAdded(commentReplyInfo);

									MarketBaseActivity commentActivity = manager.getCommentActivity();
									if (commentActivity != null
											&& manager.getCommentInfo() != null) {
										if (commentActivity instanceof CommentsListActivity) {
											((CommentsListActivity) commentActivity).updateReadState(commentReplyInfo);
										}
									}

								} else if (preActivity instanceof CommentsListActivity) {
									((CommentsListActivity) preActivity).updateReadState(commentReplyInfo);
								} else if (preActivity instanceof WebPageBaseActivity){
									((WebPageBaseActivity) preActivity).notifyPraiseOk(getData3().getCommentId());
								}
							}
						}
						// The request always carries the current stats path and the comment id
						// with the value 2.
						GiveHighOpinionRequest request = new GiveHighOpinionRequest(
								getActivity6());
						request.setPath(StatsReporter.getPath());
						if (isSubjectComment()) {
							// 点赞的专题回复信息
							int orientation = 1;
							// Defaults when no subject info is present: orientation 1 and subject
							// id 0. A stored orientation of 0 is also sent as 1, while for example
							// 2 is sent as 2.
							long specialId = 0;
							if (getData3() instanceof SubjectDetailCommentInfo) {
								SubjectInfoNew subjectInfo = ((SubjectDetailCommentInfo)getData3()).getSubjectInfo();
								if (subjectInfo != null) {
									orientation = subjectInfo.getOrientation() != 0 ? subjectInfo
											.getOrientation() : 1;
									specialId = subjectInfo.getSubjectId();
								}
							} else if (getData3() instanceof SubjectDetailCommentReplyInfo){
								SubjectInfoNew subjectInfo = ((SubjectDetailCommentReplyInfo)getData3()).getSubjectInfo();
								if (subjectInfo != null) {
									orientation = subjectInfo.getOrientation() != 0 ? subjectInfo
											.getOrientation() : 1;
									specialId = subjectInfo.getSubjectId();
								}
							}
							request.setParams(getData3().getCommentId(), 2, orientation, specialId);
						} else {
							request.setParams(getData3().getCommentId(), 2);
						}
						request.send();
					}
				});

			} else {
				// 已点赞过
				getActivity6().showToastRes(2131558744, Toast.LENGTH_SHORT);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Records preview info, then starts the comment detail screen with request code 102, so the
	 * result returns to the hosting activity's onActivityResult().
	 */
	public void openDetail() {
		AppCommentInfo commentInfo;
		if (getData3() instanceof AppCommentInfo) {
			commentInfo = getData3();
		} else if (getData3() instanceof AppCommentReplyInfo) {
			commentInfo = ((AppCommentReplyInfo) getData3()).getParentComment();
		} else {
			commentInfo = null;
		}
		PreviewCommentManager.getInstance(getActivity6()).setPreviewInfo(
				getActivity6(), commentInfo);

		Intent intent = new Intent(getActivity6(),
				AppCommentDetailActivity.class);
		// App comments get an AppInfo rebuilt from the comment's own app fields. Highlighted
		// subject items pass their stored app info, and other subject items pass their subject
		// info under a separate key.
		if (isAppComment()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppId(getData3().getAppId());
			appInfo.setPackageName(getData3().getPackageName());
			appInfo.setDescription(getData3().getDescription());
			appInfo.setAppName(getData3().getAppName());
			appInfo.setIconUrl(getData3().getIconUrl());
			appInfo.setDeveloperName(getData3().getDeveloperName());
			appInfo.setDownloadCount(getData3().getDownloadCount());
			appInfo.setCategoryId(getData3().getCategoryId());
			appInfo.setPublishTime(getData3().getPublishTime());
			appInfo.setVersionName(getData3().getVersionName());
			appInfo.setAppSize(getData3().getAppSize());
			appInfo.setCategoryId(getData3().getCategoryId());
			appInfo.setVersionCode(getData3().getVersionCode());
			appInfo.setRating(((AppCommentInfo) getData3()).getRating());
			appInfo.setDownloadUrl(getData3().getDownloadUrl());
			appInfo.setSignature(getData3().getSignature());
			appInfo.setUpdateInfo(getData3().getUpdateInfo());
			appInfo.setMinSdkVersion(getData3().getMinSdkVersion());
			intent.putExtra("EXTRA_APP_INFO", appInfo);
		} else if (isHighlighted()) {
			// 专题点击也可进入评论详情
			if (getData3() instanceof SubjectDetailCommentReplyInfo) {
				intent.putExtra("EXTRA_APP_INFO",
						((SubjectDetailCommentReplyInfo) getData3()).getAppInfo());
			} else {
				intent.putExtra("EXTRA_APP_INFO",
						((SubjectDetailCommentInfo) getData3()).getAppInfo());
			}
		} else {
			SubjectInfoNew subjectInfo = null;
			if (getData3() instanceof SubjectDetailCommentReplyInfo) {
				subjectInfo = ((SubjectDetailCommentReplyInfo) getData3())
						.getSubjectInfo();
			} else if (getData3() instanceof SubjectDetailCommentInfo) {
				subjectInfo = ((SubjectDetailCommentInfo) getData3()).getSubjectInfo();
			}
			intent.putExtra("EXTRA_SUB_INFO",
					subjectInfo);
		}
		// Reply types 2 and 3 open the parent comment, sending its id only when the data is a
		// reply with a parent. Every other type sends this item's own comment id.
		switch (getData3().getReplyType()) {
		case 2:
		case 3:
			if (getData3() instanceof AppCommentReplyInfo) {
				AppCommentReplyInfo replyInfo = (AppCommentReplyInfo) getData3();
				if (replyInfo.getParentComment() != null)
					intent.putExtra("EXTRA_COMMENT_ID",
							replyInfo.getParentComment().getCommentId());
			}
			break;
		default:
			intent.putExtra("EXTRA_COMMENT_ID",
					getData3().getCommentId());
			break;
		}
		getActivity6().startActivityForResult(
				intent,
				102);
	}

	public boolean getExpanded() {
		return this.expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Hook for subclasses, called before the layout is built; empty here.
	 */
	protected void onExtraBound(Object state) {

	}

	/**
	 * Hook for a stats id reported on a like; 0 disables the report.
	 */
	protected int getSoundId() {
		return 0;
	}

	/**
	 * Hook for an extra view placed under the row; null adds nothing.
	 */
	protected View createExtraView() {
		return null;
	}

	/**
	 * Builds the whole widget tree for the current mode and stores its root in rootView. It runs
	 * once per instance, from the constructor.
	 */
	private void buildLayout() {
		final MarketBaseActivity activity = getActivity6();
		RelativeLayout root = new RelativeLayout(activity);
		// The subject detail screen gets a drawable background; every other screen gets plain
		// white.
		if (activity instanceof SpecialSubDetailNewActivity) {
			root.setBackgroundDrawable(activity
					.getResDrawable(2131230889));
		} else {
			root.setBackgroundColor(Color.WHITE);
		}

		int paddingVertical = activity.dpToPx(6);
		int paddingHorizontal = activity.dpToPx(12);
		root.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
				paddingVertical);

		// Local ids used only for RelativeLayout rules within this row: 1 is the avatar column, 5
		// the text column and 2 its top line.
		final int ID_avatar = 1;
		final int ID_REVERSE = 5;
		final int ID_center = 2; // center

		RelativeLayout left = new RelativeLayout(activity);
		left.setId(ID_avatar);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Reply modes use an 8 dp gap between avatar and text and modes 1 and 4 use 12 dp; any
		// other mode gets no margin.
		if (mode == 3 || mode == 5) {
			lp.rightMargin = activity.dpToPx(8);// 头像到内容间的边距
		} else if( mode == 1 || mode == 4){
			lp.rightMargin = activity.dpToPx(12);// 头像到内容间的边距
		}
		root.addView(left, lp);
		
		
		avatarView = new ImageView(activity);
		avatarView.setImageResource(2131230859);
		avatarView.setId(7);
		avatarView.setAdjustViewBounds(true);
		avatarView.setScaleType(ScaleType.FIT_START);// 保持宽高比
		// Avatars are 28 dp square in reply modes 3 and 5 and 42 dp in all other modes.
		final int AVATAR_SIZE;
		if (mode == 5 || mode == 3) {
			AVATAR_SIZE = activity.dpToPx(28);
		} else {
			AVATAR_SIZE = activity.dpToPx(42);
		}
		lp = new LayoutParams(AVATAR_SIZE, AVATAR_SIZE);// 头像宽高
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarView.setMaxHeight(AVATAR_SIZE);
		avatarView.setMaxWidth(AVATAR_SIZE);
		// Bounds adjustment is switched off again after the max size is set, so the fixed 28 or 42
		// dp layout size decides the avatar size.
		avatarView.setAdjustViewBounds(false);
		left.addView(avatarView, lp);

		RelativeLayout right = new RelativeLayout(activity);
		right.setId(ID_REVERSE);

		// Top line of the text column: author aligned left and date aligned right, both on one
		// line with end ellipsis.
		RelativeLayout top = new RelativeLayout(activity);
		top.setId(ID_center);
		authorView = new TextView(activity);
		authorView.setTextColor(activity
				.getTextColorList(2131099788));
		authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimensionPx(2131166024));
		authorView.setSingleLine();
		authorView.setEllipsize(TruncateAt.END);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		top.addView(authorView, lp);
		// 返回回复时间
		dateView = new TextView(activity);
		dateView.setTextColor(activity
				.getTextColorList(2131099788));
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimensionPx(2131166024));
		dateView.setSingleLine();
		dateView.setEllipsize(TruncateAt.END);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		top.addView(dateView, lp);

		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		right.addView(top, rp);

		int margin = activity.getDimensionPx(2131165451);

		final int ID_content = 3;
		
		// Content area under the top line. Mode 3 wraps the text in a horizontal LinearLayout,
		// mode 5 puts it left of a reply button, and other modes add the text directly with
		// vertical margins.
		if (mode == 3) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setId(ID_content);
			layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			contentView = new TextView(activity);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionPx(2131166026));
			rp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rp.topMargin = margin;
			rp.bottomMargin = margin;
			layout.addView(contentView, rp);
			
			
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, ID_center);
			right.addView(layout, lp);
		} else if(mode == 5){
			// Mode 5 places the reply button at the bottom right of the content block, so in this
			// mode there is no bottom row.
			RelativeLayout layout = new RelativeLayout(activity);
			layout.setId(ID_content);
			final int ID_reply_button = R.id.reply_button;
			final int padding = 14;
			TextView replyButton = new TextView(activity);
			replyButton.setPadding(activity.dpToPx(12), 0,
					activity.dpToPx(padding), 0);
			replyButton.setId(ID_reply_button);
			replyButton.setOnClickListener(this);
			Drawable draw = activity
					.getIconDrawable(2131231354);
			int imageSize = activity.dpToPx(15);
			draw.setBounds(0, 0, imageSize, imageSize);
			replyButton.setCompoundDrawables(null, null, draw, null);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(replyButton, lp);

			LinearLayout contentLayout = new LinearLayout(activity);
			contentLayout.setId(ID_content);
			contentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			contentView = new TextView(activity);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionPx(2131166026));
			final int ID_content_text = 8;
			contentView.setId(ID_content_text);
			rp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rp.topMargin = margin;
			rp.bottomMargin = margin;
			final int rightMargin = 3;
			rp.rightMargin = activity.dpToPx(rightMargin);
			contentLayout.addView(contentView, rp);

			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Keeps the text left of the reply button so long content wraps before reaching it.
			lp.addRule(RelativeLayout.LEFT_OF, ID_reply_button);
			layout.addView(contentLayout, lp);

			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, ID_center);
			right.addView(layout, lp);
		} else {
			contentView = new TextView(activity);
			contentView.setId(ID_content);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionPx(2131166026));
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, ID_center);
			lp.topMargin = margin;
			lp.bottomMargin = margin;
			right.addView(contentView, lp);
		}

		// A bottom row under the content for every mode except 5. It holds the reply button in
		// mode 3 and the like and reply counters in modes 1 and 4, with the device info on its
		// left.
		if (mode != 5) {
			RelativeLayout bottom = new RelativeLayout(activity);
			bottom.setId(4);// ID_bottom
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, ID_content);
			right.addView(bottom, lp);

			if (mode == 3) {
				TextView replyButton = new TextView(activity);
				replyButton.setId(R.id.reply_button);
				replyButton.setPadding(activity.dpToPx(12), 0,
						activity.dpToPx(14), 0);
				replyButton.setOnClickListener(this);
				Drawable draw = activity
						.getIconDrawable(2131231354);
				int imageSize = activity.dpToPx(15);
				draw.setBounds(0, 0, imageSize, imageSize);
				replyButton.setCompoundDrawables(null, null, draw, null);

				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bottom.addView(replyButton, lp);
			}  else if(mode == 1 || mode == 4) {
				// 喜欢小手图标以及显示喜欢的人数
				likeCountView = new TextView(activity);
				// 点赞按钮的id
				likeCountView.setId(6);
				// Id 6 is the value onClick() switches on for likes.
				likeCountView.setOnClickListener(this);
				likeCountView.setTextColor(activity
						.getTextColorList(2131099788));
				likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						activity.getDimensionPx(2131166025));
				likeCountView.setCompoundDrawablePadding(activity
						.dpToPx(4));
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bottom.addView(likeCountView, lp);

				// 评论数量和点击跳转的评论按钮
				replyCountView = new TextView(activity);
				replyCountView.setId(R.id.reply_count);
				replyCountView.setTextColor(activity
						.getTextColorList(2131099788));
				replyCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						activity.getDimensionPx(2131166025));
				Drawable draw = activity
						.getIconDrawable(2131231354);
				int imageSize = activity.dpToPx(15);
				draw.setBounds(0, 0, imageSize, imageSize);
				replyCountView.setCompoundDrawables(draw, null, null, null);
				replyCountView.setCompoundDrawablePadding(activity
						.dpToPx(4));
				// 评论按钮
				replyCountView.setOnClickListener(this);

				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The reply count sits 8 dp left of the like count at the right edge.
				lp.addRule(RelativeLayout.LEFT_OF, likeCountView.getId());
				lp.rightMargin = activity.dpToPx(8);
				bottom.addView(replyCountView, lp);

				// 点赞动画，默认为隐藏
				likeAnimView = new TextView(activity);
				// The label is added to the text column, aligned bottom right, so it shows over
				// the like counter while it animates.
				likeAnimView.setText("+1");
				likeAnimView.setTextColor(activity
						.getColorInt(2131099871));
				likeAnimView.setVisibility(View.GONE);
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				right.addView(likeAnimView, lp);
			}
			// 设备名称 用户名 已去除首尾空格
			infoView = new TextView(activity);
			// infoView fills the width but stops 5 dp before the reply button in mode 3 or the
			// reply count in modes 1 and 4.
			infoView.setTextColor(activity
					.getTextColorList(2131099788));
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionPx(2131166024));
			infoView.setSingleLine();
			infoView.setEllipsize(TruncateAt.END);
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (mode == 3) {
				lp.addRule(RelativeLayout.LEFT_OF, R.id.reply_button);
			} else if( mode == 1 || mode == 4) {
				lp.addRule(RelativeLayout.LEFT_OF, R.id.reply_count);
			}
			lp.rightMargin = activity.dpToPx(5);
			bottom.addView(infoView, lp);
		}

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The text column takes the space right of the avatar column up to the right edge.
		lp.addRule(RelativeLayout.RIGHT_OF, ID_avatar);

		root.addView(right, lp);
		// 回复列表容器
		if (mode == 4) {
			// Id 9 lets the extra view be placed below the reply list in mode 4.
			replyContainer = new LinearLayout(activity);
			replyContainer.setId(9);
			replyContainer.setBackgroundResource(2131230860);
			replyContainer.setOrientation(LinearLayout.VERTICAL);
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, ID_REVERSE);
			root.addView(replyContainer, lp);
		}

		// The extra view gets id 10 and sits below the reply list in mode 4, otherwise directly
		// below the text column.
		View extraView = createExtraView();
		if (extraView != null) {
			extraView.setId(10);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (mode == 4) {
				lp.addRule(RelativeLayout.BELOW, 9);// 上一个是评论列表
			} else {
				lp.addRule(RelativeLayout.BELOW, ID_REVERSE);
			}
			root.addView(extraView, lp);
		}

		// Stored last, so getRootView() returns null until the layout has been fully built.
		rootView = root;
	}
}
