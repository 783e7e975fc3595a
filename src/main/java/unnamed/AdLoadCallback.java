package unnamed;

/**
 * Outcome listener for a whole chain. onFailed is called only after the last loader fails.
 */
public interface AdLoadCallback {

    /**
     * 广告加载成功
     */
    void onLoaded();

    /**
     * 广告加载失败。
     * 需要提供一些信息给外部用作上报
     *
     * @param eventId   事件 id
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onFailed(String eventId, int errorCode, String message);

    /**
     * 广告关闭
     */
    void onDismissed();

    /**
     * 广告显示
     */
    void onShown();

    /**
     * 广告被点击
     */
    void onClicked();
}
