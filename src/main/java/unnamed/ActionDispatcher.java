/*
 * Gives screens one entry point for starting launches and parsing launch JSON, all backed by the
 * single LaunchManager. A caller gets the shared instance from getInstance and then calls any of
 * the launch, dispatch or parse names. Each launch-style name goes to one of three
 * LaunchManager.launch overloads, and each parse name goes to parseLaunch with a JSONObject or a
 * String. Each hidden check ends in checkBannerShouldHiden; for a double-column banner,
 * isBannerHidden first chooses which child launches to check. Apart from the held manager, no
 * state is kept.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;

import org.json.JSONObject;

/**
 * Other name of {@link LaunchManager}, which has a private constructor: this class holds the one
 * LaunchManager and passes each call on to the member that does the same under its own name.
 */
public class ActionDispatcher {

    /**
     * Created on the first getInstance call and kept after that, so every caller shares one
     * dispatcher and one manager.
     */
    private static ActionDispatcher sInstance;

    /**
     * Set once in the constructor; each instance method except the static-intent dispatch forwards
     * through this reference.
     */
    private final LaunchManager mManager;

    private ActionDispatcher() {
        mManager = LaunchManager.getInstance();
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot create two
     * dispatchers.
     */
    public static synchronized ActionDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ActionDispatcher();
        }
        return sInstance;
    }

    public void dispatch(LaunchBaseInfo info, Context context, int fromType) {
        mManager.launch(info, context, fromType);
    }

    public void dispatch(LaunchBaseInfo info, Context context, int fromType, String extraInfo) {
        mManager.launch(info, context, fromType, extraInfo);
    }

    public void dispatch(LaunchBaseInfo info, int listIndex, Context context, int fromType, String fromId) {
        mManager.launch(info, listIndex, context, fromType, fromId);
    }

    public void launch(LaunchBaseInfo info, Context context, int fromType) {
        mManager.launch(info, context, fromType);
    }

    public void launch(LaunchBaseInfo info, Context context, int fromType, String extraInfo) {
        mManager.launch(info, context, fromType, extraInfo);
    }

    public void launch(LaunchBaseInfo info, int listIndex, Context context, int fromType, String fromId) {
        mManager.launch(info, listIndex, context, fromType, fromId);
    }

    /**
     * Goes to the same four-argument launch as the extraInfo overloads above, adding nothing for
     * banners.
     */
    public void launchFromBanner(LaunchBaseInfo info, Context context, int fromType, String extraInfo) {
        mManager.launch(info, context, fromType, extraInfo);
    }

    /**
     * Calls the static LaunchManager.startActivity directly, so mManager is not used.
     */
    public void dispatch(Context context, Intent launchIntent) {
        LaunchManager.startActivity(context, launchIntent);
    }

    /**
     * Each JSONObject variant here and below resolves to the JSONObject overload of parseLaunch,
     * and each String variant to the String overload.
     */
    public LaunchBaseInfo parse(JSONObject json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo fromJson(JSONObject json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo parseLaunchInfo(JSONObject json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo parse(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo fromJsonText(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo getLaunchInfo(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo getLaunchInfoByUrl(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo parseLaunchInfo(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo parseLaunchJson(String json) {
        return mManager.parseLaunch(json);
    }

    public LaunchBaseInfo createAction(String json) {
        return mManager.parseLaunch(json);
    }

    public boolean isLaunchHidden(Context context, LaunchBaseInfo launchInfo) {
        return mManager.checkBannerShouldHiden(context, launchInfo);
    }

    /** The splash store's name for isLaunchHidden. */
    public boolean shouldHideBanner(Context context, LaunchBaseInfo launchInfo) {
        return isLaunchHidden(context, launchInfo);
    }

    /**
     * Gives the same answer as isLaunchHidden and shouldHideBanner.
     */
    public boolean intercept(Context context, LaunchBaseInfo launchInfo) {
        return mManager.checkBannerShouldHiden(context, launchInfo);
    }

    /**
     * A double-column banner (type 12) is hidden when either of its first two columns is hidden;
     * any other banner when its own launch is.
     */
    public boolean isBannerHidden(Context context, AppBaseInfo2 banner) {
        // A null banner counts as shown.
        if (banner == null) {
            return false;
        }
        // Example: a version-12 TreeNode with children [a, b, c] is hidden when a's or b's launch
        // is hidden, and c is never checked. With fewer than two children the result is false, and
        // the banner's own launch is not consulted. A version-12 banner that is not a TreeNode
        // falls through to its own launch.
        if (banner.getVersionCode() == 12 && banner instanceof TreeNode) {
            java.util.List<TreeNode> list = ((TreeNode) banner).getChildren();
            return list != null && list.size() >= 2
                    && (isLaunchHidden(context, list.get(0).getLaunchInfo())
                    || isLaunchHidden(context, list.get(1).getLaunchInfo()));
        }
        return isLaunchHidden(context, banner.getLaunchInfo());
    }

    /**
     * The flag is passed unchanged to LaunchManager.isLaunchFlag.
     */
    public boolean isLaunchTypeSupported(int flag) {
        return mManager.isLaunchFlag(flag);
    }
}
