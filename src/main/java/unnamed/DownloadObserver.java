package unnamed;

/** The older screens' download observer: created, state changed, progress, removed. */
public interface DownloadObserver {
    void onEvent(DownloadEvent event);

    void onIdsChanged(long[] appIds, int event);

    void onProgress(long appId, long downloadedBytes, long totalBytes);

    void onIdsRemoved(long[] appIds);
}
