/*
 * Drives one app row in a list by turning the row's AppInfo, the DownloadManager task status and
 * the installed version from AppManager into a view state code, then drawing that code onto the
 * tab, progress, circle, detail and status views. New data arrives through setData or refresh,
 * which call refreshState and updateButton. updateButton maps task codes to view codes and hands
 * them to updateState, which records whether the code changed and calls showState. The fields
 * state, lastState and updating carry information between these calls. Image loads are keyed by
 * URLs read from the AppInfo, and loads still pending for old keys are cancelled before the keys
 * are replaced.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppDownloadItem extends AppItemHolder{
    /**
     * True only while initState or refresh recomputes the state; showState then passes false as
     * the second argument of setSecondProgressValue in states 1, 6, 7 and 8.
     */
    private boolean updating;
    /**
     * Current view state code, 0 to 10; -1 before the first draw and after an unknown code reaches
     * showState.
     */
    protected int state;
    /**
     * Last code showState handled without falling into its default branch; unknown codes leave it
     * untouched.
     */
    protected int lastState = -1;
    /**
     * Set only by the animated constructor; while it is false, applyDrawable never touches
     * animatedIds, which the other two constructors leave null.
     */
    private boolean animate = false;
    private AppManager appManager;
    private DownloadManager downloadManager;
    /**
     * List handed to the animated constructor and kept by reference; it holds the app ids whose
     * icon has already been shown once.
     */
    private List<Long> animatedIds;
    private RelatedAppsCard callback;
    /**
     * Image keys read in the last onShow, kept so that onShow and initViews can cancel loads still
     * pending for them.
     */
    private Object iconKey;
    private Object screenshotKey;
    private Object bannerKey;

    public AppDownloadItem(MarketBaseActivity activity, ListItemController host, AppInfo info) {
        super(activity, host, info);
        // Both managers must be set before initState, because updateButton queries them for the
        // task status and the installed version.
        appManager = AppManager.getInstance((Context)activity);
        downloadManager = DownloadManager.getInstance(activity);
        // Computes the first state at once, so a new row shows its button before any setData call.
        initState();
    }

    public AppDownloadItem(MarketBaseActivity activity, ListItemController host, AppInfo info, boolean hasRichDesc) {
        super(activity, host, info, hasRichDesc);
        appManager = AppManager.getInstance((Context)activity);
        downloadManager = DownloadManager.getInstance(activity);
        initState();
    }

    public AppDownloadItem(MarketBaseActivity activity, ListItemController host, AppInfo info, int animateStyle, List<Long> animatedIds) {
        this(activity, host, info);
        // Only animateStyle 33 turns on icon animation; any other value leaves animate false but
        // still stores animatedIds.
        if (animateStyle == 33) {
            this.animate = true;
        }
        this.animatedIds = animatedIds;
    }

    public int getState() {
        return state;
    }

    protected AppManager getAppManager() {
        return appManager;
    }

    @Override
    public RelatedAppsCard getCallback() {
        return callback;
    }

    @Override
    public void bindImage(ScalingImageView view, Drawable drawable, boolean updateBadge, Object model) {
        // model must be an AppInfo, or the cast throws ClassCastException.
        this.applyDrawable(view, drawable, updateBadge, (AppInfo) model);
    }

    @Override
    public void setData(Object data) {
        AppInfo appInfo = (AppInfo) data;
        // Goes through refresh, so replacing the data also resets progress and recomputes the
        // state.
        this.refresh(appInfo);
    }

    @Override
    public void attachRecommendWidget(RelatedAppsCard recommendCard) {
        this.callback = recommendCard;
    }

    public void refresh(AppInfo info) {
        super.setData(info);
        // updating stays true for the whole recompute, so showState treats this redraw as driven
        // by data and not by a live progress update.
        this.updating = true;
        this.resetProgress();
        this.refreshState();
        this.updating = false;
    }

    public void setState(int status) {
        // Uses progress -1.0, the same placeholder that applyState passes.
        this.setStateWithProgress(status, -1.0F);
    }

    public void setStateWithProgress(int status, float progress) {
        this.updateState(status, progress, false);
    }

    protected void applyState(int status, boolean animation) {
        // Used by updateButton for states that carry no progress; only the animation flag is
        // passed on.
        this.updateState(status, -1.0F, animation);
    }

    protected void updateState(int status, float progress, boolean animation) {
        // changed must be computed before state is overwritten; showState uses it to run its
        // one-time resets only on a transition, so 1 to 8 resets the circle but 8 to 8 does not.
        boolean changed = this.state != status;
        this.state = status;
        // updateButton always passes true here, while setState and setStateWithProgress pass
        // false.
        this.setLoadingVisible(animation);
        this.showState(status, changed, progress);
    }

    private void initState() {
        // -1 matches no drawn state, so the first code drawn counts as changed and its resets run.
        this.state = -1;
        this.updating = true;
        this.refreshState();
        this.updating = false;
    }

    public void refreshState() {
        // A null status makes updateButton read the task status from DownloadManager instead of
        // using a given one.
        this.updateButton(null);
    }

    /**
     * Task codes and view codes differ: tasks 1, 3, 2, 8 and 9 become views 1, 6, 7, 9 and 10 with
     * the manager's progress, and task 5 becomes 3 while installing and 2 otherwise. Task 6 gives
     * 4 if installed and 2 if not. Tasks 4 and 10 give 8, except 4 when an equal or newer version
     * is installed and the item is not historical. Any other task code changes nothing, and
     * without data nothing happens.
     */
    public void updateButton(Integer status) {
        AppInfo appInfo = (AppInfo)this.getData3();
        if(appInfo != null) {
            long appId = appInfo.getAppId();
            // The value from getCommentList is the key for the installed-version lookup below.
            String packageName = appInfo.getCommentList();
            int versionCode = appInfo.getVersionCode();
            Integer taskStatus = status == null?this.downloadManager.getDownloadState(appId):status;
            // A null result means the lookup found no installed version.
            Integer installedVersion = this.appManager.getInstalledVersionCode(packageName);
            boolean hasInstalled = installedVersion != null;
            // With no task and versionCode 5, a non-historical item with installed version 3 gives
            // 5, with installed version 5 gives 4, and an item that is historical or not installed
            // gives 0.
            if(taskStatus == null) {
                if(hasInstalled) {
                    if(installedVersion.intValue() < versionCode) {
                        if(appInfo.isHistoricalVersion()) {
                            this.applyState(0, true);
                        } else {
                            this.applyState(5, true);
                        }
                    } else if(appInfo.isHistoricalVersion()) {
                        this.applyState(0, true);
                    } else {
                        this.applyState(4, true);
                    }
                } else {
                    this.applyState(0, true);
                }
            } else if(taskStatus.intValue() == 1) {
                this.updateState(1, this.downloadManager.getDownloadProgress(appId), true);
            } else if(taskStatus.intValue() == 3) {
                this.updateState(6, this.downloadManager.getDownloadProgress(appId), true);
            } else if(taskStatus.intValue() == 2) {
                this.updateState(7, this.downloadManager.getDownloadProgress(appId), true);
            } else if(taskStatus.intValue() == 5) {
                // Task 5 is split on whether DownloadManager reports an install in progress for
                // this id.
                if(this.downloadManager.isInstalling(appId)) {
                    this.applyState(3, true);
                } else {
                    this.applyState(2, true);
                }
            } else if(taskStatus.intValue() != 4 && taskStatus.intValue() != 10) {
                // Reached for codes other than 1, 2, 3, 4, 5 and 10; only 6, 8 and 9 are handled,
                // so any other code leaves the row as it is.
                if(taskStatus.intValue() == 6) {
                    if(hasInstalled) {
                        this.applyState(4, true);
                    } else {
                        this.applyState(2, true);
                    }
                } else if(taskStatus.intValue() == 8) {
                    this.updateState(9, this.downloadManager.getDownloadProgress(appId), true);
                } else if(taskStatus.intValue() == 9) {
                    this.updateState(10, this.downloadManager.getDownloadProgress(appId), true);
                }
            } else if(hasInstalled) {
                // Task 4 or 10 with the app installed: an older installed version gives 8,
                // otherwise 8 for historical items and 4 for the rest.
                if(installedVersion.intValue() < versionCode) {
                    this.updateState(8, this.downloadManager.getDownloadProgress(appId), true);
                } else {
                    this.updateState(appInfo.isHistoricalVersion()?8:4, this.downloadManager.getDownloadProgress(appId), true);
                }
            } else {
                this.updateState(8, this.downloadManager.getDownloadProgress(appId), true);
            }

        }
    }

    /**
     * The progress cases 1, 6 and 7 refresh their progress views on every call, while 0, 4, 5, 8,
     * 9 and 10 reset progress only when changed is true.
     */
    protected void showState(int status, boolean changed, float progress) {
        AppInfo appInfo = (AppInfo)this.getData3();
        TextView statusBtn = this.getStatusButton();
        // Both buttons are enabled again at the start of every call, so the disabled look that
        // states 3 and 10 set lasts only until the next showState.
        if(statusBtn != null && this.getActionButton() != null) {
            statusBtn.setDuplicateParentStateEnabled(true);
            statusBtn.setEnabled(true);
            this.getActionButton().setEnabled(true);
        }
        int percent;
        float circleProgress;
        DownloadInfo downloadInfo;
        switch(status) {
            case 0:
                this.setTabVisible(true);
                this.setExtraVisible(false);
                if(changed) {
                    this.setSecondProgressValue(0, false);
                }

                // When getIsShowBanner() is 2 the description is shown with style 0; otherwise the
                // upgradable flag picks between two resource strings with styles 1 and 0.
                if(appInfo.getIsShowBanner() == 2) {
                    this.setStatusText(((AppInfo)this.getData3()).getDescription());
                    this.setStatusStyle(0);
                } else if(appInfo.isUpgradable()) {
                    this.setStatusText(this.getResources2().getString(2131559376));
                    this.setStatusStyle(1);
                } else {
                    this.setStatusText(this.getResources2().getString(2131558923));
                    this.setStatusStyle(0);
                }
                break;
            case 1:
            {
                // The manager's progress is read fresh here; the passed progress drives the bar
                // value, so 0.456 becomes 45 after the int cast.
                circleProgress = DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo)this.getData3()).getAppId());
                long maxProgress = appInfo.getBannerTimeMs();
                this.setTabVisible(false);
                this.setExtraVisible(true);
                this.setSecondProgress(circleProgress);
                // The second argument is true only outside refreshes and only when the fresh value
                // differs from the passed one.
                this.setSecondProgressValue((int)(100.0F * progress), !this.updating && circleProgress != progress);
                // The value from getBannerTimeMs is used as the progress maximum.
                this.setProgressMax(maxProgress);
                // !changed is false on entry into state 1 and true on repeat updates.
                this.setCircleValue(progress, !changed);
                downloadInfo = this.downloadManager.getDownloadInfo(appInfo.getAppId());
                // The speed is applied only when the manager has download info for this id.
                if(downloadInfo != null) {
                    this.setPriceWidth(downloadInfo.getSpeed());
                }

                this.setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
                this.setDetailColor(this.getActivity6().getThemeColor(2131099890));
                this.setStatusText(this.getResources2().getString(2131559338));
                this.setStatusStyle(0);
            }
            break;


            case 2:
                this.setTabVisible(true);
                this.setExtraVisible(false);
                this.setStatusText(this.getResources2().getString(2131559091));
                this.setDetailText("下载完成");
                this.setDetailColor(this.getActivity6().getThemeColor(2131099890));
                this.setStatusStyle(1);
                break;
            case 3:
                this.setTabVisible(true);
                this.setExtraVisible(false);
                this.setDetailText("安装中");
                this.setDetailColor(this.getActivity6().getColorRes(2131099890));
                this.setStatusText(this.getResources2().getString(2131559107));
                // The buttons are disabled only on entry into state 3, and only when both views
                // exist.
                if(changed && statusBtn != null && this.getActionButton() != null) {
                    statusBtn.setDuplicateParentStateEnabled(false);
                    statusBtn.setEnabled(false);
                    this.getActionButton().setEnabled(false);
                }

                this.setStatusStyle(1);
        break;
            case 4:
                this.setTabVisible(true);
                this.setExtraVisible(false);
                if(changed) {
                    this.setSecondProgressValue(0, false);
                }
                this.setStatusText(this.getResources2().getString(2131559330));
                this.setStatusStyle(2);
                break;
            case 5:
                this.setTabVisible(true);
                this.setExtraVisible(false);
                if(changed) {
                    this.setSecondProgressValue(0, false);
                }
                this.setStatusText(this.getResources2().getString(2131559718));
                this.setStatusStyle(0);
                break;
            case 6:
            {
                this.setTabVisible(false);
                this.setExtraVisible(true);
                circleProgress = DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo) this.getData3()).getAppId());
                this.setSecondProgress(circleProgress);
                // The percent is kept in a local because both the second progress and the main
                // progress below use it.
                percent = (int) (100.0F * progress);
                this.setSecondProgressValue(percent, !this.updating && circleProgress != progress);
                this.setProgressMax(appInfo.getBannerTimeMs());
                this.setCircleValue(progress, !changed);
                this.resetCircle();
                this.resetSecondProgress();
                // The default detail text is set first and then blanked, with a circle text in its
                // place, when AppPrefs marks the app suspended or the download info reports a
                // thread count of 9.
                this.setDetailText(this.getActivity6().getString(2131558929));
                this.setDetailColor(this.getActivity6().getColorRes(2131099890));
                if (AppPrefs.getInstance(this.getActivity6()).isSuspended(appInfo.getAppId())) {
                    this.setDetailText("");
                    this.setCircleText(this.getActivity6().getString(2131559524));
                } else {
                    downloadInfo = DownloadManager.getInstance(this.getActivity6()).getDownloadInfo(appInfo.getAppId());
                    if (downloadInfo != null && downloadInfo.getThreadCount() == 9) {
                        this.setDetailText("");
                        this.setCircleText(this.getActivity6().getString(2131559269));
                    }
                }
                // Ends by seeding the main progress with the fresh manager value and the same
                // percent, passing false.
                this.setProgressInitial(circleProgress);
                this.setProgressValue(percent, false);
                this.setStatusText(this.getResources2().getString(2131559432));
                this.setStatusStyle(1);
            }
            break;
            case 7:
                this.setTabVisible(false);
                this.setExtraVisible(true);
                this.setSecondProgress(DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo)this.getData3()).getAppId()));
                // Unlike states 1 and 6, the second argument here depends only on updating and not
                // on whether the values differ.
                this.setSecondProgressValue((int)(100.0F * progress), !this.updating);
                this.setProgressMax(appInfo.getBannerTimeMs());
                this.setCircleValue(progress, !changed);
                this.resetCircle();
                this.setDetailText("等待中");
                this.setDetailColor(this.getActivity6().getColorRes(2131099890));
                this.setStatusText(this.getResources2().getString(2131558964));
                this.setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
                this.setStatusStyle(0);
                break;
            case 8:
                this.setTabVisible(false);
                this.setExtraVisible(true);
                this.setDetailText("下载失败");
                this.setDetailColor(this.getActivity6().getColorRes(2131099966));
                this.setStatusText(this.getResources2().getString(2131559433));
                // The progress views are reset only on entry into 8, so repeated failure updates
                // keep them as they are.
                if(changed) {
                    this.setSecondProgress(DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo)this.getData3()).getAppId()));
                    this.setSecondProgressValue((int)(100.0F * progress), !this.updating);
                    this.setProgressMax(appInfo.getBannerTimeMs());
                    this.setCircleValue(progress, true);
                    this.resetCircle();
                    this.resetProgress();
                }
                this.setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
                this.setStatusStyle(0);
                break;
            case 9:
                this.setTabVisible(false);
                this.setExtraVisible(true);
                this.setDetailText("");
                this.setCircleText("空间不足");
                this.setDetailColor(this.getActivity6().getColorRes(2131099890));
                this.setStatusText(this.getResources2().getString(2131559774));
                this.setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
                // As in state 8, the progress and circle are reset only when the code changed.
                if(changed) {
                    this.setSecondProgress(DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo)this.getData3()).getAppId()));
                    this.setSecondProgressValue((int)(progress * 100.0F), false);
                    this.resetCircle();
                    this.resetSecondProgress();
                }
                this.setStatusStyle(1);
                break;
            case 10:
                this.setTabVisible(false);
                this.setExtraVisible(true);
                this.setDetailText("检查中");
                this.setDetailColor(this.getActivity6().getColorRes(2131099890));
                this.setStatusText(this.getActivity6().getString(2131559353));
                if(changed) {
                    this.setSecondProgress(DownloadManager.getInstance(this.getActivity6()).getDownloadProgress(((AppInfo)this.getData3()).getAppId()));
                    this.setSecondProgressValue((int)(100.0F * progress), false);
                    this.setProgressMax(appInfo.getBannerTimeMs());
                    this.setCircleValue(progress, true);
                    this.resetCircle();
                    this.resetSecondProgress();
                    // On entry into state 10 both buttons are disabled, if both views exist.
                    if(statusBtn != null && this.getActionButton() != null) {
                        statusBtn.setDuplicateParentStateEnabled(false);
                        statusBtn.setEnabled(false);
                        this.getActionButton().setEnabled(false);
                    }
                }
                this.setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
                this.setStatusStyle(-1);
                break;
            default:

                // An unknown code sets state to -1 and returns before lastState is updated, so the
                // next valid code counts as changed.
                this.state = -1;

                Logger.error("Undefined state " + status);
                return;
        }


        // Only cases 0 to 10 reach this line.
        this.lastState = status;
    }

    @Override
    public boolean hasCircleProgress() {
        return true;
    }


    public boolean hasIconKey() {
        return !StringUtils.isEmpty((CharSequence)this.getIconKey());
    }

    @Override
    public void onShow() {
        // Loads for the previous keys are cancelled before the keys are read again from the
        // current data.
        this.imageLoader.cancel(this.iconKey, this);
        this.imageLoader.cancel(this.screenshotKey, this);
        this.imageLoader.cancel(this.bannerKey, this);
        this.dimBadges();
        this.iconKey = this.getIconKey();
        this.screenshotKey = this.getScreenshotKey();
        this.bannerKey = this.getBannerKey();
        // A cached icon from DrawableCache becomes the badge directly; only when none is cached is
        // the badge cleared and a load requested.
        Drawable errorDrawable = this.getErrorDrawable(this.iconKey);
        if(errorDrawable == null) {
            this.setBadgeBackground((Drawable)null);
            this.imageLoader.display(this.iconKey, this);
        } else {
            this.setBadgeBackground(errorDrawable);
        }

        this.getErrorDrawable(this.screenshotKey);
        this.getErrorDrawable(this.bannerKey);
        super.onShow();
    }

    @Override
    protected boolean buildLayout() {
        return false;
    }

    @Override
    public Object getPrimaryKey() {
        String iconUrl = ((AppInfo)this.getData3()).getIconUrl();
        // Both an empty string and null give null, because "".equals(null) is false and the null
        // is returned as it is; the three key getters below follow the same rule.
        return "".equals(iconUrl)?null:iconUrl;
    }

    @Override
    public Object getSecondaryKey() {
        String cornerIconUrl = ((AppInfo)this.getData3()).getCornerIconUrl();
        return "".equals(cornerIconUrl)?null:cornerIconUrl;
    }

    @Override
    public String getImageUrl() {
        return ((AppInfo)this.getData3()).getIconGifUrl();
    }

    public Object getIconKey() {
        String officialIconUrl = ((AppInfo)this.getData3()).getOfficialIconUrl();
        return "".equals(officialIconUrl)?null:officialIconUrl;
    }

    public Object getScreenshotKey() {
        String giftIconUrl = ((AppInfo)this.getData3()).getGiftIconUrl();
        return "".equals(giftIconUrl)?null:giftIconUrl;
    }

    public Object getBannerKey() {
        String detailAppDes = ((AppInfo)this.getData3()).getDetailAppDes();
        return "".equals(detailAppDes)?null:detailAppDes;
    }

    @Override
    public void initViews() {
        // Loads still pending for the old keys are cancelled before super rebuilds the views.
        this.imageLoader.cancel(this.iconKey, this);
        this.imageLoader.cancel(this.screenshotKey, this);
        this.imageLoader.cancel(this.bannerKey, this);
        super.initViews();
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // For the icon key or the image URL, the drawable cached in DrawableCache is returned; a
        // null key or any other key goes to super.
        return key != null && (key.equals(this.getIconKey()) || key.equals(this.getImageUrl()))?DrawableCache.getDrawable(key):super.getErrorDrawable(key);
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // An icon result is stored in DrawableCache and becomes the badge background; key must not
        // be null here.
        if(key.equals(this.getIconKey())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            this.setBadgeBackground(drawable);
        } else {
            super.showDrawable(key, drawable);
        }

    }

    @Override
    public boolean needsLoad(Object key) {
        // The icon key always reports that it needs loading; other keys defer to super.
        return key.equals(this.getIconKey())?true:super.needsLoad(key);
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        if(key.equals(this.getImageUrl())) {
            // The image URL key is loaded through loadDrawable with ICON_ITEM_IMAGELOAD.
            return this.loadDrawable(this.getImageUrl(), ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD);
        } else {
            // Other keys use their hashCode as the cache name: a cached copy is tried first, then
            // the key is fetched as a URL, so it must be a String. The primary key uses
            // ICON_ITEM_IMAGELOAD and every other key uses ICON_DEFAULT_IMAGELOAD.
            String hash = String.valueOf(key.hashCode());
            Drawable cachedDrawable = ImageLoader4.loadDrawable(this.getActivity6(), hash, false, key.equals(this.getPrimaryKey())? ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD: ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
            if(cachedDrawable != null) {
                return cachedDrawable;
            } else {
                Drawable loadedDrawable = ImageLoader4.loadUrlDrawableCached(this.getActivity6(), hash, (String)key, false, key.equals(this.getPrimaryKey())?ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD:ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
                return loadedDrawable;
            }
        }
    }


    public void applyDrawable(ScalingImageView imageView, Drawable drawable, boolean loadingPlaceholder, AppInfo appInfo) {
        // Does nothing for a null view; without animation, or with a null drawable, the image is
        // set with false.
        if(imageView != null) {
            if(this.animate && drawable != null) {
                // Animate each app's icon only the first time it is shown
                if(!this.animatedIds.contains(appInfo.getAppId())) {
                    // The id is recorded before the image is set, so the next bind of the same app
                    // takes the else branch; the long id is autoboxed to match the list type.
                    this.animatedIds.add(appInfo.getAppId());
                    imageView.setAnimationed(false);
                    imageView.setImage(drawable, true);
                } else {
                    imageView.setAnimationed(true);
                    imageView.setImage(drawable, false);
                }
            } else {
                imageView.setImage(drawable, false);
            }
        }
    }

}
