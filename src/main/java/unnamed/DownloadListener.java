package unnamed;

import com.priravan.market.model.DownloadInfo;

/** Told of the market's downloads: created, state changed, progress, deleted. */
public interface DownloadListener {
    void onDownloadCreated(DownloadInfo downloadInfo);

    void onDownloadStateChanged(long[] downloadIds, int newState);

    void onDownloadProgressed(long id, long totalBytes, long currentBytes);

    void onDownloadDeleted(long[] downloadIds);
}
