package cn.ralrenex.market.gui;

import android.content.Context;

import com.priravan.market.net.protocol.JSONProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One market request of the older Go pages: the request key and its fields go out, the answer's
 * object comes back as the first output (setOutput with a one-element array).
 */
class GoListProtocol extends JSONProtocol {
    private final String key;
    private final JSONObject fields;

    GoListProtocol(Context context, String key, JSONObject fields) {
        super(context);
        this.key = key;
        this.fields = fields;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] params) throws JSONException {
        for (Iterator<String> it = fields.keys(); it.hasNext();) {
            String name = it.next();
            input.put(name, fields.get(name));
        }
        return input;
    }

    @Override
    protected int onParseResponse(int result, JSONObject response, Object[] output) throws JSONException {
        output[0] = response;
        return result;
    }

    /** A field of the answer that is an array, whether sent as one or as its text. */
    static JSONArray array(JSONObject response, String field) throws JSONException {
        Object value = response.opt(field);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return value == null || "".equals(value) ? new JSONArray() : new JSONArray(value.toString());
    }
}
