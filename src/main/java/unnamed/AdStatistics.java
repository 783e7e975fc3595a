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

    public void reportDisplayed(BaseInfo info) {
        mAnalyze.displayed(info);
    }

    /**
     * Reports an entry of the renamed base: its three strings are the send-back strings, hidden
     * is the displayed state and type the location (see BaseInfo.adsInfoCopy(unnamed.BaseInfo)).
     */
    public void reportDisplayed(unnamed.BaseInfo info) {
        if (info == null || !info.isValid()) {
            return;
        }
        BaseInfo report = new BaseInfo();
        info.copyTo(report);
        report.setLocation(info.getType());
        mAnalyze.displayed(report);
    }

    public void reportClicked(BaseInfo info) {
        mAnalyze.clicked(info);
    }

    /** Reports a click on an entry of the renamed base, copied as in reportDisplayed. */
    public void reportClicked(unnamed.BaseInfo info) {
        if (info == null || !info.isValid()) {
            return;
        }
        BaseInfo report = new BaseInfo();
        info.copyTo(report);
        report.setLocation(info.getType());
        mAnalyze.clicked(report);
    }
}
