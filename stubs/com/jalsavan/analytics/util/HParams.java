// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.util;

import org.json.JSONObject;

/** Event parameters as a JSON object. */
public class HParams {
    private final JSONObject params = new JSONObject();

    public JSONObject getParams() {
        return params;
    }
}
