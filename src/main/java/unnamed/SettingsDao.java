package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.RecentGameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recent-games store as UserRecentGamesActivity names it: another face of
 * {@link RecentGameManage}. It hands out the installed apps the server has not yet sorted into
 * games and RecentGameManage's pending sets (games to add, games to update, games to delete),
 * and clears each set once the server has answered.
 */
public class SettingsDao {

    private static SettingsDao sInstance;

    private final Context mContext;
    private final RecentGameManage mManage;

    private SettingsDao(Context context) {
        mContext = context.getApplicationContext();
        mManage = RecentGameManage.getInstance(mContext);
    }

    public static synchronized SettingsDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsDao(context);
        }
        return sInstance;
    }

    /** The installed apps that are not among the recent games yet; the server says which are games. */
    public List<InstalledAppInfo> getGamePackages() {
        List<InstalledAppInfo> installed = new ArrayList<InstalledAppInfo>(AppManager.getInstance(mContext).getInstalledApp());
        List<RecentGameInfo> known = mManage.findAllRecentGameInfo();
        List<InstalledAppInfo> knownInstalled = new ArrayList<InstalledAppInfo>();
        for (InstalledAppInfo info : installed) {
            if (known.contains(info)) {
                knownInstalled.add(info);
            }
        }
        installed.removeAll(knownInstalled);
        return installed;
    }

    /** Games waiting to be added to the recent games (package name to game). */
    public Map<String, RecentGameInfo> getLaunchCounts() {
        return mManage.getGamePkgAddMap();
    }

    /** Games waiting for their update flag to be stored (package name to game). */
    public Map<String, RecentGameInfo> getPlayDurations() {
        return mManage.getGamePkgUpdateSet();
    }

    /** Packages waiting to be removed from the recent games. */
    public Set<String> getLastPlayTimes() {
        return mManage.getGamePkgDelSet();
    }

    public void clearPending() {
        Map<String, RecentGameInfo> added = mManage.getGamePkgAddMap();
        synchronized (added) {
            added.clear();
        }
    }

    public void clearPendingTimes() {
        Map<String, RecentGameInfo> updated = mManage.getGamePkgUpdateSet();
        synchronized (updated) {
            updated.clear();
        }
    }

    public void resetUploadTime() {
        Set<String> deleted = mManage.getGamePkgDelSet();
        synchronized (deleted) {
            deleted.clear();
        }
    }

    /** Marks that the count of recent games changed, so the user center asks for it again. */
    public void setLoaded(boolean changed) {
        mManage.setChangeGameCnt(changed);
    }
}
