/*
 * Sends a forum post or reply in the background. sendPost wraps a DraftInfo in an InnerTask, gives
 * it the image size limits from DataPrefBranch, and hands it to CommonTaskExecutor. The task
 * uploads each inline image and attachment to the configured upload URL. It then rewrites the
 * content with the returned references and the server emoji codes, and sends it through
 * SendPostProtocol or SendReplyPostProtocol. While this runs, a DeterminateSimulate thread
 * produces a smooth fake percentage, which MyOnProgressChangeListener pushes to a NotiManager
 * notification. Success and the handled failures go to the registered SendPostObserver list
 * through notifyObserver, with HTTP_OK or -1.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.model.zhiyoo.SendPostProgressInfo;
import com.priravan.market.net.ZhiyooHttpEngine;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.SendPostProtocol;
import com.priravan.market.net.protocol.zhiyoo.SendReplyPostProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooConfigProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.widget.zhiyoo.EmojiManager;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;
import com.priravan.market.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It holds the observer list shared by every send task it starts.
 */
public class DraftManger {

    /**
     * Type codes compared against DraftImageInfo and AttachmentInfo types to pick compression,
     * renaming and where each upload reference is placed in the content.
     */
    public static final int ATTACHMENT_TYPE_ILLUSTRATION = 241;
    public static final int ATTACHMENT_TYPE_IMAGE = 242;
    public static final int ATTACHMENT_TYPE_FILE = 243;
    public static final int ATTACHMENT_TYPE_APP = 244;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DraftManger sInstance;
    /**
     * The context from the first getInstance call. Later calls with a different context still get
     * this one.
     */
    private Context mContext;
    /**
     * Guarded by synchronizing on the list itself in register and unregister.
     */
    private List<SendPostObserver> mSendPostObservers;

    private DraftManger(Context context) {
        this.mContext = context;
        mSendPostObservers = new ArrayList<SendPostObserver>(20);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public synchronized static DraftManger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DraftManger(context);
        }
        return sInstance;
    }

    /**
     * Returns at once. The upload and the send run on the executor's thread, and the result
     * arrives through SendPostObserver.
     */
    public void sendPost(DraftInfo draftInfo) {
        InnerTask task = new InnerTask(draftInfo);
        task.setMax(DataPrefBranch.getInstance(mContext).getImageMaxWidth(),
                DataPrefBranch.getInstance(mContext).getImageMaxHeight());
        CommonTaskExecutor.execute(task);
    }

    /**
     * One emoji match in the content: start is inclusive and end is exclusive, following Matcher
     * offsets, and serverText replaces that span.
     */
    private class EmojiAnchor {
        int start;
        int end;
        String serverText;

    }

    /**
     * result is HttpURLConnection.HTTP_OK (200) on success or -1 on failure. type is the draft
     * type and observerForumId is the draft's display id.
     */
    public interface SendPostObserver {
        void onSendPostFinish(int result, int type, String observerForumId);
    }

    /**
     * Runs one draft end to end. It follows this order: upload every image and attachment, fill
     * image tags, swap emoji codes, append the attachment references, then send the post.
     */
    private class InnerTask implements Runnable {
        private DraftInfo draftInfo;
        private NotiManager notiManager;
        private int maxWidth;
        private int maxHeight;

        public InnerTask(DraftInfo draftInfo) {
            notiManager = NotiManager.getInstance(mContext);
            this.draftInfo = draftInfo;
            // The millisecond clock truncated to int becomes the draft id. The id is used for the
            // progress info, each image item and the notification cancelled on failure.
            draftInfo.setDraftId((int) System.currentTimeMillis());
        }

        @Override
        public void run() {
            DeterminateSimulate simulate = null;
            try {
                if (draftInfo == null) {
                    throw new IllegalArgumentException("the draftInfo can't be null");
                }

                // The notification title depends on draft type: type 1 reads as posting and every
                // other type as replying.
                SendPostProgressInfo progressInfo = new SendPostProgressInfo(draftInfo.getDraftId());
                progressInfo.setAppName(draftInfo.getType() == 1 ? "正在发帖" : "正在回帖");

                // 查找图片
                List<DraftInfo.DraftImageInfo> draftImageInfos = draftInfo.parseImageInfos();

                // 加上附件,因为附件和图片的显示要区分开来,所以一下是对本地图片和附件的处理
                List<AttachmentInfo> attachments = draftInfo.getImageAttachments();
                // Attachments get their own DraftImageInfo entries, so they go through the same
                // upload loop as inline images. They keep their attachment type, which later
                // decides where their reference goes.
                for (AttachmentInfo info : attachments) {
                    DraftInfo.DraftImageInfo temp = new DraftInfo.DraftImageInfo();
                    temp.setDraftId(draftInfo.getDraftId());
                    temp.setLocalPath(info.getFilePath());
                    temp.setName(info.getFileName());
                    temp.setType(info.getType());
                    draftImageInfos.add(temp);
                }

                // Built before the branch because both the upload path and the no-attachment path
                // need it for their DeterminateSimulate.
                OnProgressChangeListener listener = new MyOnProgressChangeListener(notiManager, progressInfo);

                // 发送图片以及附件
                if (draftImageInfos != null && draftImageInfos.size() > 0) {
                    LogUtils.e("一共有" + draftImageInfos.size() + "个附件，开始上传... ...");
                    // One progress part per upload plus one for the final post request. For
                    // example, 2 attachments give 3 parts, each ending with a notifyFinish call.
                    simulate = new DeterminateSimulate(draftImageInfos.size() + 1, listener);

                    // If the stored upload URL is empty, the config protocol is requested once and
                    // the preference is read again. If it is still empty, the send fails before
                    // any upload starts.
                    String uploadUrl = DataPrefBranch.getInstance(mContext).getUploadImageUrl();
                    if (TextUtils.isEmpty(uploadUrl)) {
                        ZhiyooConfigProtocol configProtocol = new ZhiyooConfigProtocol(mContext);
                        configProtocol.request();
                        uploadUrl = DataPrefBranch.getInstance(mContext).getUploadImageUrl();
                        if (TextUtils.isEmpty(uploadUrl)) {
                            // 这是配置协议出现了问题
                            LogUtils.e("配置协议怎么会一直失败呢？");
                            MarketApplication.getApplication().showToastSafe(R.string.sending_post_failed, Toast.LENGTH_SHORT);
                            onSendFailed(draftInfo, simulate);
                            return;
                        }
                    }

                    for (int i = 0; i < draftImageInfos.size(); i++) {
                        // 需要经过网络请求上传
                        DraftInfo.DraftImageInfo draftImageInfo = draftImageInfos.get(i);
                        String result = null;
                        File file = null;
                        // Images always count as compressible, and file attachments count too when
                        // ImageUtils judges the path to be an image. Together with illustrations,
                        // these are the items downscaled before upload.
                        boolean hadComppressed = (draftImageInfo.getType() == ATTACHMENT_TYPE_IMAGE) | false;
                        hadComppressed |= (draftImageInfo.getType() == ATTACHMENT_TYPE_FILE && ImageUtils.isImage(draftImageInfo.getLocalPath()));
                        if (draftImageInfo.getType() == ATTACHMENT_TYPE_ILLUSTRATION || hadComppressed) {
                            // 来一遍图片压缩吧，不能让原图上传哦~
                            Bitmap bitmap = null;
                            int compressError = 0;
                            try {
                                // Scaled to the maxWidth and maxHeight that sendPost read from
                                // DataPrefBranch. A null bitmap is turned into an IOException so
                                // that it takes the same fallback as other compression errors.
                                bitmap = ImageUtils.compressBitmap(draftImageInfo.getLocalPath(), maxWidth, maxHeight);
                                if (bitmap == null) {
                                    LogUtils.d("图片压缩失败了：" + draftImageInfo.getLocalPath());
                                    throw new IOException("图片压缩失败");
                                }

                                // The compressed copy is written to a new file. That file, not the
                                // original, is what gets uploaded.
                                file = ImageUtils.saveBitmap(bitmap);
                                // Debug-only comparison of the original and compressed dimensions
                                // and byte sizes.
                                if (LogUtils.isDebugable()) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("图片压缩结果对比：").append(maxWidth).append(",").append(maxHeight);
                                    int[] bound = ImageUtils.getBitmapBound(draftImageInfo.getLocalPath());
                                    sb.append("[压缩前 ").append(draftImageInfo.getLocalPath()).append(",w ").append(bound[0])
                                            .append(",h ").append(bound[1]).append(",size ").append(new File(draftImageInfo.getLocalPath()).length()).append("],");
                                    sb.append("[压缩后 ").append(file.getAbsolutePath()).append(",w ").append(bitmap.getWidth())
                                            .append(",h ").append(bitmap.getHeight()).append(",size ").append(file == null ? "null" : file.length()).append("]");
                                    LogUtils.d(sb.toString());
                                }
                            } catch (StackOverflowError e) {
                                // 压缩失败则上传原图
                                file = new File(draftImageInfo.getLocalPath());
                                e.printStackTrace();
                                compressError = 1;
                            } catch (IOException e) {
                                file = new File(draftImageInfo.getLocalPath());
                                e.printStackTrace();
                                compressError = 1;
                            } catch (IllegalAccessError e) {
                                file = new File(draftImageInfo.getLocalPath());
                                e.printStackTrace();
                                compressError = 1;
                            } finally {
                                // The bitmap is recycled on both success and failure. saveBitmap
                                // has already written it to disk, so it is no longer needed.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                            if (compressError > 0) {
                                LogUtils.e("压缩出现问题了:" + compressError);
                            }
                        } else {
                            file = new File(draftImageInfo.getLocalPath());
                        }

                        // APK uploads are renamed to the item name plus "v_" and the archive's
                        // versionName, then ".apk". If the archive cannot be parsed, the name is
                        // just the item name plus ".apk".
                        if (draftImageInfo.getType() == ATTACHMENT_TYPE_APP) {
                            // 是apk，名字要加上版本号上传上去！！！
                            PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                                    PackageManager.GET_ACTIVITIES);

                            String uploadApkName = draftImageInfo.getName();
                            if (packageInfo != null) {
                                uploadApkName = uploadApkName + "v_" + packageInfo.versionName;
                            }
                            String apkName = uploadApkName + ".apk";
                            result = ZhiyooHttpEngine.getInstance(mContext).uploadFile(uploadUrl, file, apkName, null, true);

                        } else {
                            // 否则，其它的不用重命名
                            result = ZhiyooHttpEngine.getInstance(mContext).uploadFile(uploadUrl, file, null, true);
                        }
                        LogUtils.d(draftImageInfo.getLocalPath() + "的上传结果：" + result);

                        // The server reply must be JSON carrying a MARK value. That value becomes
                        // the item's URI, used later in the content.
                        JSONObject json = null;
                        String mark = null;
                        try {
                            json = new JSONObject(result);
                            // opt returns null when MARK is absent, so toString throws
                            // NullPointerException. The second catch below handles that case.
                            mark = json.opt("MARK").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MarketApplication.getApplication().showToastSafe(R.string.sending_post_failed, Toast.LENGTH_SHORT);
                            onSendFailed(draftInfo, simulate);
                            return;
                        } catch (NullPointerException e) {
                            // 没有mark的兼容方式
                            try {
                                // Shows the server's MSG text, if any, before failing the send.
                                // Exceptions here are swallowed so that onSendFailed still runs.
                                String msg = json.optString("MSG", "");
                                if (!TextUtils.isEmpty(msg))
                                    MarketApplication.getApplication().showToastSafe(msg, Toast.LENGTH_SHORT);
                            } catch (Exception e1) {

                            }
                            onSendFailed(draftInfo, simulate);
                            return;
                        }
                        // Each successful upload advances the simulated progress by one part and
                        // restarts its time estimate.
                        simulate.notifyFinish();
                        // An empty MARK leaves the URI unset. The check in the next loop then
                        // fails the whole send.
                        if (!TextUtils.isEmpty(mark)) {
                            // 将uri设置在bitmapInfo中，等会提取出来用
                            draftImageInfo.setUri(mark);
                        }
                    }
                } else {
                    LogUtils.e("没有附件");
                    simulate = new DeterminateSimulate(1, listener);
                }

                // 将Content的图片换成魔数
                String content;
                if (draftImageInfos != null && draftImageInfos.size() > 0) {
                    // Maps each illustration's local path to the URIs uploaded for it, in upload
                    // order. A path inserted several times in the content gets one URI per
                    // occurrence.
                    Map<String, List<String>> uriMap = new HashMap<String, List<String>>(draftImageInfos.size());
                    for (DraftInfo.DraftImageInfo info : draftImageInfos) {

                        // Every uploaded item must carry a URI by now. If one does not, the
                        // exception goes out through run after onSendFailed is called.
                        if (StringUtils.isEmpty(info.getUri()))
                            throw new IllegalArgumentException("the local image " + info.getLocalPath() + " upload faild:" + info.getUri());

                        // 过滤出插图
                        if (info.getType() == ATTACHMENT_TYPE_ILLUSTRATION) {
                            List<String> list;
                            if (uriMap.get(info.getLocalPath()) == null) {
                                list = new ArrayList<String>(3);
                                uriMap.put(info.getLocalPath(), list);
                            } else {
                                list = uriMap.get(info.getLocalPath());
                            }
                            list.add(info.getUri());
                        }
                    }
                    // ImageEditText.fillImageTags swaps the local image tags in the content for
                    // the uploaded URIs from this map.
                    content = ImageEditText.fillImageTags(draftInfo.getContent(), uriMap);
                } else {
                    content = draftInfo.getContent();
                }
                // 这里处理表情，有则需要把Android端标示替换成服务器端标示
                String regex = "#\\(\\S{3,10}\\)";
                // Matches an Android-side emoji token such as "#(abc)": a hash, then 3 to 10
                // non-space characters in parentheses. Tokens with no server text are logged and
                // left unchanged.
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(content);
                final EmojiManager emojiManager = EmojiManager.getInstance(mContext);
                List<EmojiAnchor> emojAnchors = new ArrayList<EmojiAnchor>();
                // Anchors are collected first and replaced afterwards, so the matcher keeps
                // scanning the unchanged content.
                while (matcher.find()) {
                    String serverText = emojiManager.getServerTextByAndroidText(matcher.group());
                    if (!TextUtils.isEmpty(serverText)) {
                        EmojiAnchor anchor = new EmojiAnchor();
                        anchor.end = matcher.end();
                        anchor.start = matcher.start();
                        anchor.serverText = serverText;
                        emojAnchors.add(anchor);
                    } else {
                        LogUtils.d("表情替换异常：" + matcher.group() + "==>" + serverText);
                    }
                }
                if (emojAnchors.size() > 0) {
                    StringBuilder sb = new StringBuilder(content);
                    // 从后往前替换
                    for (int i = emojAnchors.size() - 1; i >= 0; i--) {
                        // Replacing from the last anchor backwards keeps earlier offsets valid
                        // when lengths differ. For "x#(aaa)y#(bbb)", replacing 8..14 first leaves
                        // 1..7 correct.
                        EmojiAnchor anchor = emojAnchors.get(i);
                        sb.replace(anchor.start, anchor.end, anchor.serverText);
                    }
                    content = sb.toString();
                }

                // 通过sendPostProtocol发送 图片的uri记得加到content后面去
                if (draftImageInfos != null && draftImageInfos.size() > 0) {
                    // Image references are appended first, then file and APK references, whatever
                    // order the items were uploaded in. Illustrations were placed inline above.
                    StringBuilder sb = new StringBuilder(content);
                    for (DraftInfo.DraftImageInfo info : draftImageInfos) {
                        if (info.getType() == ATTACHMENT_TYPE_IMAGE)
                            sb.append(info.getUri());
                    }
                    for (DraftInfo.DraftImageInfo info : draftImageInfos) {
                        if (info.getType() == ATTACHMENT_TYPE_FILE || info.getType() == ATTACHMENT_TYPE_APP)
                            sb.append(info.getUri());
                    }
                    content = sb.toString();
                }

                // 准备发送的协议
                JSONProtocol protocol;
                // Parameter order is forum id, subject id, then title for a new post or comment id
                // for a reply, then the content.
                Object[] params = new Object[4];
                // Types 1 and 3 create a post and type 2 a reply. Any other type throws, which the
                // outer catch turns into a failure report.
                if (draftInfo.getType() == 1 || draftInfo.getType() == 3) {
                    protocol = new SendPostProtocol(mContext);
                    params[0] = draftInfo.getForumId();
                    params[1] = draftInfo.getSubjectId();
                    params[2] = draftInfo.getTitle();
                } else if (draftInfo.getType() == 2) {
                    protocol = new SendReplyPostProtocol(mContext);
                    params[0] = draftInfo.getForumId();
                    params[1] = draftInfo.getSubjectId();
                    params[2] = draftInfo.getCommentId();
                } else {
                    throw new IllegalArgumentException("type = " + draftInfo.getType());
                }
                params[3] = content;
                final StringBuilder outParams = new StringBuilder();
                // Tags the request with the current navigation path from PathAnalysis.
                String path = PathAnalysis.getPath();
                protocol.setPath(path);
                // The server's message text is written into outParams. It is shown as a toast on
                // both success and failure.
                int responseCode = protocol.setInput(params).setOutput(outParams).request();
                // Any status other than 200 shows the server message if it is not blank and
                // reports failure. The throw is caught right away only to reach onSendFailed.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    try {
                        if (!StringUtils.isEmpty(outParams, true)) {
                            MarketApplication.getApplication().showToastSafe(outParams, Toast.LENGTH_SHORT);
                        }
                        throw new IllegalArgumentException("发送失败了");
                    } catch (Exception e) {
                        onSendFailed(draftInfo, simulate);
                    }
                    return;
                } else {
                    // Replies (type 2) wait 500 ms before the success toast; posts show it at
                    // once.
                    MarketApplication.getApplication().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MarketApplication.getApplication().showToastSafe(outParams, Toast.LENGTH_SHORT);
                        }
                    }, (draftInfo.getType() == 2 ? 500 : 0));
                }

                // 发送完成
                simulate.notifyFinish();

                // 通知界面
                notifyObserver(HttpURLConnection.HTTP_OK, draftInfo.getType(), draftInfo.getDisplayId());

            } catch (Throwable e) {
                // Only failures that happen after the progress simulation exists are reported
                // here. A null draft just propagates. Paths that already called onSendFailed
                // return normally, so they are not reported twice.
                if (simulate != null) {
                    onSendFailed(draftInfo, simulate);
                }
                throw e;
            }
        }

        /**
         * Must be called before the task runs. Otherwise both limits stay 0 when compressBitmap is
         * called.
         */
        private void setMax(int maxWidth, int maxHeight) {
            this.maxHeight = maxHeight;
            this.maxWidth = maxWidth;
        }
    }


    /**
     * simulate must be non-null: cancel stops the progress thread before it can post 100%. The
     * notification with the draft id is removed, and observers get -1.
     */
    private void onSendFailed(DraftInfo draftInfo, DeterminateSimulate simulate) {
        int failedStringId = draftInfo.getType() == 1 ? R.string.sending_post_failed : R.string.sending_comment_failed;
        MarketApplication.getApplication().showToastSafe(failedStringId, Toast.LENGTH_SHORT);
        // 销毁通知
        NotiManager.getInstance(mContext).cancel(draftInfo.getDraftId());
        simulate.cancel();
        // 通知观察者
        notifyObserver(-1, draftInfo.getType(), draftInfo.getDisplayId());
    }

    // 设定一个模拟的进度，未到终点的话，速度越来越慢，直至到达终点附近；到达终点的话，速度由快到满。
    private static class DeterminateSimulate extends Thread {// 模拟类
        /**
         * Progress state. The task thread advances finishedSize while this thread reads it to
         * compute the displayed percentage.
         */
        private int partSize;//指上传的文件个数+1（本帖子文字的个数，所以需要+1）
        private int finishedSize; // 上传完成一个附件
        private long startTime;
        private int finishedPercentInt;
        private float finishedPercentFloat;
        private OnProgressChangeListener listener;
        private boolean canceled = false;

        /**
         * Every part is expected to take 15 seconds. calculateIncrease spreads the remaining
         * percentage over this budget.
         */
        private static final int PART_ESTIMATE_TIME = 15 * 1000;
        /**
         * Ticks per second: the loop sleeps 1000 / 5 = 200 ms between updates.
         */
        private int FREQUENCY = 5;

        public DeterminateSimulate(int partCount, OnProgressChangeListener listener) {
            this.partSize = partCount;
            this.listener = listener;
            // The thread starts as soon as it is built, so construction also begins the
            // notification updates.
            start();
        }

        @Override
        public void run() {
            resetStartTime();
            // Runs until every part has reported notifyFinish or cancel is called. 100 is sent
            // only after a normal finish, never after a cancel.
            while (finishedSize < partSize && !canceled) {
                // Example: 3 parts, none finished and just reset. The estimate is 45000 ms left,
                // so each tick adds (100 - 0) / 45000 * 1000 / 5, about 0.44 percent.
                finishedPercentFloat += calculateIncrease();

                float minFinishedPercent = minProgress();//百分比
                // 尽量保证进度条在两个进度条之内
                if (minFinishedPercent - finishedPercentFloat > 1.0f) {
                    // Catches up by one point per tick when the display trails the real floor by
                    // more than one point. With 1 of 3 parts done the floor is 33.3, so a display
                    // at 20 climbs by 1 each tick.
                    finishedPercentFloat = finishedPercentFloat + 1.0f;
                }

                // Held at 99 so that only a finished loop can show 100.
                if (finishedPercentFloat > 99) {
                    finishedPercentFloat = 99;
                }
                // The listener fires only when the whole-number percentage rises, so the
                // notification is never updated twice for the same value.
                if ((int) finishedPercentFloat > finishedPercentInt) {
                    finishedPercentInt = (int) finishedPercentFloat;
                    onProgressChange(finishedPercentInt);
                }
                try {
                    Thread.sleep(1000 / FREQUENCY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A cancelled run ends silently, leaving removal of the notification to onSendFailed.
            if (!canceled)
                onProgressChange(100);
        }

        public void cancel() {
            canceled = true;
        }

        public void notifyFinish() {
            // Clamped so that extra calls cannot push finishedSize past partSize. Resetting the
            // clock gives the next part a fresh 15-second estimate.
            finishedSize = Math.min(finishedSize + 1, partSize);
            resetStartTime();
        }

        private void onProgressChange(int percent) {
            if (listener != null) {
                listener.onProgressChange(percent);
            }
        }

        // 按剩余部分的预估时间计算每次的进度增量
        private float calculateIncrease() {
            long now = System.currentTimeMillis();
            long useUpTime = now - startTime;
            // Remaining budget in milliseconds: the unfinished parts times 15000, minus the time
            // spent on the current part.
            long remainTime = partSize * PART_ESTIMATE_TIME - useUpTime - finishedSize * PART_ESTIMATE_TIME;
            // Divides the percentage still missing over the remaining ticks, so steps shrink as
            // the display nears 100.
            return (100 - finishedPercentFloat) / remainTime * 1000 / FREQUENCY;
        }

        private void resetStartTime() {
            startTime = System.currentTimeMillis();
        }

        /**
         * The real floor of progress. For example, 2 of 4 parts finished gives 50.
         */
        private float minProgress() {
            return finishedSize * 100.0f / partSize;
        }
    }

    /**
     * Bridges the simulation to the notification. Each percent is written into the shared
     * SendPostProgressInfo and reposted.
     */
    private class MyOnProgressChangeListener implements OnProgressChangeListener {

        private NotiManager notiManager;
        private SendPostProgressInfo progressInfo;

        public MyOnProgressChangeListener(NotiManager notiManager, SendPostProgressInfo progressInfo) {
            super();
            this.notiManager = notiManager;
            this.progressInfo = progressInfo;
        }

        @Override
        public void onProgressChange(int percent) {
            progressInfo.setCurrentSize(percent);
            notiManager.notifyPosting(progressInfo);
            // When the simulation reports 100, the posting notification is removed by its notify
            // id.
            if (percent >= 100) {
                notiManager.cancel(progressInfo.getNotifyId());
            }
        }
    }

    private interface OnProgressChangeListener {
        void onProgressChange(int percent);
    }

    public void registerSendPostObserver(SendPostObserver observer) {
        synchronized (mSendPostObservers) {
            // Null and duplicate observers are ignored, so one observer is never called twice for
            // a single send.
            if (observer != null && !mSendPostObservers.contains(observer))
                mSendPostObservers.add(observer);
        }
    }

    public void unregisterSendPostObserver(SendPostObserver observer) {
        synchronized (mSendPostObservers) {
            mSendPostObservers.remove(observer);
        }
    }

    /**
     * Called from the send task's thread, so observers run off the main thread.
     */
    private void notifyObserver(int result, int type, String observerForumId) {
        for (int i = 0; i < mSendPostObservers.size(); i++) {
            mSendPostObservers.get(i).onSendPostFinish(result, type, observerForumId);
        }
    }
}
