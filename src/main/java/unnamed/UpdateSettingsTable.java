package unnamed;

import android.net.Uri;

import cn.ralrenex.market.control.GoMarketDataProvider;

/** The update-settings table of GoMarketDataProvider: its address, notified on each change. */
public class UpdateSettingsTable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + GoMarketDataProvider.authority + "/update_settings");
}
