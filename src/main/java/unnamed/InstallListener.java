package unnamed;

/** Told when the market starts, ends or cancels installing a download. */
public interface InstallListener {
    void onInstallStart(long downloadId);

    void onInstallEnd(long downloadId, boolean succ);

    void onInstallCancel(long downloadId);
}
