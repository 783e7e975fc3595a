package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.PluginInfo;

/**
 * Asks whether to update a plugin whose update is not enforced. MarketPluginManager.checkUpdate
 * pauses the plugin's silent download before it opens this page; update resumes it (or starts it
 * when there is none yet), cancel leaves it paused.
 */
public class PluginDownloadDialog extends DialogActivity {

    private PluginInfo pluginInfo;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String packageName = getIntent().getStringExtra("EXTRA_PLUGIN_PKG_NAME");
        pluginInfo = MarketPluginManager.getInstance(getApplicationContext()).getPluginUpdateInfo(packageName);
        if (pluginInfo == null) {
            finish();
            return;
        }
        initResources().setTitle(R.string.find_update);
        initResources().setTextContent(pluginInfo.getUpdateDescription());
        initResources().setPositiveButtonText(R.string.update);
        initResources().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SilentDownloadManager manager = SilentDownloadManager.getInstance(getApplicationContext());
                if (!manager.resumeDownload(pluginInfo.getAid())) {
                    manager.checkAndDownload(pluginInfo, false, false);
                }
                finish();
            }
        });
    }
}
