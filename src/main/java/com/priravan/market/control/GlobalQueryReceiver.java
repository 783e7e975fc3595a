/*
 * Runs a small HTTP listener on the loopback interface so that a web page on the device can ask
 * the market app to open its screens. A background task binds the first port that works from a
 * stored list, then loops forever, serving one connection at a time. For each connection it reads
 * the request headers, takes the path from the GET line and the host from the Referer header, and
 * checks that host against a wildcard whitelist. It then dispatches on the "type" query parameter
 * to build an intent, usually carrying a custom-scheme data URI. Replies are written by
 * writeErrorResponse: a 200 status plus an optional JavaScript callback call that carries a
 * success flag and an error code.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.protocol.PostSchemeProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton: register starts the listener, and startActivityByHandle decides how
 * detail screens are shown.
 */
public class GlobalQueryReceiver {

    /**
     * Holds the context passed to the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context mContext;
    
    private static GlobalQueryReceiver sInstance;
    
    private GlobalQueryReceiver(Context context) {
        mContext = context;
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GlobalQueryReceiver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalQueryReceiver(context);
        }
        return sInstance;
    }
    
    /**
     * Each call submits a new SocketRunnable. Once bound, that runnable never returns, so it holds
     * an executor thread for the life of the process.
     */
    public void register() {
        UnimportantTaskExecutor.execute(new SocketRunnable());
    }
    
    /**
     * Owns the server socket and serves requests one after another on this single thread, so a
     * connection is fully handled before the next accept.
     */
    private final class SocketRunnable implements Runnable {

        @Override
        public void run() {
            // Ports are stored as strings and tried in list order until one binds.
            String[] spp = DataPref.getInstance(mContext).getSocketServerPort();
            ServerSocket ss = null;
            for (String p : spp) {
                int port = Integer.parseInt(p);
                try {
                    InetAddress loopbackAddress = InetAddress.getByName("127.0.0.1");
                    ss = new ServerSocket(port, 5, loopbackAddress);
                } catch (IOException e) {
                    LogUtils.e(e);
                    continue;
                } catch (Throwable e) {
                    LogUtils.e(e);
                    return;
                }
                // Reached only after a successful bind, so the first port that works is kept.
                break;
            }
            // With an empty list, or when every bind failed, the task ends and no listener exists.
            if (ss == null) {
                return;
            }
            
            while (true) {
                Socket socket = null;
                try {
                    LogUtils.e("server socket port = " + ss.getLocalPort());
                    // Blocks until a client connects.
                    socket = ss.accept();
                    
                    LogUtils.e("Accept socket: " + socket.toString());
                    
                    // 输入数据
                    InputStream inputStream = socket.getInputStream();
                    // The reader uses the platform default charset.
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    String headerLine = null;
                    String contentUrl = null;
                    String urlPath = null;
                    // Reads header lines until a blank line marks the end of the HTTP header
                    // block.
                    while(true) {
                    
                        headerLine = br.readLine();
                        if (StringUtils.isEmpty(headerLine)) {
                            break;
                        }
    
                        LogUtils.e("Get header : " + headerLine);
                    
                        // Keeps the whole request line, for example "GET /?type=details&id=12
                        // HTTP/1.1"; it is split on spaces further down.
                        if (headerLine.startsWith("GET")) {
                            urlPath = headerLine;
                        }
                        
                        if (headerLine.startsWith("Referer")) {
                            String[] temp = headerLine.split(" ");
                            if (temp.length > 1) {
                                contentUrl = temp[1];
                            }
                        }
                    }
                    
                    // 校验Referer域名是否在白名单内
                    boolean isInWhiteList = false;
                    // With no Referer, isInWhiteList stays false and the request is later refused
                    // with code 1.
                    if (!StringUtils.isEmpty(contentUrl)) {
                        try {
                            JSONArray validSpeedDownDomain = DataPref.getInstance(mContext).getValidSpeedDownDomain();
                            // When no whitelist is stored, two built-in wildcard domain patterns
                            // are used instead.
                            if (validSpeedDownDomain == null) {
                                validSpeedDownDomain = new JSONArray();
                                validSpeedDownDomain.put("*.priravan.com");
                                validSpeedDownDomain.put("*.zhiyoo.com");
                            }
                            // Stops at the first pattern that matches. If none match, the flag
                            // keeps the false result of the last pattern tried. An exception is
                            // logged and leaves the flag at its last assigned value.
                            for (int i = 0; i < validSpeedDownDomain.length(); ++i) {
                                isInWhiteList = StringUtils.matchByWildcard(Uri.parse(contentUrl).getHost(), validSpeedDownDomain.optString(i), true);
                                if (contentUrl != null && isInWhiteList) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    
                    // A request with no GET line gets no reply at all; the connection is simply
                    // closed.
                    if (StringUtils.isEmpty(urlPath)) {
                        br.close();
                        socket.close();
                        continue;
                    }
                    
                    // Index 1 of "GET /?type=details&id=12 HTTP/1.1" is "/?type=details&id=12".
                    // Uri.parse yields a relative URI whose query parameters can still be read.
                    String url = urlPath.split(" ")[1];
                    Uri uri = Uri.parse(url);
                    LogUtils.e("url " + uri);
                    
                    String id = uri.getQueryParameter("id");
                    String type = uri.getQueryParameter("type");
                    String f = uri.getQueryParameter("from");
                    String partner = uri.getQueryParameter("partner");
                    //js回调
                    String callback = uri.getQueryParameter("callback");
                    // Closing the output stream inside writeErrorResponse also closes the socket,
                    // so continue needs no separate close.
                    if (!isInWhiteList) {
                        writeErrorResponse(socket, callback, false, 1);
                        continue;
                    }
                    
                    JSONObject cooperationJson = new JSONObject();
                    StringBuilder cpPackParamBuilder = new StringBuilder();
                    String cpParmValue;
                    String cpParam;
                    // Collects s1 to s20 and stops at the first one that is missing. Example:
                    // s1=a&s2=b&s4=d gives cpParamStr "&s1=a&s2=b" and JSON
                    // {"S1":"a","S2":"b","C_FROM":"web"}; s4 is dropped because s3 is absent.
                    for (int j = 1; j <= 20; j++) {
                        cpParam = "s" + j;
                        cpParmValue = uri.getQueryParameter(cpParam);
                        if (StringUtils.isEmpty(cpParmValue)) {
                            break;
                        }
                        cpPackParamBuilder.append("&" + cpParam);
                        cpPackParamBuilder.append("=");
                        cpPackParamBuilder.append(cpParmValue);
                        cooperationJson.put(cpParam.toUpperCase(), cpParmValue);
                    }
                    String cpParamStr = "";
                    // C_FROM is added only when at least one sN value was found, so an empty
                    // object stays empty.
                    if (cooperationJson.length() > 0) {
                        cooperationJson.put("C_FROM", "web");
                    }
                    if (cpPackParamBuilder.length() > 0) {
                        cpParamStr = cpPackParamBuilder.toString();
                    }
                    
                    String actsid = uri.getQueryParameter("actsid");

                    // The "type" parameter is the dispatch key; without it the reply carries error
                    // code 2.
                    String host = type;
                    if (StringUtils.isEmpty(host)) {
                        LogUtils.w("host null return");

                        writeErrorResponse(socket, callback, false, 2);
                        continue;
                    }

                    // Stays true for every recognised type and becomes false only in the final
                    // else branch; either way the reply carries code 0.
                    boolean result = true;
                    // The scheme string built here mirrors the request (id, flag, share, partner
                    // fields, from and sN values). It does not drive the intent; it is only
                    // reported through PostSchemeProtocol once the screen is started.
                    if ("details".equals(host) 
                                && !StringUtils.isEmpty(id)) {
                        StringBuilder scheme = new StringBuilder();
                        scheme.append("anzhimarket://details");
                        
                        scheme.append("?id=");
                        scheme.append(id);

                        String flag = uri.getQueryParameter("flag");
                        if (!StringUtils.isEmpty(flag)) {
                            scheme.append("&flag=").append(flag);
                        }
                        
                        String share = uri.getQueryParameter("share");
                        if (!StringUtils.isEmpty(share)) {
                            scheme.append("&share=").append(share);
                        }
                        
                        Context context = mContext;
                        Intent intent = new Intent(context, AppDetailsActivity.class);
                        AppInfo appInfo = new AppInfo();
                        long aid = 0;
                        // The pattern "[0-9]*" accepts all-digit strings. An all-digit id such as
                        // "12" becomes an app id with data type 3; anything else, such as
                        // "com.x.y", is treated as a package name with data type 2.
                        Pattern pattern = Pattern.compile("[0-9]*");
                        if (pattern.matcher(id).matches()) {
                            aid = Long.parseLong(id);
                            appInfo.setAid(aid);
                            intent.putExtra("EXTRA_DATA_TYPE", 3);
                        } else {
                            String packageName = id;
                            appInfo.setPackageName(packageName);
                            // With a partner, appname, vn, icon and downurl are all required and a
                            // missing one returns error code 3. vc is optional.
                            if (!StringUtils.isEmpty(partner)) {
                                scheme.append("&partner=").append(partner);
                                String appName = uri.getQueryParameter("appname");
                                String vc = uri.getQueryParameter("vc");
                                String vn = uri.getQueryParameter("vn");
                                String icon = uri.getQueryParameter("icon");
                                String downurl = uri.getQueryParameter("downurl");
                                if (appName == null || vn == null || icon == null || downurl == null) {
                                    writeErrorResponse(socket, callback, false, 3);
                                    continue;
                                }
                                scheme.append("&appname=").append(appName);
                                scheme.append("&vc=").append(vc);
                                scheme.append("&vn=").append(vn);
                                scheme.append("&icon=").append(icon);
                                scheme.append("&downurl=").append(downurl);
                                
                                appInfo.setPartnerId(1);
                                appInfo.setAppName(appName);
                                // The version code is set only when vc is all digits, so parseInt
                                // never sees letters.
                                if (vc != null && pattern.matcher(vc).matches()) {
                                    appInfo.setAppVersionCode(Integer.parseInt(vc));
                                }
                                appInfo.setAppVersionName(vn);
                                appInfo.setIconUrl(icon);
                                appInfo.setIntegrateUrl(downurl);
                            }
                            intent.putExtra("EXTRA_DATA_TYPE", 2);
                        }
                        
                        // flag and share become int extras only when they are numeric; they were
                        // already copied into the scheme string as they are.
                        if (flag != null && pattern.matcher(flag).matches()) {
                            intent.putExtra("EXTRA_AUTODOWN", Integer.parseInt(flag));
                        }
                        if (share != null && pattern.matcher(share).matches()) {
                            intent.putExtra("EXTRA_OPEN_SHARE_DIALOG", Integer.parseInt(share));
                        }
                        
                        // Only from values 1, 2 and 3 record a path-analysis entry and are
                        // appended to the scheme; any other value is left out.
                        if ("1".equals(f)) {
                            PathAnalysis.append(131078L);
                            scheme.append("&from=").append(f);
                        } else if ("2".equals(f)){
                            PathAnalysis.append(131079L);
                            scheme.append("&from=").append(f);
                        } else if("3".equals(f)){
                            PathAnalysis.append(131080L);
                            scheme.append("&from=").append(f);
                        }
                        
                        scheme.append(cpParamStr);
                        String cpDetails = null;
                        // Stays null when no sN parameters were present, so the detail screen
                        // receives a null cooperation extra.
                        if (cooperationJson.length() > 0) {
                            cpDetails = cooperationJson.toString();
                        }

                        intent.putExtra("EXTRA_DATA", appInfo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_ANZHI_COOPERATION", cpDetails);
                        // Routed through startActivityByHandle so that MainActivity can host the
                        // screen when it is alive.
                        startActivityByHandle(intent);
                        
                        // cpDetails is assigned twice and cannot be captured by the anonymous
                        // class directly, so final copies are taken.
                        final String from = f;
                        final String cpDetailsTmp = cpDetails;
                        UnimportantTaskExecutor.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                // The report is sent from the executor so that the network request
                                // never blocks the listener thread.
                                PostSchemeProtocol requester = new PostSchemeProtocol(mContext);
                                requester.setPath("");
                                requester.setInput(scheme.toString(), from, cpDetailsTmp, 0).request();
                            }
                        });
                            
                    } else if ("task".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        // The task branch requires pkg; without it the reply carries error code 3.
                        String pkg = uri.getQueryParameter("pkg");
                        if (StringUtils.isEmpty(pkg)) {
                            writeErrorResponse(socket, callback, false, 3);
                            continue;
                        }
                        
                        Intent intent = new Intent();
                        // Example: id 5, pkg com.x and cpParamStr "&s1=a" give the custom-scheme
                        // URI task?id=5&pkg=com.x&s1=a. Values are inserted exactly as they were
                        // received.
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s&pkg=%s%s", host, id, pkg, cpParamStr)));
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a non-activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("1".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 1);
                        } else if ("2".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 2);
                        } else if("3".equals(f)){
                            intent.putExtra("EXTRA_FROM", 3);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        // EXTRA_CLEAR_TOP is true when no market activity is currently in the
                        // foreground.
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        // An implicit intent: whichever activity handles the custom scheme
                        // receives the URI.
                        mContext.startActivity(intent);
                        
                    } else if ("action".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s%s", host, id, cpParamStr)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("4".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 4);
                        } else if ("7".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 7);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("webpage".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s%s", host, id, cpParamStr)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("5".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 5);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("inviteInstall".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        // A non-empty pid is saved to preferences before the screen opens. The
                        // flag value goes into the URI as it is.
                        String flag = uri.getQueryParameter("flag");
                        String pid = uri.getQueryParameter("pid");
                        if(!StringUtils.isEmpty(pid)) {
                            DataPref.getInstance(mContext).setInviteInstallPid(pid);
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s&flag=%s%s", host, id, flag, cpParamStr)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("6".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 6);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("launchact".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        Intent intent = new Intent();
                        // actsid was read from the query earlier, before the type was known.
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s&actsid=%s%s", host, id, actsid, cpParamStr)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("4".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 4);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("launch".equals(host)
                            && !StringUtils.isEmpty(id)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s%s", host, id, cpParamStr)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("update".equals(host)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s", host)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("ivwdetails".equals(host)) {
                        // autopkg defaults to an empty string. id is not checked in this branch.
                        String packageName = uri.getQueryParameter("autopkg");
                        if (packageName == null) {
                            packageName = "";
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?id=%s&autopkg=%s", host, id,
                                packageName)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else if ("postdetails".equals(host)) {
                        // Opens the post screen directly, passing the posturl parameter inside a
                        // CommonInfo extra.
                        String postUrl = uri.getQueryParameter("posturl");
                        CommonInfo commonInfo = new CommonInfo();
                        commonInfo.setPostUrl(postUrl);
                        Context context = mContext;
                        Intent intent = new Intent(context, PostDetailsActivity.class);
                        intent.putExtra("POST_INFO", commonInfo);
                        startActivityByHandle(intent);
                    } else if ("webpageurl".equals(host)) {
                        Intent intent = new Intent();
                        // getQueryParameter already decodes the value, and Uri.decode is applied
                        // to that result before it is placed in the url parameter.
                        intent.setData(Uri.parse(String.format("anzhimarket://%s?url=%s", host,
                                Uri.decode(uri.getQueryParameter("url")))));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ("5".equals(f)) {
                            intent.putExtra("EXTRA_FROM", 5);
                        }
                        intent.putExtra("EXTRA_COOPERATION_FROM", "web");
                        intent.putExtra("EXTRA_CLEAR_TOP", MarketBaseActivity.getForegroundActivity() == null);
                        mContext.startActivity(intent);
                    } else {
                        result = false;
                    }
                    
                    // Every branch that reaches this line reports code 0; result tells the caller
                    // whether the type was recognised.
                    writeErrorResponse(socket, callback, result, 0);
                    
                    br.close();
                    socket.close();
                    
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
            
        }

        /**
         * Used for successes and failures alike. It sends a 200 status and "Connection: close"
         * with no content headers, then an optional script body. Error codes are 1 for a Referer
         * outside the whitelist, 2 for a missing type, 3 for missing required parameters, and 0
         * otherwise.
         */
        private void writeErrorResponse(Socket socket, String callback, boolean runState, int errorCode) {
            try {
                OutputStream responseTo = socket.getOutputStream();
                String response = "HTTP/1.1 200 OK\r\n" +
                        "Connection: close\r\n\r\n";
                responseTo.write(response.getBytes());
               
                //js回调参数:
                //item 'anzhi'
                //item 6694 固定id
                //item android系统api版本
                //item 执行是否成功 runState 1 true,0 false
                //item 错误代码 errorCode
                if (!StringUtils.isEmpty(callback)) {
                    // Example: callback "cb" on API level 28 with runState false and errorCode 3
                    // ends with the arguments 28,0,3. The first two arguments are fixed.
                    callback = callback+"('anzhi',6694,"+ Build.VERSION.SDK_INT + "," + (runState?1:0) + "," + errorCode+ ");";
                    responseTo.write(callback.getBytes());
                }

                responseTo.flush();
                // Closing the socket's output stream also closes the socket itself.
                responseTo.close();
                LogUtils.d("invoke js callback: " + callback + ", runState: " + runState + ", errorCode: " + errorCode);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * When MainActivity is missing or finishing, the target is started on its own with
     * EXTRA_BACK2PARENT set. Otherwise it is wrapped as EXTRA_CHILD_INTENT inside a MainActivity
     * intent for tab 0 and page 0 with clear-top, and handed to MainActivity.handleOuterIntent.
     */
    private void startActivityByHandle(Intent intent) {
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            intent.putExtra("EXTRA_BACK2PARENT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("TAB_INDEX", 0);
            mainIntent.putExtra("PAGE_INDEX", 0);
            mainIntent.putExtra("EXTRA_CHILD_INTENT", intent);
            mainIntent.putExtra("EXTRA_CLEAR_TOP", true);
            Intent handleIntent = new Intent();
            handleIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.handleOuterIntent(mContext, handleIntent);
        }
    }

}
