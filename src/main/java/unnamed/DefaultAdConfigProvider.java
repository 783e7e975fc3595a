/*
 * Builds the two-entry fallback chain for the game-loading template interstitial and orders it by
 * priority on every call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAdConfigProvider implements AdConfigProvider {

    @Override
    public List<AdConfig> getConfigs() {
        List<AdConfig> configs = new ArrayList<>();
        int tt_random = SdkInfoAccessor.getRetryCount();
        // The first config's priority is the retry count; the second gets RandomUtil.randomInt of
        // getMaxCount() plus that count.
        int xiaoyu_random = RandomUtil.randomInt(SdkInfoAccessor.getMaxCount() + tt_random);
        AdConfig ttAdConfig = new AdConfig()
                .setSource("优量汇")
                .setAdType("模板插屏")
                .setPosId(SdkInfoAccessor.getStatsTag())
                .setTag("游戏加载模板插屏")
                .setWeight(11)
                .setPriority(tt_random);

        AdConfig ssq = new AdConfig()
                .setSource("穿山甲")
                .setAdType("模板插屏")
                .setPosId(SdkInfoAccessor.getSessionId())
                .setWeight(11)
                .setTag("游戏加载模板插屏")
                .setPriority(xiaoyu_random);
        configs.add(ttAdConfig);
        configs.add(ssq);
        // Sorts higher priority first; on a tie the stable sort keeps the plugin-source config
        // ahead.
        Collections.sort(configs);
        return configs;
    }

}
