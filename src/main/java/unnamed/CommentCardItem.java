/*
 * Builds a comment card that adds an extra block under the comment. For talkType 2 the block holds
 * an icon with a title and summary; for any other type it holds an AppDownloadView bound to the
 * comment's app. talkType is set only in onExtraBound, and createExtraView branches on it, so it
 * must be set before the extra view is built. Images use two keys taken from the data: talkKey
 * (from isAppComment) and the key from isSubjectComment. onShow cancels old requests and starts
 * new ones, and the image callbacks route each result by comparing its key with these two. A shown
 * primary drawable is stored in DrawableCache under key + "_ALLTALK", so a later getErrorDrawable
 * can hand it back. Taps on the block (id 10) open app details, a subject page or a web page,
 * while download actions go through onItemSelected to DownloadManager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.control.DownloadManager;

public class CommentCardItem extends CommentItemView implements AppDownloadView.AppItemListener {
    /**
     * Key of the current primary image request. It is kept so the next onShow or initViews can
     * cancel that request before the key changes.
     */
    private String talkKey;
    /**
     * 2 selects the subject block and any other value selects the download view. It also picks
     * which model showDrawable passes to bindItem.
     */
    private int talkType;
    private IconView iconView;
    private TextView titleView;
    private TextView summaryView;
    /**
     * Stays null when talkType is 2, which is why each use checks it first.
     */
    private volatile AppDownloadView actionView;
    /**
     * Set to true once getErrorDrawable hands back a cached drawable for talkKey. While it is
     * false, showDrawable passes true as the second argument and may rebind. onShow resets it only
     * for type 2.
     */
    private boolean loaded = false;

    public CommentCardItem(MarketBaseActivity marketBaseActivity, AppCommentInfo appCommentInfo, int i, int i2, ListItemController listItemController) {
        // The constructor's i2 is boxed and passed on. The parent takes the controller before i,
        // so the argument order differs from this constructor's.
        super(marketBaseActivity, appCommentInfo, listItemController, i, Integer.valueOf(i2));
    }

    public int buildLayout() {
        // Returns talkType, so the reported layout matches the branch createExtraView took.
        return this.talkType;
    }

    public AppDownloadView getAvatarUrl() {
        // Returns null for type 2, and also before createExtraView has run.
        return this.actionView;
    }

    @Override
    protected void onExtraBound(Object obj) {
        // Casts and unboxes the argument: a non-Integer throws ClassCastException, and null throws
        // NullPointerException.
        this.talkType = ((Integer) obj).intValue();
    }

    @Override
    protected View createExtraView() {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setPadding(getActivity().dpToPx(54.0f), getActivity().dpToPx(2.0f), 0, getActivity().dpToPx(6.0f));
        // The same 8dp inner padding is used by both variants of the block.
        int dpToPx = getActivity().dpToPx(8.0f);
        if (this.talkType == 2) {
            RelativeLayout relativeLayout2 = new RelativeLayout(getActivity());
            relativeLayout2.setBackgroundResource(2131230863);
            relativeLayout2.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            // onClick checks for id 10 to send taps on the block to the detail navigation. Both
            // branches give their block this id.
            relativeLayout2.setId(10);
            // Once onLayout has run, requestLayout calls on this icon are dropped. Later content
            // changes therefore cannot start a new layout pass from this view.
            this.iconView = new IconView(this.activity) {
                private boolean done = false;

                @Override
                public void requestLayout() {
                    if (!this.done) {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean z, int l, int t, int r, int b) {
                    this.done = true;
                    super.onLayout(z, l, t, r, b);
                }
            };
            // Id 1 is the anchor for the RIGHT_OF rule on the text column.
            this.iconView.setId(1);
            this.iconView.setDefaultResource(2131231293);
            int dpToPx2 = getActivity().dpToPx(53.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx2, dpToPx2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
            relativeLayout2.addView(this.iconView, layoutParams);
            RelativeLayout relativeLayout3 = new RelativeLayout(getActivity());
            this.titleView = new TextView(getActivity());
            // Id 2 is the anchor for the summary's BELOW rule.
            this.titleView.setId(2);
            this.titleView.setLines(1);
            this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            this.titleView.setTextColor(getActivity().getColorRes(2131099894));
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getActivity().getDimenPixelSize(2131166025));
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams2.leftMargin = getActivity().getDimenPixelSize(2131165305);
            relativeLayout3.addView(this.titleView, layoutParams2);
            this.summaryView = new TextView(getActivity());
            this.summaryView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.summaryView.setMaxLines(2);
            this.summaryView.setEllipsize(TextUtils.TruncateAt.END);
            this.summaryView.setTextColor(getActivity().getThemeColor(2131099788));
            this.summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getActivity().getDimenPixelSize(2131166023));
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams3.addRule(RelativeLayout.BELOW, 2);
            layoutParams3.leftMargin = getActivity().getDimenPixelSize(2131165305);
            relativeLayout3.addView(this.summaryView, layoutParams3);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, 1);
            relativeLayout2.addView(relativeLayout3, layoutParams4);
            // The whole subject block is clickable, and onClick recognises it by id 10.
            relativeLayout2.setOnClickListener(this);
            relativeLayout.addView(relativeLayout2);
        } else {
            this.actionView = new AppDownloadView(getActivity(), null, getListController()) {
                @Override
                public boolean getBottomOverlayCount() {
                    return false;
                }
            };
            // The card registers itself, so action taps on the download view come back to
            // onItemSelected.
            this.actionView.setListener(this);
            View rootLayout = this.actionView.getRootLayout();
            rootLayout.setBackgroundResource(2131230863);
            rootLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            // The download view's root gets the same background, padding, click handler and id 10
            // as the subject block, so onClick treats both the same way.
            rootLayout.setOnClickListener(this);
            rootLayout.setId(10);
            relativeLayout.addView(rootLayout);
        }
        return relativeLayout;
    }

    /**
     * Returns the ActionTextInfo title when the data is a SubjectDetailCommentInfo with such
     * detail info, and null otherwise. The result becomes talkKey and the prefix of the "_ALLTALK"
     * cache key.
     */
    private String isAppComment() {
        if (getData() instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo subjectDetailCommentInfo = (SubjectDetailCommentInfo) getData();
            if (subjectDetailCommentInfo.getDetailInfo() instanceof ActionTextInfo) {
                return ((ActionTextInfo) subjectDetailCommentInfo.getDetailInfo()).getTitle();
            }
        }
        return null;
    }

    /**
     * Returns the app info's subject key. It returns null when the data is not a
     * SubjectDetailCommentInfo or the app info is null, because instanceof is false for null. The
     * result is the secondary image key and the movie cache key.
     */
    private String isSubjectComment() {
        if (getData() instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo subjectDetailCommentInfo = (SubjectDetailCommentInfo) getData();
            if (subjectDetailCommentInfo.getAppInfo() instanceof AppInfo) {
                return subjectDetailCommentInfo.getAppInfo().getSubjectKey();
            }
        }
        return null;
    }

    @Override
    public void onShow() {
        // Cancels under the old talkKey; this must happen before talkKey is reassigned below.
        this.imageLoader.cancel(this.talkKey, this);
        if (StringUtils.isNotBlank(isSubjectComment())) {
            this.imageLoader.cancel(isSubjectComment(), this);
        }
        this.talkKey = isAppComment();
        if (this.talkType == 2) {
            // Clears the previous image and the loaded flag, so a reused card does not show the
            // last item's picture while the new one loads.
            this.loaded = false;
            this.iconView.setContentDrawable(null, false);
        } else if (this.actionView != null) {
            this.actionView.setIcon((Drawable) null, false);
        }
        // gifPending is true when no movie is cached for the subject key. Only in that state does
        // showDrawable's subject-key branch rebind.
        this.gifPending = DrawableCache.getMovie(isSubjectComment()) == null;
        // The primary image loads when there is no subject key or no cached movie for it. For
        // example, with subject key "k" and a movie cached for "k", only "k" is requested.
        if (!StringUtils.isNotBlank(isSubjectComment()) || DrawableCache.getMovie(isSubjectComment()) == null) {
            this.imageLoader.load(this.talkKey, this);
        }
        if (StringUtils.isNotBlank(isSubjectComment())) {
            this.imageLoader.load(isSubjectComment(), this);
        }
        super.onShow();
    }

    @Override
    public void initViews() {
        // Withdraws requests for both current keys before the parent resets the views.
        this.imageLoader.cancel(this.talkKey, this);
        if (StringUtils.isNotBlank(isSubjectComment())) {
            this.imageLoader.cancel(isSubjectComment(), this);
        }
        super.initViews();
    }

    @Override
    public boolean needsLoad(Object obj) {
        // A null obj is passed straight to the parent without comparing it to either key.
        if (obj == null || (!obj.equals(this.talkKey) && !obj.equals(isSubjectComment()))) {
            return super.needsLoad(obj);
        }
        // Either of this card's two keys is always reported as needing a load, whatever the
        // parent's rule is.
        return true;
    }

    @Override
    protected boolean hasLoadedImage() {
        // With a null title, Java string concatenation makes the lookup key the literal
        // "null_ALLTALK".
        return (DrawableCache.getDrawable(isAppComment() + "_ALLTALK") != null) || (DrawableCache.getMovie(isSubjectComment()) != null);
    }

    @Override
    public void showDrawable(Object obj, Drawable drawable) {
        // A null drawable is ignored: nothing is shown or cached.
        if (drawable == null) {
            return;
        }
        if (obj != null && obj.equals(this.talkKey)) {
            if (this.talkType == 2) {
                // The second argument is true only while loaded is false.
                this.iconView.setContentDrawable(drawable, !this.loaded);
            } else if (this.actionView != null) {
                this.actionView.setIcon(drawable, !this.loaded);
            }
            // Caches the drawable under key + "_ALLTALK" for getErrorDrawable and hasLoadedImage.
            // For example, talkKey "Foo" is stored as "Foo_ALLTALK".
            DrawableCache.putDrawable(obj + "_ALLTALK", drawable);
            DrawableCache.recycleDrawable(drawable);
            // Rebinds only on a first load while the item is visible. Types 1 and 3 get the app
            // info and type 2 gets the subject info; any other type rebinds nothing.
            if (!this.loaded && isItemVisible() && getData() instanceof SubjectDetailCommentInfo) {
                SubjectDetailCommentInfo subjectDetailCommentInfo = (SubjectDetailCommentInfo) getData();
                switch (this.talkType) {
                    case 1:
                    case 3:
                        bindItem(subjectDetailCommentInfo.getAppInfo());
                        break;
                    case 2:
                        bindItem(subjectDetailCommentInfo.getSubjectInfo());
                        break;
                }
            }
            // Clearing gifPending stops the subject-key branch from rebinding once the primary
            // image is in.
            this.gifPending = false;
        } else if (obj.equals(isSubjectComment()) && DrawableCache.getMovie(isSubjectComment()) != null && this.actionView != null) {
            // A subject-key result is shown only when a movie is cached for that key and the
            // download view exists. The result is set with false as the second argument.
            this.actionView.setIcon(drawable, false);
            if (this.gifPending && isItemVisible() && getData() instanceof SubjectDetailCommentInfo) {
                SubjectDetailCommentInfo subjectDetailCommentInfo2 = (SubjectDetailCommentInfo) getData();
                switch (this.talkType) {
                    case 1:
                    case 3:
                        bindItem(subjectDetailCommentInfo2.getAppInfo());
                        return;
                    case 2:
                        bindItem(subjectDetailCommentInfo2.getSubjectInfo());
                        return;
                    default:
                        return;
                }
            }
        } else {
            // Keys other than this card's two keys are left to the parent.
            super.showDrawable(obj, drawable);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object obj) {
        // Any key other than talkKey goes to the parent, including every key when talkKey is null.
        if (this.talkKey == null || !this.talkKey.equals(obj)) {
            return super.getErrorDrawable(obj);
        }
        // Hands back the drawable an earlier showDrawable cached for this key. Finding one sets
        // loaded, so the next showDrawable passes false and skips the rebind.
        Drawable drawable = DrawableCache.getDrawable(obj + "_ALLTALK");
        if (drawable != null) {
            this.loaded = true;
        }
        return drawable;
    }

    @Override
    public Drawable getLoadingDrawable(Object obj) {
        // obj must be non-null here, because equals is called on it.
        if (obj.equals(isSubjectComment())) {
            return getDrawable(isSubjectComment(), ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
        }
        return super.getLoadingDrawable(obj);
    }

    @Override
    public void populate() {
        // The parent populates the comment first; the extra block is filled afterwards.
        super.populate();
        if (getData() instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo subjectDetailCommentInfo = (SubjectDetailCommentInfo) getData();
            if (this.talkType == 2) {
                SubjectInfoNew subjectInfo = subjectDetailCommentInfo.getSubjectInfo();
                // A null subject info leaves the text unchanged and reports nothing. The text
                // views are null-checked because they exist only when the type 2 block was built.
                if (subjectInfo != null) {
                    if (this.titleView != null) {
                        this.titleView.setText(subjectInfo.getTitle());
                    }
                    if (this.summaryView != null) {
                        this.summaryView.setText(subjectInfo.getSummary());
                    }
                    AdStatistics.getInstance().reportDisplayed(subjectInfo);
                    return;
                }
                return;
            }
            AppInfo appInfo = subjectDetailCommentInfo.getAppInfo();
            // For types other than 2, binding is skipped when the app info is null or no download
            // view exists.
            if (appInfo != null && this.actionView != null) {
                this.actionView.bindAppInfo(appInfo);
                this.actionView.updatePosition(getPosition());
                this.actionView.setTitle((CharSequence) appInfo.getTitle());
                this.actionView.hideDividers();
                // The name text is the score value followed by a themed string.
                this.actionView.setNameText(appInfo.getScoreValue() + getActivity().getThemeString(2131558935));
                this.actionView.setSizeText(AppManager.buildTagText(getActivity(), appInfo.getBannerFlag(), appInfo.getAppId(), appInfo.getPackageName(), appInfo.getDescription()), null);
                this.actionView.setSubtitleColor(getActivity().getThemeColor(2131099890));
                this.actionView.setIconSelected(false);
                // Sets the view's state from DownloadManager's current state for this app id.
                this.actionView.applyDownloadState(DownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAppId()));
            }
        }
    }

    @Override
    public void onItemSelected(AppDownloadView appDownloadView) {
        // This instanceof check is true for any non-null argument, so it only rules out null.
        if (appDownloadView instanceof AppDownloadView) {
            // Throws ClassCastException if the view holds data that is not an AppInfo.
            AppInfo appInfo = (AppInfo) appDownloadView.getData();
            long appId = appInfo.getAppId();
            // getDataCount selects the action. Values not listed, such as 3, do nothing, but the
            // view is still refreshed.
            switch (appDownloadView.getDataCount()) {
                case 0:
                    appInfo.setSrcPosition(appDownloadView.getPosition());
                    // A banner flag of 2 opens the web page instead of downloading.
                    if (appInfo.getIsShowBanner() != 2) {
                        StatsReporter.report(44171269L);
                        DownloadManager.getInstance(this.activity).checkAndDownload(getActivity(), appInfo);
                        break;
                    } else {
                        AppStatusUpdater.openWebPage(getActivity(), appInfo);
                        break;
                    }
                case 1:
                    DownloadManager.getInstance(this.activity).pauseDownload(appId);
                    break;
                case 2:
                    DownloadManager.getInstance(this.activity).installDownloaded(appId, false, false);
                    break;
                case 4:
                    getActivity().showFormattedToast(appInfo.getPackageName(), appInfo.getAppId());
                    // For file type 3, the bookshelf touch is handed to TaskRunner instead of
                    // running inline. The ebook list is reloaded and notified only when touch
                    // returns nonzero.
                    if (appInfo.getFileType() == 3) {
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (BookshelfDao.getInstance(CommentCardItem.this.getActivity()).touch(appInfo.getAppId()) != 0) {
                                    DownloadManager.getInstance(CommentCardItem.this.getActivity()).initEbookDBList();
                                    DownloadManager.getInstance(CommentCardItem.this.getActivity()).notifyEbookOpen(appInfo.getAppId());
                                }
                            }
                        });
                        break;
                    }
                    break;
                case 5:
                    StatsReporter.report(44171270L);
                    appInfo.setSrcPosition(appDownloadView.getPosition());
                    DownloadManager.getInstance(this.activity).checkAndDownload(getActivity(), appInfo);
                    break;
                case 6:
                    DownloadManager.getInstance(this.activity).checkAndResumeDownload(getActivity(), appId);
                    break;
                case 7:
                    DownloadManager.getInstance(this.activity).pauseDownload(appId);
                    break;
                case 8:
                    appInfo.setSrcPosition(appDownloadView.getPosition());
                    DownloadManager.getInstance(this.activity).checkAndRetryDownload(getActivity(), appId);
                    break;
                case 9:
                    DownloadManager.getInstance(this.activity).patchDeltaDownload(appId);
                    break;
            }
            // Refreshes the view after any action, so it shows the state that action produced.
            appDownloadView.refreshState();
        }
    }

    @Override
    protected int getSoundId() {
        return 44171268;
    }

    @Override
    public void onClick(View view) {
        // Only id 10, either variant of the extra block, takes the navigation path; any other view
        // goes to the parent.
        if (view.getId() != 10) {
            super.onClick(view);
        } else if (getData() instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo subjectDetailCommentInfo = (SubjectDetailCommentInfo) getData();
            if (subjectDetailCommentInfo.getDetailInfo() instanceof ActionTextInfo) {
                StatsReporter.report(44171266L);
                ActionTextInfo actionTextInfo = (ActionTextInfo) subjectDetailCommentInfo.getDetailInfo();
                Intent intent = null;
                // Types 1 and 3 open app details unless the banner flag is 2, which opens the web
                // page and returns early. Type 2 opens the native subject screen for subject type
                // 1 and the WAP screen otherwise, and the WAP screen gets the description as its
                // URL.
                switch (actionTextInfo.getType()) {
                    case 1:
                        if (subjectDetailCommentInfo.getAppInfo().getIsShowBanner() != 2) {
                            intent = new Intent(getActivity(), AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", subjectDetailCommentInfo.getAppInfo());
                            AdStatistics.getInstance().reportClicked(subjectDetailCommentInfo.getAppInfo());
                            break;
                        } else {
                            AppStatusUpdater.openWebPage(getActivity(), subjectDetailCommentInfo.getAppInfo());
                            return;
                        }
                    case 2:
                        SubjectInfoNew subjectInfo = subjectDetailCommentInfo.getSubjectInfo();
                        if (subjectInfo != null) {
                            if (subjectInfo.getType() == 1) {
                                intent = new Intent(getActivity(), SpecialSubDetailNewActivity.class);
                                intent.putExtra("SUBJECT_ID", subjectInfo.getId());
                                intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                                intent.putExtra("title", subjectInfo.getTitle());
                            } else {
                                intent = new Intent(getActivity(), SpecialSubDetailNewWapActivity.class);
                                intent.putExtra("SUBJECT_ID", subjectInfo.getId());
                                intent.putExtra("title", subjectInfo.getTitle());
                                intent.putExtra("EXTRA_SUBJECT_TYPE", subjectInfo.getType());
                                intent.putExtra("EXTRA_URL", subjectInfo.getDescription());
                            }
                            AdStatistics.getInstance().reportClicked(subjectInfo);
                            break;
                        } else {
                            return;
                        }
                    case 3:
                        if (subjectDetailCommentInfo.getAppInfo().getIsShowBanner() != 2) {
                            intent = new Intent(getActivity(), AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", subjectDetailCommentInfo.getAppInfo());
                            AdStatistics.getInstance().reportClicked(subjectDetailCommentInfo.getAppInfo());
                            break;
                        } else {
                            AppStatusUpdater.openWebPage(getActivity(), subjectDetailCommentInfo.getAppInfo());
                            return;
                        }
                }
                // Stores the current data with PreviewCommentManager, as both comment info and
                // preview info, before starting the screen.
                PreviewCommentManager.getInstance((Context) getActivity()).setCommentInfo(getActivity(), getData());
                PreviewCommentManager.getInstance((Context) getActivity()).setPreviewInfo(getActivity(), getData());
                getActivity().startActivity(intent);
            }
        }
    }
}
