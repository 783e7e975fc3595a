/*
 * Process-wide singleton, created lazily through SingletonHolder, that maps placement position ids
 * to the provider that builds their ad configs.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigRegistry {

    private static final SingletonHolder<AdConfigRegistry> instanceHolder = new SingletonHolder<AdConfigRegistry>() {
        @Override
        protected AdConfigRegistry newInstance() {
            return new AdConfigRegistry();
        }
    };

    public static AdConfigRegistry getInstance() {
        return AdConfigRegistry.instanceHolder.get();
    }

    private Map<String, AdConfigProvider> providers = new HashMap<>();

    private AdConfigRegistry() {
        // 注册默认配置提供器
        providers.put("游戏加载模板插屏", new DefaultAdConfigProvider());
    }

    /**
     * Returns null for an id without a provider, and AdChainLoader then builds no chain. Each call
     * asks the provider afresh, so a randomized ordering can differ from one load to the next.
     */
    public List<AdConfig> getConfigs(String posId) {
        AdConfigProvider provider = providers.get(posId);
        if (provider == null) {
            return null;
        } else {
            return provider.getConfigs();
        }
    }

}
