/*
 * Lists skins with a fixed default entry at the top. createLoadingView starts a SkinLoader thread
 * with the referrer and returns the loading view, and loadSkins fills the skins list.
 * createListView, reached through getListView, builds a BottomBar list around a SkinListAdapter.
 * onStart refreshes that adapter, and onDestroy clears the running flag and releases it.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import unnamed.BaseSearchActivity;
import unnamed.BottomBar;
import unnamed.ClickLogger;
import unnamed.DialogHelper;
import unnamed.Logger;
import unnamed.SkinHandler;
import unnamed.SkinItem;
import unnamed.SkinListAdapter;
import unnamed.SkinLoader;

public class GoSkinListActivity extends BaseSearchActivity {
    /**
     * A single shared instance; each load renames it from a string resource, sets this package
     * name on it and inserts it at position 0.
     */
    private static final SkinItem defaultSkin = new SkinItem("1", null, null, "", "", 1, 0, "");
    private List skins;
    private SkinListAdapter skinAdapter;
    public Handler handler;

    public GoSkinListActivity() {
        handler = new SkinHandler(this);
    }

    public static void startLoadSkins(GoSkinListActivity activity, String s) {
        activity.loadSkins(s);
    }

    // Waits up to about 20 seconds for the skin data, then falls back to the data source
    // and puts the default skin first.
    private void loadSkins(String s) {
        int i = 0;
        // The wait also stops as soon as the activity is finishing.
        while (!appData.isSkinDataReady() && !isFinishing()) {
            i++;
            try {
                Logger.info("waiting for init skin data!");
                // Passes 1 to 100 each sleep 200 ms, so 100 × 200 ms = 20 s, and the 101st pass
                // logs and breaks. An interrupted sleep still counts, because i is increased
                // before the sleep.
                if (i <= 100) {
                    Thread.sleep(200L);
                    continue;
                }
                Logger.info("waiting reached 20 seconds,cancel!");
            } catch (InterruptedException interruptedexception) {
                continue;
            }
            break;
        }
        skins = appData.getSkins();
        // An empty list from the app data triggers a fetch from the data source with the given
        // string.
        if (skins.size() == 0) {
            skins = dataSource.getSkinList(s);
        }
        // A null fetch result becomes an empty Vector plus error dialog 3, so the insert below
        // still has a list to add to.
        if (skins == null) {
            skins = new Vector();
            showErrorDialog(3);
        }
        defaultSkin.setName(getText(2131296470).toString());
        defaultSkin.setPackageName(getPackageName());
        // The default skin is inserted even when the list is empty, so the adapter always has at
        // least one entry.
        skins.add(0, defaultSkin);
    }

    private View createListView() {
        LinearLayout linearlayout = new LinearLayout(this);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        BottomBar bottombar = new BottomBar(this);
        skinAdapter = new SkinListAdapter(this, skins, bottombar);
        skinAdapter.init();
        bottombar.setAdapter(skinAdapter);
        linearlayout.addView(bottombar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        DialogHelper.attachFooter(this, linearlayout, skinAdapter.getCount());
        return linearlayout;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public int getPageId() {
        return 0xa00000;
    }

    @Override
    protected View createEmptyView() {
        View view = inflater.inflate(2130903092, null);
        TextView textview = (TextView) view.findViewById(2131493098);
        textview.setText(2131296469);
        return view;
    }

    @Override
    protected View createLoadingView() {
        String s = ClickLogger.getReferrer();
        (new Thread(new SkinLoader(this, s))).start();
        return getLoadingView();
    }

    public View getListView() {
        return createListView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the inherited running flag.
        if (running) {
            running = false;
        }
        if (skinAdapter != null) {
            // The adapter is released only if the list was built.
            skinAdapter.release();
        }
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent) {
        // The search key opens the main activity on tab 3 instead of handling
        // the key here.
        if (i == KeyEvent.KEYCODE_SEARCH) {
            Logger.debug("switch to search page!");
            Intent intent = (new Intent(this, cn.ralrenex.market.gui.GoMainActivity.class)).putExtra("EXTRA_TAB", 3);
            GoMainActivity.launch(this, intent);
            // Returning false after the launch leaves the key event unconsumed.
            return false;
        } else {
            return super.onKeyUp(i, keyevent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (skinAdapter != null) {
            // Redraws the rows each time the page starts again.
            skinAdapter.notifyDataSetChanged();
        }
    }

}
