/*
 * Uploads a batch of usage data together with a description of the app and device.
 * buildRequestBody gathers the package name, app version, device identifiers, user, channel,
 * model, resolution, SDK level, CPU ABI and ROM details, stamps the current day, and attaches the
 * caller's payload from input[0]. The reply body is ignored and only the response code is passed
 * back.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：市场数据分析协议
 */
public class AnalysisProtocol extends ApiTask {
    /**
     * Each instance has its own formatter. It renders the statistics day as a four-digit year,
     * month and day joined by hyphens, in the China locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public AnalysisProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("PID", context.getPackageName()); // 包名
        jsonObject.put("VERSION_NAME", MarketApplication.getVersionName()); // 应用版本
        jsonObject.put("VERSION_CODE", MarketApplication.getVersionCode()); // 版本号

        jsonObject.put("IMEI", StorageUtil.getImei(context));
        jsonObject.put("IMSI", StorageUtil.getImsi(context));
        jsonObject.put("MAC", StorageUtil.getMacAddress(context));
        jsonObject.put("DEVICE_ID", AppPrefs.getInstance(context).getIMEI());
        jsonObject.put("USER", AppPrefs.getInstance(context).getPID()); // PID
        jsonObject.put("CHANNEL", LoginRequest.getSupplier()); // 渠道号
        jsonObject.put("MODEL", LoginRequest.getModelNo()); // 型号
        jsonObject.put("RESOLUTIONS", AppPrefs.getInstance(context).getResolution(true)); // 手机分辨率
        jsonObject.put("SDK", LoginRequest.getSdkVersion()); // sdk版本
        jsonObject.put("ABI", StorageUtil.getCpuAbi());
        jsonObject.put("ROM", StorageUtil.getRomInfo());
        // The day is taken when the body is built, so a request built just before midnight reports
        // the earlier day even if it is sent after midnight.
        jsonObject.put("DATE", dateFormat.format(new Date())); // 统计日期
        jsonObject.put("DATA", input[0]); // 数据
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "ZHIYOOANALYSIS";
    }
}
