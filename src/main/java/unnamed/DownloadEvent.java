/*
 * Wraps the DownloadInfo of a new download. getAppId reads its aid on each call.
 */
package unnamed;

import com.priravan.market.model.DownloadInfo;

/** A download the market just created. */
public class DownloadEvent {

    private final DownloadInfo info;

    public DownloadEvent(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public long getAppId() {
        return info.getAid();
    }
}
