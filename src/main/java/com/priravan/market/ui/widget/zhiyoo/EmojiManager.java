/*
 * Keeps one shared manager that turns emoji codes into images taken from a skin resource package.
 * checkEmojiExist runs a task through CommonTaskExecutor that looks up the saved emoji theme: with
 * none it asks AppManager to recheck the theme list, with a missing skin file it either tells
 * listeners to show a download prompt or starts a silent download, and otherwise loads the
 * resources or re-announces them. Loading reads the emoji.ini asset section by section into three
 * lists, pairing each line with a drawable in order, then notifies listeners. The text methods
 * only read those lists, so they find nothing before a load completes.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.ThemeInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理器,可以创建对应的表情,表情支持皮肤
 */
public class EmojiManager {

    private Context mContext;

    // 正在准备资源中
    private boolean isChecking = false;
    // 是否已经加载表情资源
    private boolean isLoaded = false;

    /**
     * Skin package resources, cached after the first successful lookup; while AppManager fails or
     * returns null this stays null and is retried on each call.
     */
    private Resources mCurrentEmojiResources;
    /**
     * Each list holds one section's entries in emoji.ini order, so a list index equals the entry's
     * position in its section and in the matching drawable array; escape takes that index as
     * position.
     */
    private List<EmojiObject> mTusijiList;
    private List<EmojiObject> mAlatuList;
    private List<EmojiObject> mEmojiList;

    /**
     * Side length in pixels of the square bounds set on emoji drawables before they are wrapped in
     * an ImageSpan.
     */
    private int mEmojiWidth;

    // 标签
    private static final String BEGIN_EMOJI_T = "emoji_t";
    private static final String BEGIN_EMOJI_A = "emoji_a";
    private static final String BEGIN_EMOJI_E = "emoji_e";

    /**
     * Distinct codes that name the current section while parsing and pick a list in escape; in the
     * parser 0 means no header has been seen yet.
     */
    public static final int TYPE_EMOJI_T = 2449;
    public static final int TYPE_EMOJI_A = 2448;
    public static final int TYPE_EMOJI_E = 2450;

    // 表情加载监听器
    private List<OnEmojiLoadListener> mOnEmojiLoadListeners;

    private static EmojiManager mInstance;

    /**
     * Creates the single instance lazily under the class lock; only the first call's context is
     * kept, and later calls' contexts are ignored.
     */
    public static synchronized EmojiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EmojiManager(context);
        }
        return mInstance;
    }

    /**
     * Callbacks are made from inside the task passed to CommonTaskExecutor while the listener list
     * is locked.
     */
    public interface OnEmojiLoadListener {

        public void EmojiLoadFinish();

        // 表情资源包不存在，跳转到下载表情提示页面
        public void EmojiDownload();
    }

    // 表情对象
    public class EmojiObject {
        /**
         * Shared by every span built from this entry, so setBounds on it sizes them all to the
         * same square.
         */
        public Drawable drawable;
        /** 客户端显示文本 */
        public String androidText;
        /** 服务器图文混排 */
        public String serverText;
    }

    private EmojiManager(Context context) {
        this.mContext = context;
        mTusijiList = new ArrayList<EmojiManager.EmojiObject>();
        mAlatuList = new ArrayList<EmojiManager.EmojiObject>();
        mEmojiList = new ArrayList<EmojiManager.EmojiObject>();
        mOnEmojiLoadListeners = new ArrayList<EmojiManager.OnEmojiLoadListener>();
        mEmojiWidth = mContext.getResources().getDimensionPixelSize(R.dimen.emoji_input_width);
    }

    /**
     * 检查表情资源包是否存在，不存在就去下载
     */
    public void checkEmojiExist(final boolean isDownload, final boolean isblock) {

        // Set before the task is queued and cleared at the end of the task, so a call made while a
        // check is pending returns at once.
        if (isChecking) {
            return;
        }
        isChecking = true;
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // 检查数据库是否有保存表情主题信息
                ThemeInfo themeinfo = AppManager.getInstance(mContext).getEmojiThemeInfo();
                // With no saved theme, only the theme list is rechecked; nothing is loaded or
                // announced in this run.
                if (themeinfo == null) {
                    // 未保存表情主题，重新检查主题列表
                    AppManager.getInstance(mContext).checkThemeList();
                } else {
                    // 检查文件是否存在，不存在则下载
                    if (AppManager.getInstance(mContext).getSkinFile(themeinfo) == null) {
                        // 需要下载
                        if (isDownload) {
                            // 跳转到下载提示页面
                            notifyEmojiDownload();
                        } else {
                            // 后台静默下载
                            SilentDownloadManager.getInstance(mContext).checkAndDownload(themeinfo,
                                    false);

                        }
                    } else {
                        // If already loaded, the lists stay as they are and listeners are told
                        // again that loading finished.
                        if (!isLoaded) {
                            // 存在，无需下载
                            loadEmojiResources(isblock);
                        } else {
                            notifyEmojiLoadFinish();
                        }
                    }
                }
                isChecking = false;
            }
        });

    }

    /**
     * 加载表情资源
     */
    private void loadEmojiResources(boolean isblock) {
        try {
            // Clearing first makes a repeated load rebuild the lists instead of appending to them.
            mTusijiList.clear();
            mAlatuList.clear();
            mEmojiList.clear();
            // 需要时先等待2秒
            if (isblock) {
                // Blocks the thread running the check task for two seconds before the asset is
                // read.
                Thread.sleep(2000);
            }
            // 加载emoji.ini 内容
            InputStream in = mContext.getAssets().open("emoji.ini");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            Drawable[] drawables = null;
            String content = null;
            String[] temp = null;
            int type = 0;
            int position = 0;
            EmojiObject emojiObject = null;
            // Each trimmed line is blank, a // comment, a section header, or an entry of the form
            // serverText=androidText.
            while ((content = br.readLine()) != null) {
                content = content.trim();

                if (content.length() == 0 || content.startsWith("//")) {
                    // 空或注释
                    continue;
                }

                // A header switches the drawable array and type and restarts position at 0, so
                // each section's first entry takes drawable 0.
                if (content.equals(BEGIN_EMOJI_A)) {
                    drawables = getAlatuDrawables();
                    position = 0;
                    type = TYPE_EMOJI_A;
                    continue;
                } else if (content.equals(BEGIN_EMOJI_E)) {
                    drawables = getEmojiDrawables();
                    position = 0;
                    type = TYPE_EMOJI_E;
                    continue;
                } else if (content.equals(BEGIN_EMOJI_T)) {
                    drawables = getTusijiDrawables();
                    position = 0;
                    type = TYPE_EMOJI_T;
                    continue;
                }

                // 表情内容的初始化
                if (drawables == null || type == 0) {
                    // An entry before any header aborts the load; the catch below prints it,
                    // isLoaded stays false and no listener is notified.
                    throw new IllegalArgumentException("资源配置有问题:" + content);
                }

                // For a line {:9_abc:}=[smile], temp[0] {:9_abc:} becomes serverText and temp[1]
                // [smile] becomes androidText; a line with no = leaves androidText null.
                temp = content.split("=");
                emojiObject = new EmojiObject();
                // An entry past the end of the section's drawable array throws here and ends the
                // load the same way as an entry before any header.
                emojiObject.drawable = drawables[position];
                emojiObject.androidText = temp.length >= 2 ? temp[1] : null;
                emojiObject.serverText = temp[0];

                switch (type) {
                    case TYPE_EMOJI_A:
                        mAlatuList.add(emojiObject);
                        break;
                    case TYPE_EMOJI_E:
                        mEmojiList.add(emojiObject);
                        break;
                    case TYPE_EMOJI_T:
                        mTusijiList.add(emojiObject);
                        break;
                }
                position++;
            }
            // Set only after the whole file has been parsed without an exception.
            isLoaded = true;
            notifyEmojiLoadFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图字集资源
     */
    public List<EmojiObject> getTusijiList() {
        // Returns the live list, which loadEmojiResources clears and refills.
        return mTusijiList;
    }

    /**
     * 获取表情资源
     */
    public List<EmojiObject> getEmojiList() {
        return mEmojiList;
    }

    /**
     * 获取阿拉图字集资源
     */
    public List<EmojiObject> getAlatuList() {
        return mAlatuList;
    }

    /**
     * 获取emoji_a 的drawable数组
     */
    public Drawable[] getAlatuDrawables() {
        if (getEmojiResources() == null) {
            return new Drawable[0];
        }

        // The array resource named after the section header is looked up in the skin package; its
        // string items name drawables.
        int resourceId = getEmojiResources().getIdentifier(BEGIN_EMOJI_A, "array",
                "cn.ralrenex.market.skin.emoji");
        return obtainDrawabledArray(resourceId);
    }

    /**
     * 获取emoji_t 的drawable数组
     */
    public Drawable[] getTusijiDrawables() {
        if (getEmojiResources() == null) {
            return new Drawable[0];
        }
        int resourceId = getEmojiResources().getIdentifier(BEGIN_EMOJI_T, "array",
                "cn.ralrenex.market.skin.emoji");
        return obtainDrawabledArray(resourceId);
    }

    /**
     * 获取emoji_e 的drawable数组
     */
    public Drawable[] getEmojiDrawables() {
        if (getEmojiResources() == null) {
            return new Drawable[0];
        }
        int resourceId = getEmojiResources().getIdentifier(BEGIN_EMOJI_E, "array",
                "cn.ralrenex.market.skin.emoji");

        return obtainDrawabledArray(resourceId);
    }

    /**
     * 获得表情皮肤的Resources对象
     */
    public Resources getEmojiResources() {

        // Exceptions from AppManager are logged and swallowed, leaving the cache null.
        if (mCurrentEmojiResources == null) {
            try {
                mCurrentEmojiResources = AppManager.getInstance(mContext).getSkinEmojiResource();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return mCurrentEmojiResources;
    }

    /** 获取drawable数组 */
    private Drawable[] obtainDrawabledArray(int resourceId) {
        // 得到drawable名称数组
        String[] ids = getEmojiResources().getStringArray(resourceId);
        // Each string is a drawable name resolved in the skin package, so result[i] is the
        // drawable for entry i of that section.
        Drawable[] result = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int drawableId = getEmojiResources().getIdentifier(ids[i], "drawable",
                    "cn.ralrenex.market.skin.emoji");
            Drawable drawable = getEmojiResources().getDrawable(drawableId);
            result[i] = drawable;
        }
        return result;
    }

    /**
     * 把服务器图文混排文本中的表情替换成图片
     */
    public SpannableStringBuilder escapeAllEmoji(CharSequence emojiText) {
        if (emojiText == null) {
            return null;
        }
        SpannableStringBuilder textSpan = null;
        // A SpannableStringBuilder argument receives the spans itself; any other CharSequence is
        // copied first.
        if (emojiText instanceof SpannableStringBuilder) {
            textSpan = (SpannableStringBuilder) emojiText;
        } else {
            textSpan = new SpannableStringBuilder(emojiText);
        }
        // Matches {:9_, then three to six non-whitespace characters, then :}, for example
        // {:9_abc:} inside longer text.
        Pattern p = Pattern.compile("\\{\\:9_\\S{3,6}\\:\\}");
        Matcher m = p.matcher(emojiText);
        while (m.find()) {
            if (TextUtils.isEmpty(m.group())) {
                LogUtils.d("表情替换异常：" + m.group());
            } else {
                // Only the emoji list is searched; each entry whose serverText equals the match
                // puts an image span over the match's range, leaving the characters in place.
                for (int idx = 0; idx < mEmojiList.size(); idx++) {
                    if (m.group().equals(mEmojiList.get(idx).serverText)) {
                        Drawable image = mEmojiList.get(idx).drawable;
                        image.setBounds(0, 0, mEmojiWidth, mEmojiWidth);
                        textSpan.setSpan(new ImageSpan(image), m.start(),
                                m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
        }
        return textSpan;
    }

    /**
     * 把选中的表情插入到SpannableStringBuilder中<br>
     * 阿拉图和图字集插入客户端显示文本<br>
     * 表情集插入服务器文本并显示图片
     */
    public void escape(int position, int type, SpannableStringBuilder content, int startIndex,
            int endIndex) {

        // A non-empty range, such as a selection, is replaced; with equal indexes the text is
        // simply inserted at startIndex.
        if (endIndex > startIndex) {
            content.delete(startIndex, endIndex);
        }

        // 添加新的文本到文本框对象
        CharSequence insertText = null;
        // Alatu and tusiji entries insert their display text as plain characters, emoji entries
        // insert the server code, and any other type inserts nothing.
        switch (type) {
            case TYPE_EMOJI_A:
                insertText = mAlatuList.get(position).androidText;
                content.insert(startIndex, insertText);
                break;
            case TYPE_EMOJI_T:
                insertText = mTusijiList.get(position).androidText;
                content.insert(startIndex, insertText);
                break;
            case TYPE_EMOJI_E:
                insertText = mEmojiList.get(position).serverText;
                content.insert(startIndex, insertText);
                break;
        }

        // The image covers the inserted code, so the buffer keeps the server text while showing
        // the picture; inserting {:9_abc:} at 5 spans 5 to 14.
        if (type == TYPE_EMOJI_E) {
            // 创建图片,并且设置大小
            Drawable image = mEmojiList.get(position).drawable;
            image.setBounds(0, 0, mEmojiWidth, mEmojiWidth);
            content.setSpan(new ImageSpan(image), startIndex, startIndex + insertText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 根据客户端显示文本 返回服务器表情文本串
     */
    public String getServerTextByAndroidText(String androidText) {
        // 先从图字集里面找
        for (int idx = 0; idx < mTusijiList.size(); idx++) {
            // Tusiji is searched before alatu and the first exact match wins; the emoji list is
            // not searched, and null means no match.
            EmojiObject obj = mTusijiList.get(idx);
            if (obj.androidText.equals(androidText)) {
                return obj.serverText;
            }
        }
        // 如果没找到再到阿拉图集里面找
        for (int idx = 0; idx < mAlatuList.size(); idx++) {
            EmojiObject obj = mAlatuList.get(idx);
            if (obj.androidText.equals(androidText)) {
                return obj.serverText;
            }
        }
        return null;
    }

    /** 添加表情加载监听器 */
    public void addOnEmojiLoadListener(OnEmojiLoadListener listener) {
        synchronized (mOnEmojiLoadListeners) {
            // Null and duplicate listeners are ignored; the list itself is the lock, shared with
            // removal and both notify methods.
            if (listener != null && mOnEmojiLoadListeners.contains(listener) == false) {
                mOnEmojiLoadListeners.add(listener);
            }
        }
    }

    /** 删除表情加载监听器 */
    public void removeOnEmojiLoadListener(OnEmojiLoadListener listener) {
        synchronized (mOnEmojiLoadListeners) {
            mOnEmojiLoadListeners.remove(listener);
        }
    }

    private void notifyEmojiLoadFinish() {
        synchronized (mOnEmojiLoadListeners) {
            Iterator<OnEmojiLoadListener> iter = mOnEmojiLoadListeners.iterator();
            while (iter.hasNext()) {
                iter.next().EmojiLoadFinish();
            }
        }
    }

    /**
     * Called only when the saved theme's skin file is missing and the caller asked for a download
     * prompt.
     */
    private void notifyEmojiDownload() {
        synchronized (mOnEmojiLoadListeners) {
            Iterator<OnEmojiLoadListener> iter = mOnEmojiLoadListeners.iterator();
            while (iter.hasNext()) {
                iter.next().EmojiDownload();
            }
        }
    }

}
