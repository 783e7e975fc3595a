package unnamed;

import android.net.Uri;

import cn.ralrenex.market.control.GoMarketDataProvider;

/** The package-to-aid table of GoMarketDataProvider: its address, notified on each change. */
public class PackageAidTable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + GoMarketDataProvider.authority + "/package_aid");
}
