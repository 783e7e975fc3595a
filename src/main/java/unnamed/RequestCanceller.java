package unnamed;

import org.apache.http.client.methods.HttpRequestBase;

/** Told the request in flight when the user cancels it: it is aborted. */
public interface RequestCanceller {
    void cancel(HttpRequestBase request);
}
