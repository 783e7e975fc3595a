/*
 * Reports a URI to the server under key POST_SCHEME, along with the source, the cooperation value
 * and an initial-install flag. The URI's query parameters s1 to s5 are copied into S1 to S5. The
 * result code is returned unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeRequest extends ProtocolRequest {

    public SchemeRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
        // Needs four arguments, in this order: URI string, from, cooperation and init-install
        // flag; fewer throws ArrayIndexOutOfBoundsException.
        String uri = (String) args[0];
        root.put("URI", uri);
        root.put("from", args[1]);
        root.put("COOPERATION", args[2]);
        if (!StringUtils.isEmpty((CharSequence) uri)) {
            try {
                Uri uriObj = Uri.parse(uri);
                String s1 = uriObj.getQueryParameter("s1");
                String s2 = uriObj.getQueryParameter("s2");
                String s3 = uriObj.getQueryParameter("s3");
                String s4 = uriObj.getQueryParameter("s4");
                String s5 = uriObj.getQueryParameter("s5");
                root.put("S1", s1);
                root.put("S2", s2);
                root.put("S3", s3);
                root.put("S4", s4);
                root.put("S5", s5);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        root.put("IS_INIT_INSTALL_MARKET", args[3]);
        return root;
    }

    @Override
    protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput) throws JSONException {
        return resultCode;
    }

    @Override
    public String getProtocolKey() {
        return "POST_SCHEME";
    }
}
