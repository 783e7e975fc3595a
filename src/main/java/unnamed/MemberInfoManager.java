/*
 * Fetches member info from a remote endpoint, caches the last successful response in a static
 * field, and reports vip status, first flag, level and deadline to a listener. loadMemberInfo
 * starts a request that may be retried once after 200 ms. syncMembership runs that load on a pool
 * thread and forwards the result to SdkConfig listeners. One lock guards the cache and the check
 * that a timestamp exists before any request is sent; with no valid timestamp the cache is cleared
 * and no callback fires.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.membership.bean.Benefit;
import com.cmcm.cmgame.membership.bean.MemberInfoRes;
import com.google.gson.Gson;

/** Manages loading of member center info. */
public class MemberInfoManager {
    /**
     * Guards memberInfo; it is held for every read and write so network callbacks and readers see
     * a consistent reference.
     */
    private static final Object lock = new Object();
    private static MemberInfoRes memberInfo;

    /**
     * Load member info and notify via listener when loaded.
     */
    public static void loadMemberInfo(final MembershipListener listener) {
        requestMemberInfo(listener, /*retry=*/ true);
    }

    /**
     * The retry flag allows one follow-up only: the first call passes true and the retry passes
     * false, so a second failure just logs.
     */
    static void requestMemberInfo(final MembershipListener listener, final boolean retry) {
        Log.d("member_req", "get member info");
        String url = "https://members.example/vip/base/info";
        if (TextUtils.isEmpty(url)
                || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Log.i("member_req", "error url: " + url);
            return;
        }
        synchronized (lock) {
            // A timestamp below 1 counts as no usable user. The cache is dropped, so getMemberInfo
            // returns null and hasToolBenefits returns false, and the listener is never called.
            if (SdkConfig.getTimestamp() < 1) {
                Log.i("member_req", "not viable uid served");
                memberInfo = null;
                return;
            }
        }
        String content = HttpUtil.commonParamsJson();
        HttpUtil.enqueue(url, /*headers=*/ null, HttpBody.create(HttpUtil.OCTET_STREAM_TYPE, content),
                new HttpUtil.Callback() {
                    @Override
                    public void onSuccess(String code) {
                        Gson gson = new Gson();
                        MemberInfoRes resInfo = gson.fromJson(code, MemberInfoRes.class);
                        if (resInfo.getRespCommon() == null) {
                            Log.e("member_req", "get member info failed");
                            return;
                        }
                        // Only ret 0 updates the cache and notifies the listener; any other code
                        // logs the server message and may retry.
                        int ret = resInfo.getRespCommon().getRet();
                        if (ret == 0) { // success.
                            Log.i("member_req", "get member info success");
                            synchronized (lock) {
                                // Stores the timestamp read when the response arrives as its uid,
                                // then caches it as the latest info.
                                resInfo.setUid(SdkConfig.getTimestamp());
                                memberInfo = resInfo;
                            }
                            listener.onMembershipUpdated(resInfo.isVip(),
                                    resInfo.isFirst(),
                                    resInfo.getBase().getLevel(),
                                    resInfo.getBase().getDeadline());
                        } else {
                            Log.e("member_req", "get member info failed\uff0cret: "
                                    + ret + "-" + resInfo.getRespCommon().getMsg());
                            if (retry) {
                                retryLoadMemberInfo(listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        Log.e("member_req", "get member info failed", ex);
                        if (retry) {
                            retryLoadMemberInfo(listener);
                        }
                    }
                });
    }

    private static void retryLoadMemberInfo(final MembershipListener listener) {
        Log.i("member_req", "get member info try again");
        // The second attempt is posted to the main looper with a 200 ms delay, and the request is
        // enqueued again from there.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMemberInfo(listener, /*retry=*/ false);
            }
        }, 200);
    }

    /**
     * 主动进行一次会员信息同步
     */
    public static void syncMembership() {
        // Returns without syncing unless hide-window mode is set.
        if (!SdkConfig.isHideWindow()) {
            return;
        }
        ThreadPoolManager.schedule3(new ThreadPoolManager.NamedRunnable() {
            @Override
            public void run() {
                loadMemberInfo(new MembershipUpdateCallback() {
                    @Override
                    public void onMembershipUpdated(boolean isVip, boolean isFirst, int level, long deadline) {
                        // Listeners are notified while the cache lock is held, so a concurrent
                        // getMemberInfo waits until they return.
                        synchronized (lock) {
                            SdkConfig.notifyListeners(isVip, isFirst, level, deadline);
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return "pullMembershipData";
            }
        });
    }

    public static MemberInfoRes getMemberInfo() {
        synchronized (lock) {
            return memberInfo;
        }
    }

    public static boolean hasToolBenefits() {
        synchronized (lock) {
            // A missing or empty benefit array yields false; for example, benefits with nums 0 and
            // 2 give true at the second entry.
            if (memberInfo != null
                    && memberInfo.getToolBenefits() != null
                    && memberInfo.getToolBenefits().length != 0) {
                for (Benefit benefit : memberInfo.getToolBenefits()) {
                    if (benefit.getNum() > 0) {
                        // As soon as we find any benefits present.
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
