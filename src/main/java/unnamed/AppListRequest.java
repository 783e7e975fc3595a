package unnamed;

import android.content.Context;

import java.util.List;

/**
 * AreaListActivity's list request: the related-content list of one app (SOFT_ARNF_LIST, as
 * {@link AreaListProtocol}) for its soft id, package name and "more" type. The callback and the
 * session token the screen sets go with the request when it is sent.
 */
public class AppListRequest extends AreaListProtocol {

    public ProtocolCallback callback;
    public String sessionToken;

    public AppListRequest(Context context) {
        super(context);
    }

    public AppListRequest query(Long softId, String packageName, Integer moreType) {
        setInput(softId, packageName, moreType);
        return this;
    }

    public AppListRequest setResultList(List list) {
        setOutput(list);
        return this;
    }

    /** Sends the request; useCache false asks the server whatever is cached. */
    public int send(boolean useCache) {
        setCallback(callback);
        setRequestedSessionId(sessionToken);
        return request(useCache);
    }
}
