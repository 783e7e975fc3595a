package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import cn.ralrenex.market.control.GoMarketDataProvider;
import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.CheckSignatureDialog;

/**
 * Shared state of the older Go screens: the favourite softs (GoMarketDataProvider's
 * soft_favorites, with the ones selected on the manage page), the search keywords typed before,
 * the hot search words of the server, and the market's own update as last fetched.
 */
public class FavoritesManager {
    private static SoftItem cachedUpdate;
    private static FavoritesManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private List<SoftItem> items;
    private final List selected = new ArrayList();
    private final List<String> hotWords = new ArrayList<String>();
    private boolean hotWordsLoading;

    private FavoritesManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("go_favorites", Context.MODE_PRIVATE);
    }

    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /** The signature-conflict dialog that is open, or null. */
    public static CheckSignatureDialog getSignatureDialog() {
        return InstallObserver.get();
    }

    /** The market's own update as last fetched, or null. */
    public static synchronized SoftItem getCachedUpdate() {
        return cachedUpdate;
    }

    public static synchronized void setCachedUpdate(SoftItem update) {
        cachedUpdate = update;
    }

    // ------------------------------------------------------------------ favourites

    private synchronized List<SoftItem> items() {
        if (items == null) {
            items = new ArrayList<SoftItem>();
            Cursor c = context.getContentResolver().query(GoMarketDataProvider.favoritesUri,
                    new String[]{"aid", "name", "package_name", "size", "version_code"}, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        items.add(new SoftItem(c.getInt(0), c.getString(1), c.getString(2), null, null, c.getLong(3),
                                c.getInt(4)));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return items;
    }

    public int getItemCount() {
        return items().size();
    }

    public synchronized boolean contains(SoftItem item) {
        for (SoftItem s : items()) {
            if (s.getPackageName().equals(item.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addItem(SoftItem item) {
        if (!contains(item)) {
            items().add(0, item);
        }
    }

    public synchronized void removeItem(SoftItem item) {
        for (SoftItem s : new ArrayList<SoftItem>(items())) {
            if (s.getPackageName().equals(item.getPackageName())) {
                items().remove(s);
            }
        }
        selected.remove(item);
    }

    public synchronized void removeItems(List list) {
        for (Object o : list) {
            removeItem((SoftItem) o);
        }
    }

    public synchronized void setItems(List list) {
        items = new ArrayList<SoftItem>();
        for (Object o : list) {
            items.add((SoftItem) o);
        }
    }

    /** The favourites picked on the manage page. */
    public List getSelectedItems() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Writes the favourites to soft_favorites. */
    public synchronized void save() {
        context.getContentResolver().delete(GoMarketDataProvider.favoritesUri, null, null);
        for (SoftItem s : items()) {
            ContentValues values = new ContentValues();
            values.put("aid", s.getSoftId());
            values.put("name", s.getName());
            values.put("package_name", s.getPackageName());
            values.put("size", s.getSize());
            values.put("version_code", s.getVersionCode());
            context.getContentResolver().insert(GoMarketDataProvider.favoritesUri, values);
        }
    }

    // the manage page's names for the same store
    public synchronized ArrayList getFavorites() {
        return new ArrayList(items());
    }

    public synchronized void saveFavorites(Vector favorites) {
        setItems(favorites);
        save();
    }

    public synchronized void addFavorites(Vector favorites) {
        for (Object o : favorites) {
            addItem((SoftItem) o);
        }
        save();
    }

    /** The package names of the favourites. */
    public synchronized Vector getFavoriteNames() {
        Vector names = new Vector();
        for (SoftItem s : items()) {
            names.add(s.getPackageName());
        }
        return names;
    }

    public synchronized void removeFavoriteName(String packageName) {
        for (SoftItem s : new ArrayList<SoftItem>(items())) {
            if (s.getPackageName().equals(packageName)) {
                items().remove(s);
            }
        }
        save();
    }

    /** Whether the home page loads its lists without being asked (the settings screen's KALA). */
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_load", enabled).apply();
    }

    // ------------------------------------------------------------------ search words

    /** A typed search word goes first in the list of words typed before. */
    public synchronized void addKeyword(String keyword) {
        List<String> words = getKeywords();
        words.remove(keyword);
        words.add(0, keyword);
        prefs.edit().putString("keywords", android.text.TextUtils.join("\n", words)).apply();
    }

    public synchronized List<String> getKeywords() {
        List<String> words = new ArrayList<String>();
        for (String w : prefs.getString("keywords", "").split("\n")) {
            if (w.length() > 0) {
                words.add(w);
            }
        }
        return words;
    }

    /**
     * The first count hot search words of the server; while none have been fetched, a fetch
     * starts in the background and the list is empty.
     */
    public synchronized List<String> getHotWords(int count) {
        if (hotWords.isEmpty() && !hotWordsLoading) {
            hotWordsLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> words = AppListFetcher.fetchHotWords();
                    synchronized (FavoritesManager.this) {
                        hotWords.addAll(words);
                        hotWordsLoading = false;
                    }
                }
            }).start();
        }
        return new ArrayList<String>(hotWords.subList(0, Math.min(count, hotWords.size())));
    }
}
