package unnamed;

/** One load of a Go list page: the session it belongs to and the page it asks for. */
public class HistoryRequest {
    private final String sessionKey;
    private final int page;

    public HistoryRequest(String sessionKey, int page) {
        this.sessionKey = sessionKey;
        this.page = page;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getPage() {
        return page;
    }
}
