package com.priravan.market.net.protocol.uc;

import com.priravan.market.util.BuildOption;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Addresses of the older user-center interface used by UcenterHttpEngineOld. REQUEST_URL and
 * REQUEST_WAP_URL are replaced at run time when the engines switch to a backup domain.
 */
public class UcenterJsonProtocolOld {

    public interface OperationCallback {
        boolean prepareHttpRequest(HttpRequestBase request);
    }

    public static String REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc.svc.example/";
    public static String REQUEST_WAP_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc-wap.svc.example/";
    public static final String BAK_REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc-bak.svc.example/";
    public static final String BAK_REQUEST_WAP_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc-wap-bak.svc.example/";
}
