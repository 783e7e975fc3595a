/*
 * Lazily created singleton that holds the ad sources available by key; AdChainLoader drops any
 * config whose source key has no entry here. Two sources are always registered, and a third,
 * plugin source is added only when it can be found and initialised.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdSourceRegistry {

    private static volatile AdSourceRegistry instance;

    /**
     * Double-checked locking on a volatile field builds the registry once, even when the first
     * calls arrive concurrently.
     */
    public static AdSourceRegistry getInstance() {
        if (instance == null) {
            synchronized (AdSourceRegistry.class) {
                if (instance == null) {
                    instance = new AdSourceRegistry();
                }
            }
        }
        return instance;
    }

    private Map<String, AdSourceConfig> sources = new HashMap<>();

    private AdSourceRegistry() {
        registerSources();
    }

    private void registerSources() {
        sources.put("穿山甲", new FirstAdSourceConfig());
        // 空广告
        sources.put("empty", new EmptyAdSourceConfig());

        loadPluginSource();
    }

    private void loadPluginSource() {
        // With an empty stats name the plugin is not even attempted.
        if(TextUtils.isEmpty(SdkInfoAccessor.getStatsName())){
            return;
        }
        // Any failure to find, instantiate or initialise the plugin class is swallowed and leaves
        // that key unregistered, because initConfig runs before the put.
        try {
            Class<?> loader = Class.forName("com.cmgame.gdtfit.source.GdtSource");
            AdSourceConfig sourceConfig = (AdSourceConfig) loader.newInstance();
            sourceConfig.initConfig(SdkConfig.getContext(), CubeInfo.getInfo());
            sources.put("优量汇", sourceConfig);
        } catch (Exception e) {

        }
    }

    @Nullable
    public AdSourceConfig getSource(String sourceTag) {
        return sources.get(sourceTag);
    }
}
