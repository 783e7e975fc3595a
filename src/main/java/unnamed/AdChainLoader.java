/*
 * Builds and drives a fallback chain of ad loaders for one placement position id. loadAds takes
 * the sorted configs from AdConfigRegistry, drops those whose source is not in AdSourceRegistry,
 * and links one AdLoader per remaining config, keeping only the head. Call loadAds before showAd,
 * and call destroy when done, which tears down the whole chain.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdChainLoader {

    private AdLoader currentLoader;
    private Activity activity;
    private AdLoadCallback listener;
    private AdPlacement placement;
    private String posId;

    public AdChainLoader(@NonNull String posId,
                         @NonNull Activity activity, @Nullable AdPlacement placement,
                         @Nullable AdLoadCallback listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.placement = placement;
        this.posId = posId;
    }

    /**
     * 开始加载广告
     */
    public void loadAds() {
        // 读取配置
        List<AdConfig> configList = AdConfigRegistry.getInstance().getConfigs(posId);
        // 构建加载链
        buildLoaderChain(configList);

        // 开始加载
        startLoading();
    }

    /**
     * 加载链的逻辑：如果某一个加载失败，则自动加载下一个，如果没有下一个就返回失败 {@link AdLoadCallback}
     */
    private void startLoading() {
        // Only the head is loaded here; each later link starts only when the one before it fails,
        // through AdLoader.loadNext.
        if (currentLoader != null) {
            currentLoader.load();
        }
    }

    /**
     * Always starts at the head, because AdLoader.show skips links that never loaded: if the first
     * config failed and the second loaded, the second is shown.
     */
    public void showAd() {
        if (currentLoader != null) {
            currentLoader.show();
        }
    }

    /**
     * 构建加载链
     */
    private void buildLoaderChain(List<AdConfig> configs) {
        // Returns without setting currentLoader, so a first loadAds with nothing usable leaves it
        // null and the listener never hears back.
        if (configs == null || configs.isEmpty()) {
            //防止空指针
            return;
        }
        // 过滤无效配置
        List<AdConfig> validConfigs = new ArrayList<>();
        List<AdSourceConfig> validSources = new ArrayList<>();
        for (AdConfig config : configs) {
            // Both lists grow together, so config i always stays paired with its own source
            // config.
            AdSourceConfig sourceConfig = AdSourceRegistry.getInstance().getSource(config.getSource());
            if (sourceConfig != null) {
                validConfigs.add(config);
                validSources.add(sourceConfig);
            }
        }
        final int size = validConfigs.size();
        if (size == 0) {
            return;
        }

        // 后面的配置作为前一个配置的 next
        AdLoader previousLoader = AdLoaderRegistry.createAdView(activity, validConfigs.get(0),
                validSources.get(0), listener, placement);
        currentLoader = previousLoader;
        for (int i = 1; i < size; i++) {
            AdLoader loader = AdLoaderRegistry.createAdView(activity, validConfigs.get(i), validSources.get(i),
                    listener, placement);
            previousLoader.setNextLoader(loader);
            previousLoader = loader;
        }
    }

    /**
     * Destroying the head cascades through every linked loader, which also stops pending failures
     * from falling through the chain.
     */
    public void destroy() {
        if (currentLoader != null) {
            currentLoader.destroy();
            currentLoader = null;
        }
        this.activity = null;
        this.placement = null;
    }
}
