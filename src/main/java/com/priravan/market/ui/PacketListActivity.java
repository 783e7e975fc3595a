/*
 * Shows a list view supplied by a plugin under a fixed title. onCreate gets the plugin proxy, then
 * initViews asks it on a background task to call getPacketListView in the plugin package with no
 * arguments. The returned view is added to the vertical container on the UI thread so that it
 * fills the container, and a null result leaves the container empty.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ActionBar;
import unnamed.PluginProxy;
import unnamed.TaskRunner2;
import unnamed.TitleActionBar;

public class PacketListActivity extends ActionBarActivity {

    private PluginProxy pluginLoader;
    private LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before initViews, whose background task uses it.
        pluginLoader = PluginProxy.getInstance(this);
        initViews();
    }

    @Override
    public View createContentView3() {

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }

    @Override
    public ActionBar createActionBar() {

        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setItemVisibility(-1, View.GONE);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setTitle("抢红包记录");
        return actionBar;
    }

    public void initViews() {
        TaskRunner2.execute(new Runnable() {
            @Override
            public void run() {
                final View v = (View) pluginLoader.invokeMethod(getPluginPackage(), "getPacketListView",
                        new Class[0], new Object[0]);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null from the plugin call adds nothing, so the screen shows only the
                        // title bar.
                        if (v != null) {
                            container.addView(v, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                });
            }
        });
    }

    /**
     * The plugin package the proxy calls for the list view.
     */
    public String getPluginPackage() {
        return "com.priravan.plugin.snareden";
    }
}
