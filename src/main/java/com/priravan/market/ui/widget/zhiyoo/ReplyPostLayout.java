/*
 * Bottom reply bar of a post details screen: it switches between a collapsed bar (original_part)
 * and an input area (input_part) with an emoji panel and a row of picked pictures, then turns the
 * typed text and pictures into a DraftInfo that DraftManger sends. The host must be a
 * PostDetailsActivity, must call initDataFromIdInfo before the input area is shown, and must
 * forward onActivityResult, back handling and onActivityDestroy here. Selected pictures live in
 * the static picArr, which the adapter, the gallery intent and the draft all read. picArr is
 * cleared on construction, after a send and on destroy.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.DraftManger;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.zhiyoo.RecyclerViewAdapter;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.zhiyoo.CustomGalleryActivity;
import com.priravan.market.ui.zhiyoo.EmojiDownloadDialog;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostImagePreviewActivity;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;
import com.priravan.market.util.ClutterUtils;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复帖子内容view布局
 */

public class ReplyPostLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, RecyclerViewAdapter.ChangBubbleListener, EmojiManager.OnEmojiLoadListener {

    /**
     * Text limits are checked after trim and are inclusive, and pictures bypass them: with no
     * pictures "abcd" (4 chars) is refused, but with one picture it is sent.
     */
    private static final int MIN_CONTENT_LENGTH = 5;//发送帖子最小长度
    /**
     * Request code for the gallery started in startActivity2CustomGalleryActivity;
     * onActivityResult handles only this code.
     */
    public static final int REQUEST_CHOOSE_PIC = 1;//选择图片
    private static final int REQUEST_CODE_ATTACHMENT = 9;//浏览图片回复
    private static final int MAX_CONTENT_LENGTH = 1000;//发送帖子最大长度

    private int addflag = 0;//是否添加图片的
    /**
     * Set to 1 by ReplySomeoneAfterLogin; while 1, clickToReply attaches commentid and username to
     * the draft, and resetReplyTargetInputEditText returns it to 0.
     */
    private int replyflag = 0;//0:回复帖子,1:回复人
    /**
     * Static, so every instance in the process shares one list; the draft and the gallery intent
     * are given this same list reference.
     */
    public static List<AttachmentInfo> picArr = new ArrayList<>();
    private RecyclerViewAdapter picAdapter;//添加图片的adapter
    private RecyclerView pic_view;//添加图片区域view
    private LinearLayoutManager pic_view_LayoutManager;
    public LinearLayout input_part, original_part;//输入框和原始部分
    private ImageView click_to_biaoqing, add_bubble;
    private InputMethodManager imm;//键盘弹出
    public EditText reply_input;//回复主题贴的输入框
    private String postTitle;//帖子title
    private String action;//接口数据
    private String username;//被回复人
    private int draftId;//草稿箱id
    private long fid, tid, commentid;
    private boolean isShowEmoji = false; // 是否显示Emoji
    private CommonInfo mPostInfo;
    private PostDetailsActivity pActivity;
    private MarketBaseActivity mActivity;
    private EmojiView mEmojiView;
    private MarketDialog dialog;
    public RelativeLayout choose_part;
    /**
     * Taken from ALLOWPOSTIMAGE; only the value 1 lets clickChoosePicButton open the picker, and
     * it stays 0 when idJson is null or lacks the key.
     */
    private int replyAllowImg;


    public ReplyPostLayout(MarketBaseActivity activity) {
        this(activity, null);
    }

    public ReplyPostLayout(MarketBaseActivity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clearing picArr here starts a new bar without pictures left over from an earlier instance,
     * because the list is static.
     */
    public ReplyPostLayout(MarketBaseActivity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        picArr.clear();
        initLayout(context);
    }

    /**
     * The cast to PostDetailsActivity throws ClassCastException for any other host. The emoji
     * button starts with its disabled drawable and is switched in EmojiLoadFinish; the emoji
     * listener added here is removed in onActivityDestroy.
     */
    private void initLayout(MarketBaseActivity activity) {

        // 初始化数据
        this.mActivity = activity;
        pActivity = (PostDetailsActivity) mActivity;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        RelativeLayout rootLayout = (RelativeLayout) activity.inflate(R.layout.reply_post_bottom_layout, this, true);

        input_part = (LinearLayout) rootLayout.findViewById(R.id.input_part);
        RelativeLayout add_btn = (RelativeLayout) rootLayout.findViewById(R.id.add_btn);
        reply_input = (EditText) rootLayout.findViewById(R.id.reply_input);
        click_to_biaoqing = (ImageView) rootLayout.findViewById(R.id.click_to_biaoqing);
        TextView click_reply_post = (TextView) rootLayout.findViewById(R.id.click_reply_post);
        add_bubble = (ImageView) rootLayout.findViewById(R.id.add_bubble);

        // 设置按钮监听
        add_btn.setOnClickListener(this);
        click_to_biaoqing.setOnClickListener(this);
        click_reply_post.setOnClickListener(this);
        reply_input.setOnTouchListener(this);

        click_to_biaoqing.setImageResource(R.drawable.bn_brow_disable);
        EmojiManager.getInstance(activity).addOnEmojiLoadListener(this);
        // Starts the emoji check; its outcome reaches this view through the EmojiLoadFinish or
        // EmojiDownload callbacks of the listener registered just above.
        EmojiManager.getInstance(activity).checkEmojiExist(false, true);

        // 初始化 emoji
        mEmojiView = (EmojiView) rootLayout.findViewById(R.id.emoji_view);
        mEmojiView.setEditText(reply_input);

        // 初始化图片选择
        choose_part = (RelativeLayout) rootLayout.findViewById(R.id.show_choose_part);
        pic_view = (RecyclerView) rootLayout.findViewById(R.id.pic_view);

        pic_view_LayoutManager = new LinearLayoutManager(activity);
        pic_view_LayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pic_view.setLayoutManager(pic_view_LayoutManager);

        picAdapter = new RecyclerViewAdapter(mActivity, 1);
        // Registering as bubble listener lets the adapter call changeBubble, so add_bubble tracks
        // picArr after a picture is removed in the list.
        picAdapter.setOnChangBubbleListener(this);
        pic_view.setAdapter(picAdapter);
    }

    /**
     * 初始化数据
     */
    public void initDataFromIdInfo(LinearLayout original_part, CommonInfo info, JSONObject idJson, String action) {

        mPostInfo = info;
        this.original_part = original_part;
        this.action = action;
        if (idJson != null) {
            fid = Long.parseLong(idJson.optString("FID"));
            tid = Long.parseLong(idJson.optString("TID"));
            postTitle = idJson.optString("POST_TITLE");
            // ALLOWPOST defaults to 1, so only an explicit 0 disables the input; nothing here
            // enables it again.
            int allowPost = idJson.optInt("ALLOWPOST", 1);
            boolean replyAllowComment = (allowPost == 0) ? false : true;
            if (!replyAllowComment) {
                reply_input.setEnabled(false);
            }
            //发布帖子是否允许附带图片，1允许
            replyAllowImg = idJson.optInt("ALLOWPOSTIMAGE");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_btn:
                clickChoosePicButton();
                break;

            case R.id.click_to_biaoqing://点击弹出表情
                // Toggle: a visible emoji panel closes every panel; otherwise only a request is
                // made, and the panel appears once EmojiLoadFinish runs.
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    hideAllChild(choose_part);
                } else {
                    showEmojiView();
                }
                break;

            case R.id.click_reply_post:// 点击回复
                // The network check comes before any content check, so offline taps never build a
                // draft.
                if (MarketApplication.isNetworkDisabled()) {
                    mActivity.showToastSafe(R.string.update_net_error_txt, Toast.LENGTH_SHORT);
                } else {
                    clickToReply();
                }
                break;
        }
    }

    public EditText getEditText() {

        if (reply_input != null) {
            return reply_input;
        }
        return null;
    }

    /**
     * 移除已不存在的图片并刷新图片列表
     */
    public void refreshAdapter(RecyclerView mRecycleView, RecyclerViewAdapter mAdapter, boolean isDelete) {

        if (picArr.size() > 0) {

            // Missing entries are collected first and removed afterwards, because removing from
            // picArr inside its own for-each loop would throw ConcurrentModificationException.
            List<AttachmentInfo> list_bad = new ArrayList<>();
            for (AttachmentInfo picinfo : picArr) {
                File file = new File(picinfo.getFilePath());
                if (!file.exists()) {
                    list_bad.add(picinfo);
                }
            }

            if (list_bad.size() > 0) {
                for (AttachmentInfo info : list_bad) {
                    picArr.remove(info);
                }
            }
        }

        if (isDelete) {

            mRecycleView.setVisibility(View.VISIBLE);
            choose_part.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
        refreshBubble();
    }

    /**
     * 点击选择图片按钮
     */
    private void clickChoosePicButton() {

        if (replyAllowImg == 1) {

            hideSoftInputFromWindow();
            if (picArr.size() > 0) {

                if (pic_view.getVisibility() == View.VISIBLE) {

                    hideAllChild(choose_part);
                } else {

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideAllChild(choose_part);
                            pic_view.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            } else {

                startActivity2CustomGalleryActivity();
            }
        } else {

            mActivity.showToastSafe(R.string.no_pic_privilege, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示表情窗口
     */
    private void showEmojiView() {

        hideSoftInputFromWindow();
        EmojiManager.getInstance(mActivity).checkEmojiExist(true, false);
        isShowEmoji = true;
    }

    /**
     * 隐藏ViewGroup所有孩子
     */
    public void hideAllChild(ViewGroup viewGroup) {

        if (viewGroup == null)
            return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow() {

        // With no focused view there is no window token to pass, so nothing is hidden.
        if (mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 重置输入框hint信息
     */
    private void resetReplyTargetInputEditText() {

        if (replyflag == 1) {

            replyflag = 0;
            reply_input.setHint(R.string.message_hint_reply);
        }
    }

    /**
     * 根据是否已选图片显示或隐藏气泡
     */
    public void refreshBubble() {

        if (picArr.size() > 0) {
            add_bubble.setVisibility(View.VISIBLE);
        } else {
            add_bubble.setVisibility(View.GONE);
        }
    }

    /**
     * 点击回复
     */
    private void clickToReply() {

        String comment_words = reply_input.getText().toString().trim();
        if (comment_words.length() >= MIN_CONTENT_LENGTH && comment_words.length() <= MAX_CONTENT_LENGTH || picArr.size() > 0) {
            PathAnalysis.append(1342439428L);
            DraftInfo info = new DraftInfo();
            // fid ，tid
            info.setForumId(fid + "");
            if (replyflag == 1) {
                info.setCommentInfo(commentid + "", username);
            }
            info.setSubjectId(tid + "");
            info.setType(2);
            info.setContent(comment_words);
            if (postTitle != null) {
                info.setTitle(postTitle);
            }
            // A draft id is attached only when nonzero, otherwise DraftInfo keeps its own default.
            if (draftId != 0) {
                info.setDraftId(draftId);
            }
            hideAllChild(choose_part);
            hideSoftInputFromWindow();
            input_part.setVisibility(View.GONE);
            reply_input.setText("");
            original_part.setVisibility(View.VISIBLE);
            resetReplyTargetInputEditText();

            info.setImageAttachments(picArr);
            // Extra data combines the post info with the page shown by the host activity, so it
            // depends on initDataFromIdInfo having set mPostInfo.
            info.setExtraData(info.toJsonItem(mPostInfo, pActivity.getDisplayedPage()));
            DraftManger.getInstance(mActivity.getApplicationContext()).sendPost(info);

            picArr.clear();
            add_bubble.setVisibility(View.GONE);
        } else {
            mActivity.showToastSafe(R.string.reply_words_limit, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Switches the bar to replying to one comment. The JSON arrives URL-encoded and fills username
     * and commentid. Null, empty or unparsable input keeps the previous target, because the
     * JSONException is only printed, but the input is still opened.
     */
    public void ReplySomeoneAfterLogin(final String json) {

        try {

            // json 包含用户id、用户名和评论id
            if (json != null && json.length() > 0) {
                JSONObject user = new JSONObject(URLDecoder.decode(json));
                user.optLong("USER_ID");
                username = user.optString("USER_NAME");
                commentid = user.optLong("COMMENT_ID");

                replyflag = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // UI changes are queued with post so they run on this view's UI thread; the hint uses
        // whatever username holds at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                showInputEditText();
                reply_input.setHint("回复：" + username);
            }
        });
    }

    /**
     * 评论评论时显示输入部分
     */
    private void showInputEditText() {

        ClutterUtils.checkBindTel(mActivity, new Runnable() {
            @Override
            public void run() {

                input_part.setVisibility(View.VISIBLE);
                original_part.setVisibility(View.GONE);
                hideAllChild(choose_part);
                reply_input.requestFocus();
                mActivity.showInputMethodManagerKeyStore(reply_input, true);
            }
        });
    }

    /**
     * 处理上传图片事件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CHOOSE_PIC://处理添加附件的时候打开相册返回的结果
                List<String> files = new ArrayList<>();
                files.clear();
                if (data != null) {
                    EncapsulationPicData(data.getStringArrayListExtra("AFTERCHOOSE"));
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                        pic_view.setVisibility(View.VISIBLE);
                    }
                    refreshAdapter(pic_view, picAdapter, true);
                    pic_view_LayoutManager.scrollToPosition(picArr.size());
                }
                break;
        }
    }

    /**
     * 封装所有要上传的图片信息
     *
     * @param lists
     */
    public void EncapsulationPicData(ArrayList<String> lists) {

        if (lists == null)
            return;
        if (lists.size() > 0) {

            picArr.clear();
            for (int i = 0; i < lists.size(); i++) {

                AttachmentInfo info = new AttachmentInfo();
                File picFile = new File(lists.get(i));
                String type = picFile.getName();
                info.setFilePath(lists.get(i));
                info.setFileSize(formatFileSize(picFile.length()));
                info.setFileName(type);
                info.setType(242);//图片

                picArr.add(info);
            }
        }
    }

    /**
     * The current selection goes to the gallery so it can be shown as already chosen, and the
     * result comes back through onActivityResult.
     */
    private void startActivity2CustomGalleryActivity() {

        Intent intent = new Intent(mActivity, CustomGalleryActivity.class);
        intent.setAction("MULTIPLE");
        intent.putParcelableArrayListExtra("extra_selected_image", (ArrayList) picArr);
        mActivity.startActivityForResult(intent, REQUEST_CHOOSE_PIC);
    }

    /**
     * 格式化文件大小
     */
    private String formatFileSize(long fileLen) {

        double fileSize = fileLen;
        DecimalFormat df = new DecimalFormat("0.0");
        String fileSizeString;
        fileSize /= 1024;
        double f = (double) (fileSize / 1024);
        if (f >= 1) {
            fileSizeString = df.format(f) + "M";
        } else {
            fileSizeString = df.format(fileSize) + "K";
        }
        return fileSizeString;
    }

    /**
     * 点击back按键
     *
     * @return
     */
    public boolean pressBack() {

        // 非法 处理
        if (reply_input == null) {
            hideInputEditText();
            pActivity.finish();
            return true;
        }

        String comment_words = reply_input.getText().toString().trim();
        if ((comment_words != null && comment_words.length() > 0) || picArr.size() > 0) {

            if (dialog != null) {
                if (dialog.isShowing()) {
                    mActivity.dismissDialogSafe(dialog);
                } else {
                    dialog.show();
                    hideSoftInputFromWindow();
                }
            } else {
                dialog = new MarketDialog.Builder(mActivity)
                        .setTitle(mActivity.getThemeString(R.string.tips))
                        .setTextContent(mActivity.getThemeString(R.string.cancel_text))
                        .setPositiveButtonText(mActivity.getThemeString(R.string.ok))
                        .setNegativeButtonText(mActivity.getThemeString(R.string.cancel))
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {//取消回复
                                pActivity.finish();
                            }
                        }).create();
                dialog.show();
                hideSoftInputFromWindow();
            }
        } else {

            hideInputEditText();
            pActivity.finish();
        }
        return true;
    }

    /**
     * 隐藏填充的内容
     */
    public void hideInputEditText() {

        hideSoftInputFromWindow();
        hideAllChild(choose_part);
        if (reply_input == null || input_part == null || original_part == null) {
            return;
        }
        String comment_words = reply_input.getText().toString().trim();
        if (!StringUtils.isEmpty(comment_words, true) || picArr.size() > 0) {

            input_part.setVisibility(View.VISIBLE);
            original_part.setVisibility(View.GONE);
        } else {

            input_part.setVisibility(View.GONE);
            original_part.setVisibility(View.VISIBLE);
            resetReplyTargetInputEditText();
        }
    }

    /**
     * 在输入法处理之前拦截back键
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (dealWithBackKey(event)) {
                return true;
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * @param event
     * @return
     */
    public boolean dealWithBackKey(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                state.startTracking(event, this);
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null && state.isTracking(event) && !event.isCanceled()) {

                // 添加非法处理
                if (reply_input == null) {
                    hideInputEditText();
                    pActivity.finish();
                    return true;
                }
                if (this.getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }
                String comment_words = reply_input.getText().toString().trim();
                //如果展开了actionMenu，则优先收起
                if (pActivity.isMenuVisible()) {
                    pActivity.hideMenu();
                    return true;
                }
                //按键盘键退出发帖界面
                if ((comment_words.length() > 0 || picArr.size() > 0) && !isKeyboardVisiable()) {
                    pressBack();
                    return true;
                }
                //按键盘键退出回复评论或帖子界面
                if (input_part.getVisibility() == View.VISIBLE) {
                    hideInputEditText();
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 当前页面软键盘是否可见
     */
    private boolean isKeyboardVisiable() {

        if (mActivity instanceof WebPagePagingActivity) {
            return ((WebPagePagingActivity) mActivity).isKeyboardShown();
        }

        return false;
    }

    /**
     * A finger lifted on the input closes the emoji and picture panels so they don't sit beside
     * the keyboard; returning false leaves the touch to the EditText.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == reply_input) {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                hideAllChild(choose_part);
                addflag = 0;
            }
        }
        return false;
    }

    @Override
    public void changeBubble() {
        refreshBubble();
    }

    /**
     * recycleView 点击响应事件
     *
     * @param index ，此位置的图片
     */
    @Override
    public void imagePreview(int index, int type) {

        switch (type) {
            case 1://发帖预览和删除

                if (index == picArr.size()) {//点击最后一个item

                    startActivity2CustomGalleryActivity();
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.clear();
                    for (int i = 0; i < picArr.size(); i++) {
                        list.add(picArr.get(i).getFilePath());
                    }

                    Intent intent = new Intent(mActivity, PostImagePreviewActivity.class);
                    intent.setAction("SENDPOST");//发送帖子
                    intent.putExtra("CURRENT", picArr.get(index).getFilePath());
                    intent.putStringArrayListExtra("ALLIMG", list);
                    mActivity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void EmojiLoadFinish() {

        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (click_to_biaoqing != null) {
                    click_to_biaoqing.setImageResource(R.drawable.expression_btn);
                }
                if (isShowEmoji) {
                    hideAllChild(choose_part);
                    mEmojiView.setVisibility(View.VISIBLE);
                    choose_part.setVisibility(View.VISIBLE);
                    mEmojiView.selectDefaultTab();
                }
            }
        });
    }

    @Override
    public void EmojiDownload() {

        mActivity.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, EmojiDownloadDialog.class);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 清理工作
     */
    public void onActivityDestroy() {

        picArr.clear();
        EmojiManager.getInstance(mActivity).removeOnEmojiLoadListener(this);
    }

    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
        LogUtils.d("----------重写");
    }


}
