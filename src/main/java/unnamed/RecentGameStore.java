package unnamed;

import android.content.Context;

import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.RecentGameInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Other name of {@link RecentGameManage}, which has a private constructor: this class holds the
 * one RecentGameManage and passes each call on to the member that does the same.
 */
public class RecentGameStore {

    /** One callback for any change of the recent games (added, removed or updated). */
    public interface OnChangeListener {
        void onRecentChanged();

        /** A recent game was updated; packageName is the game's package. */
        void onKeywordChanged(String packageName);
    }

    private static RecentGameStore sInstance;

    private final RecentGameManage mManage;
    private final Map<OnChangeListener, RecentGameManage.RecentGameObserver> mObservers =
            new HashMap<OnChangeListener, RecentGameManage.RecentGameObserver>();

    private RecentGameStore(Context context) {
        mManage = RecentGameManage.getInstance(context);
    }

    public static synchronized RecentGameStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecentGameStore(context);
        }
        return sInstance;
    }

    public List<RecentGameInfo> getRecentGames() {
        return mManage.findAllRecentGameInfosSortByTypeAndTime();
    }

    /** The recent game of the given package, or null when it is not among them. */
    public RecentGameInfo findGame(String packageName) {
        return mManage.findGameInfoByPkg(packageName);
    }

    /** Whether games were played since the last login. */
    public boolean hasRecentGames() {
        List<RecentGameInfo> games = mManage.findRecnetGameData();
        return games != null && !games.isEmpty();
    }

    public void addListener(final OnChangeListener listener) {
        RecentGameManage.RecentGameObserver observer = new RecentGameManage.RecentGameObserver() {
            @Override
            public void onAddRecentGame() {
                listener.onRecentChanged();
            }

            @Override
            public void onRemoveRecentGame() {
                listener.onRecentChanged();
            }

            @Override
            public void onUpdateRecentGame(String rName) {
                listener.onRecentChanged();
                listener.onKeywordChanged(rName);
            }
        };
        synchronized (mObservers) {
            mObservers.put(listener, observer);
        }
        mManage.regsiterRecentGameObserver(observer);
    }

    public void removeListener(OnChangeListener listener) {
        RecentGameManage.RecentGameObserver observer;
        synchronized (mObservers) {
            observer = mObservers.remove(listener);
        }
        if (observer != null) {
            mManage.unregsiterRecentGameObserver(observer);
        }
    }

    /** Drops the recent games that are no longer installed; inform tells the listeners. */
    public void setSynced(boolean inform) {
        mManage.removeAllDelRecentGame(inform);
    }

    /** The logout screen's name for setSynced. */
    public void setCacheValid(boolean inform) {
        setSynced(inform);
    }

    /** Marks whether the game count changed. */
    public void setLoaded(boolean changed) {
        mManage.setChangeGameCnt(changed);
    }

    /** Clears the user names stored with all recent games. */
    public void clear() {
        mManage.updateAllUserName();
    }

    /**
     * Records a web-game shortcut placed on the launcher as an H5 recent game. The shortcut name
     * stands in for the package name, which such a game lacks, so one row is kept per shortcut.
     */
    public void saveShortcut(String name, int gameFromType, String launchInfo, String iconUrl) {
        RecentGameInfo info = new RecentGameInfo();
        info.setPackageName(name);
        info.setAppName(name);
        info.setGameFromType(gameFromType);
        info.setIsH5(true);
        info.setLaunchInfoStr(launchInfo);
        info.setIconUrl(iconUrl);
        mManage.addOrUpdateRecentGameData(info);
    }
}
