/*
 * Reports a download's state under POST_DOWNLOAD_STATE at version 7. The body is built from a
 * positional params array: slots 0 to 9 are required, and slots 10 to 20 are optional and read
 * only when the array is long enough. Offline support depends on the constructor's mode and on
 * flags read from AppPrefs when the request is created. The response body is not parsed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.util.BuildOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDownloadStateRequest extends ProtocolRequest {

    private String tag;

    private int mode;

    private int flags;

    public PostDownloadStateRequest(Context context) {
        // This constructor passes mode -1, so requests built this way never report offline
        // support.
        this(context, null, -1);
    }

    public PostDownloadStateRequest(Context context, String tag, int mode) {
        super(context);
        this.tag = tag;
        this.mode = mode;
        flags = AppPrefs.getInstance(context).getKnetLevel();
    }

    @Override
    protected String getCacheSuffix() {
        // A null tag gives an empty cache suffix.
        if (tag == null) {
            return "";
        }
        return tag;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        holder.put("ID", (Long) params[0]);
        String packageName = (String) params[1];
        holder.put("PACKAGE_NAME", packageName);
        holder.put("NET_TYPE", (Integer) params[2]);
        String destIP = (String) params[3];
        holder.put("DEST_IP", destIP);
        holder.put("STATE", (Integer) params[4]);
        holder.put("ACTION_TYPE", params[5]);
        // ERROR_REASON is sent as an array of string arrays. The copy stops at the first null row,
        // so rows after it are dropped.
        String[][] values = (String[][]) params[6];
        if (values != null && values.length > 0) {
            JSONArray data = new JSONArray();
            for (String[] value : values) {
                if (value == null) {
                    break;
                }

                JSONArray item = new JSONArray();

                for (String a : value) {
                    item.put(a);
                }

                data.put(item);
            }
            holder.put("ERROR_REASON", data);
        }

        String[] value = (String[]) params[7];

        if (value != null && value.length > 0) {
            JSONArray data = new JSONArray();
            for (String v : value) {
                data.put(v);
            }

            holder.put("CON_INFO", data);
        }

        // Slots 8 and 9 are unboxed from Boolean, so passing null there throws.
        boolean isIncrease = (Boolean) params[8];

        holder.put("IS_DELTA", isIncrease ? 1 : 0);

        boolean isFullSilence = (Boolean) params[9];

        holder.put("IS_SILENT", isFullSilence ? 1 : 0);

        // Each optional slot is checked against the array length. For example, a 12-element array
        // sends DOWNLOAD_URL and TYPE but nothing later.
        if (params.length > 10) {
            holder.put("DOWNLOAD_URL", (String) params[10]);
        }

        if (params.length > 11) {
            holder.put("TYPE", params[11]);
        }

        if (params.length > 12) {
            holder.put("ACT_ID", params[12]);
        }

        if (params.length > 13) {
            holder.put("PARTNER_ID", params[13]);
        }

        if (params.length > 14) {
            String[][] head = (String[][]) params[14];
            if (head != null) {
                JSONArray data = new JSONArray();
                for (String[] value2 : head) {
                    if (value2 == null) {
                        break;
                    }

                    JSONArray item = new JSONArray();

                    for (String b : value2) {
                        item.put(b);
                    }

                    data.put(item);
                }
                holder.put("HEADER_INFO", data);
            }
        }

        if (params.length > 15) {
            holder.put("APK_MD5", params[15]);
        }

        if (params.length > 16) {
            holder.put("MATCH_MD5", params[16]);
        }

        if (params.length > 17) {
            holder.put("COOPERATION", params[17]);
        }

        if (params.length > 18) {
            holder.put("REAL_URL", params[18]);
        }

        if (params.length > 19) {
            // Slot 19 is handed to `setExtra` and never written into the body.
            setExtra(params[19]);
        }

        if (params.length > 20) {
            holder.put("TASK_SIGN", params[20]);
        }
        // FVR is added to every body regardless of the params length.
        holder.put("FVR", BuildOption.FVR);

        AppLog.log("POST_DOWNLOAD_STATE " + holder);
        return holder;
    }

    @Override
    protected boolean supportsOffline() {
        // Offline support needs mode 0 and bit 8 of the flags. For example, flags 12 (binary 1100)
        // gives 12 & 8 = 8, which is true, while flags 4 gives false.
        return mode == 0 && (flags & 8) > 0;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject holder, Object[] values) throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "POST_DOWNLOAD_STATE";
    }

    @Override
    public int getVersion() {
        return 7;
    }
}
