package unnamed;

import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.model.BaseInfo;

/**
 * Other name of {@link AdsAnalyze}, which has a private constructor: this class holds the one
 * AdsAnalyze and passes the show and click reports on to it.
 */
public class AdStatistics {

    private static AdStatistics sInstance;

    private final AdsAnalyze mAnalyze;

    private AdStatistics() {
        mAnalyze = AdsAnalyze.getInstance();
    }

    public static synchronized AdStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new AdStatistics();
        }
        return sInstance;
    }

    public void recordShow(BaseInfo info) {
        mAnalyze.displayed(info);
    }

    public void recordClick(BaseInfo info) {
        mAnalyze.clicked(info);
    }

    public void reportClicked(BaseInfo info) {
        mAnalyze.clicked(info);
    }
}
