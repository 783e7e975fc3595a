package unnamed;

import com.priravan.market.model.AppInfo;

/** Told that the server offers a newer version of a plug-in, and whether it must be taken. */
public interface AppListener {
    void onPluginUpdate(AppInfo appInfo, boolean forceUpdate);
}
