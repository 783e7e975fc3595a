/*
 * Builds a two-row message list item in code: the top row holds the nickname, a one-line content
 * snippet and the time, and the bottom row an app icon, an app name line and a count bubble. The
 * setters write into these views, and most of them skip empty text, so earlier text stays. The
 * icon is loaded through AsyncImageLoader with this holder as the loader. loadImages cancels the
 * previous key, records the new one in mIconKey, shows the default icon and requests the load.
 * onLoadStart accepts only that key, and onLoadComplete applies only a result whose key still
 * equals the data's icon URL.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.MyMessagePushInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * 活动消息或者评论回复消息holder
 */
public class MyMessageHolder extends BaseHolder<MyMessagePushInfo> implements ImageItem,AsyncImageLoader.ImageLoader {
    /**
     * View ids used only for RelativeLayout rules; they must stay distinct so that RIGHT_OF and
     * LEFT_OF resolve to the intended siblings.
     */
    private static final int ID_TOP_TXT_TIME = 1;
    private static final int ID_TOP_TXT_NICK = 2;
    private static final int ID_BOTTOM_TXT_NUM = 3;
    private static final int ID_BOTTOM_IMG_ICON = 4;
    private static final int ID_BOTTOM_TXT_CONTENT = 5;

    private View mRootView;
    private TextView mTxtTime;
    private TextView mTxtNick;
    private TextView mTxtCotent;
    private TextView mTxtNum;
    private IconView mIconView;
    protected AsyncImageLoader mLoader;
    private TextView mTxtAppName;

    public MyMessageHolder(MarketBaseActivity activity, MyMessagePushInfo data) {
        super(activity, data);
        mLoader = AsyncImageLoader.getInstance(activity);
        initView();
    }

    public void setTxtNick(String txt){
        if(StringUtils.isEmpty(txt)) return;
        // Official replies get the ic_offical badge on the right; otherwise the drawables are
        // cleared so a badge from an earlier call does not remain.
        if(getData().isReplyNewIsOffical()){
            mTxtNick.setText(txt);
            mTxtNick.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getActivity().getThemeDrawable(R.drawable.ic_offical), null);
        }else {
            mTxtNick.setText(txt);
            mTxtNick.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }

    public void setTxtContent(String txt){
        if(StringUtils.isEmpty(txt)) return;
        // Prefixes a full-width colon so the snippet reads as following the nickname.
        mTxtCotent.setText("：" + txt);
    }

    public void setTxtTime(String txt){
        if(StringUtils.isEmpty(txt)) return;
        mTxtTime.setText(txt);
    }

    public void setTxtAppName(String txt){
        if(StringUtils.isEmpty(txt)) return;
        String finalString = "";
        // A from value of 3 uses the my_msg_subscribe format and any other value the
        // my_msg_comment_reply format, each with txt inserted.
        if(getData().getFrom() == 3){
            finalString = getActivity().getThemeString(R.string.my_msg_subscribe,txt);
        }else {
            finalString = getActivity().getThemeString(R.string.my_msg_comment_reply, txt);
        }
        mTxtAppName.setText(finalString);
    }

    /**
     * For from value 3 the bubble shows only the bg_msg_bubble drawable with empty text; otherwise
     * the drawable is cleared and num is shown as text. A num of 0 or less hides the view in both
     * cases: num 0 hides it, while num 2 shows "2" or the bubble.
     */
    public void setTxtNum(int num){
        if(getData().getFrom() == 3){
            mTxtNum.setText("");
            mTxtNum.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResDrawable(R.drawable.bg_msg_bubble),
                    null,
                    null,
                    null);
        }else {
            Drawable drawable = null;
            mTxtNum.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null,
                    null,
                    null);
            mTxtNum.setText(""+num);
        }
        if(num <= 0){
            mTxtNum.setVisibility(View.GONE);
        }else {
            mTxtNum.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));
        // Padding is 12dp left and right and 6dp top and bottom, converted to pixels.
        int yH = getActivity().dip2px(6);
        int xH = getActivity().dip2px(12);
        layout.setPadding(xH,yH,xH,yH);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout re = new RelativeLayout(getActivity());
        layout.addView(re, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mTxtTime = new TextView(getActivity());
        mTxtTime.setTextColor(getActivity().getColorRes(R.color.msg_date_from_txt));
        mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtTime.setId(ID_TOP_TXT_TIME);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        re.addView(mTxtTime, p);

        mTxtNick = new TextView(getActivity());
        mTxtNick.setId(ID_TOP_TXT_NICK);
        mTxtNick .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        re.addView(mTxtNick, p);

        mTxtCotent = new TextView(getActivity());
        mTxtCotent.setId(ID_BOTTOM_TXT_CONTENT);
        mTxtCotent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        mTxtCotent.setSingleLine();
        mTxtCotent.setEllipsize(TextUtils.TruncateAt.END);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed between the nickname and the time and cut to one line with a trailing ellipsis,
        // so long content is truncated between them.
        p.addRule(RelativeLayout.RIGHT_OF, ID_TOP_TXT_NICK);
        p.addRule(RelativeLayout.LEFT_OF, ID_TOP_TXT_TIME);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        re.addView(mTxtCotent, p);

        re = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getActivity().dip2px(8);
        layout.addView(re, lp);

        mTxtNum = new TextView(getActivity());
        mTxtNum.setId(ID_BOTTOM_TXT_NUM);
        mTxtNum.setTextColor(Color.WHITE);
        mTxtNum.setBackgroundResource(R.drawable.bg_actionbar_bubble);
        mTxtNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mTxtNum.setGravity(Gravity.CENTER);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        re.addView(mTxtNum, p);

        mIconView = new IconView(getActivity());
        mIconView.setId(ID_BOTTOM_IMG_ICON);
        int c = getActivity().dip2px(32);
        p = new RelativeLayout.LayoutParams(c,
                c);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        re.addView(mIconView, p);

         c = getActivity().dip2px(32);
        // The view from getBounds is added with the same 32dp, left-aligned params object as the
        // icon, so it takes the icon's slot.
        re.addView(getBounds(), p);

        mTxtAppName = new TextView(getActivity());
        mTxtAppName.setTextColor(getActivity().getColorRes(R.color.msg_date_from_txt));
        mTxtAppName .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits between the icon and the count, with an 8dp left margin.
        p.addRule(RelativeLayout.RIGHT_OF, ID_BOTTOM_IMG_ICON);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, ID_BOTTOM_TXT_NUM);
        p.leftMargin = getActivity().dip2px(8);
        re.addView(mTxtAppName, p);

        mRootView = layout;
    }

    /**
     * Key of the last requested icon load, kept so that the next loadImages or cancelLoadImages
     * can cancel it.
     */
    private Object mIconKey;

    private String getIconKey() {
        if (getData() == null) {
            return null;
        }

        return getData().getAppIconUrl();
    }

    /**
     * Looks in ImageMemCache under the key plus a MSG suffix, the same key that onLoadComplete
     * stores under.
     */
    @Override
    public Drawable getCachedImage(Object key) {
        Drawable drawable = ImageMemCache.getIcon(key + "MSG");
        return drawable;
    }

    /**
     * Tries a local copy named by the key's hash code, then downloads from the key, which must be
     * a String URL for the cast. The current icon key uses the item-icon loader type and any other
     * key the default type.
     */
    @Override
    public Drawable loadInBackground(Object key) {
        Drawable drawable = null;
        String id = String.valueOf(key.hashCode());

        drawable = AsyncImageLoader.loadLocalImage(getActivity(), id, false, key
                .equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        if (drawable != null)
            return drawable;
        drawable = AsyncImageLoader.downloadImage(getActivity(), id, (String) key, false, key
                .equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
                : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        return drawable;
    }

    /**
     * Only the most recently requested key starts loading; a stale request returns false.
     */
    @Override
    public boolean onLoadStart(Object key) {
        return key != null && key.equals(mIconKey);
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Null drawables were dropped above; a result whose key no longer matches the data's icon
        // URL is dropped too, while a match is shown, cached under the MSG suffix and kept in
        // ImageMemCache.
        if (key != null && key.equals(getIconKey())) {
            mIconView.setForegroundDrawable(drawable);
            ImageMemCache.putIcon(key + "MSG", drawable);
            ImageMemCache.keepIcon(drawable);
        }

    }

    @Override
    public void loadImages() {
            // The old request is cancelled before mIconKey is overwritten, and the default icon
            // stays visible until the new load completes.
            mLoader.cancel(mIconKey,this);
            mIconKey = getIconKey();
            mIconView.setForegroundDrawable(getActivity().getResDrawable(R.drawable.ic_app_default));
            mLoader.load(getIconKey(),this);
    }

    @Override
    public void cancelLoadImages() {
         mLoader.cancel(mIconKey,this);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }
}
