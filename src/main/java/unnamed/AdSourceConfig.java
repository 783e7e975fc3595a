package unnamed;

import android.content.Context;

/**
 * One ad source of the loading chain, registered under its source key in AdSourceRegistry. It
 * names the factory that builds a loader for each of its configs.
 */
public abstract class AdSourceConfig {

    /**
     * Set-up with the app context and the startup configuration. Only sources loaded by name get
     * it; the built-in ones need none.
     */
    public void initConfig(Context context, StartupConfig appInfo) {
    }

    /**
     * The factory building this source's loaders; it answers null for ad types the source lacks.
     */
    public abstract AdLoaderFactory getLoaderFactory();
}
