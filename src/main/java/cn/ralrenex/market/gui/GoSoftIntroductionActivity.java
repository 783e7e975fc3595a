/*
 * Builds a soft's page in code from the SoftItem parcel in its intent, with one click handler for
 * both buttons, and keeps a static, process-wide list of favourites listeners. A favourite tap
 * changes FavoritesManager first, then tells a snapshot of the listeners, then saves and relabels
 * the button, so each listener already sees the manager changed when it is told.
 */
package cn.ralrenex.market.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.R;
import unnamed.AppInstallChecker;
import unnamed.FavoritesListener;
import unnamed.FavoritesManager;
import unnamed.SoftItem;

/**
 * A soft's page of the older Go screens: its name, version and size, a button that downloads it
 * and one that adds it to or removes it from the favourites, which the registered pages (the
 * manage page) are told of.
 */
public class GoSoftIntroductionActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_SOFT = "EXTRA_SOFT";
    /**
     * Static, so the list outlives any one page; a registered listener stays in it until it
     * unregisters or release() clears the list.
     */
    private static final List<FavoritesListener> LISTENERS = new ArrayList<FavoritesListener>();
    private SoftItem soft;
    private Button favoriteButton;

    /** Opens the soft's page; from and source name the page it was opened from for the click log. */
    public static void open(SoftItem item, Context context, int from, int source, boolean fromNotification) {
        Intent intent = new Intent(context, GoSoftIntroductionActivity.class);
        intent.putExtra(EXTRA_SOFT, item);
        intent.putExtra("EXTRA_FROM", from);
        intent.putExtra("EXTRA_SOURCE", source);
        context.startActivity(intent);
    }

    public static void register(FavoritesListener listener) {
        synchronized (LISTENERS) {
            // A listener registered twice is kept once, so it is told of each change only once.
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    public static void unregister(FavoritesListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /** No page is told any more. */
    public static void release() {
        synchronized (LISTENERS) {
            LISTENERS.clear();
        }
    }

    /**
     * Copies under the lock so the callbacks run without holding it; a listener may unregister
     * itself while being told without disturbing the loop over the copy.
     */
    private static List<FavoritesListener> listeners() {
        synchronized (LISTENERS) {
            return new ArrayList<FavoritesListener>(LISTENERS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // open() sets EXTRA_SOFT; a page started without it has a null soft and cannot build its
        // views.
        soft = getIntent().getParcelableExtra(EXTRA_SOFT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(soft.getName() + "  " + soft.getVersionCode());
        root.addView(name);
        TextView size = new TextView(this);
        size.setText(Formatter.formatFileSize(this, soft.getSize()));
        root.addView(size);
        Button download = new Button(this);
        download.setId(R.id.download_button);
        download.setText(R.string.download);
        download.setOnClickListener(this);
        root.addView(download);
        favoriteButton = new Button(this);
        favoriteButton.setOnClickListener(this);
        root.addView(favoriteButton);
        // Labelled before setContentView from FavoritesManager, so the button shows the stored
        // state each time the page opens.
        updateFavoriteButton();
        setContentView(root);
    }

    private void updateFavoriteButton() {
        // The cancel label shows when the soft is already a favourite, since a tap will then
        // remove it.
        favoriteButton.setText(FavoritesManager.getInstance(this).contains(soft) ? R.string.cancel : R.string.action_favorite);
    }

    @Override
    public void onClick(View v) {
        // Only the download button carries an id; any other click is taken as the favourite
        // button.
        if (v.getId() == R.id.download_button) {
            AppInstallChecker.getInstance(this).addDownload(soft);
            return;
        }
        FavoritesManager favorites = FavoritesManager.getInstance(this);
        // The current state picks the direction: a soft already in the favourites gets removeItem
        // and onFavoriteRemoved, and its button then reads action_favorite.
        if (favorites.contains(soft)) {
            favorites.removeItem(soft);
            for (FavoritesListener l : listeners()) {
                l.onFavoriteRemoved(soft);
            }
        } else {
            favorites.addItem(soft);
            for (FavoritesListener l : listeners()) {
                l.onFavoriteAdded(soft);
            }
        }
        // Saved only after the listeners are told, then the label is read back from the manager.
        favorites.save();
        updateFavoriteButton();
    }
}
