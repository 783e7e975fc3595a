/*
 * Shows one keyword suggestion row inflated from the search history item layout. The row has the
 * keyword with each occurrence of the search string tinted in suggestColor, a left icon, a right
 * action button and a divider. Taps on the right button go to an OnOperateClickListener, which may
 * be set or replaced after construction.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class SuggestSearchHolder extends BaseHolder<SearchKeywordsInfo>
        implements ImageItem {

    private View mRootView;

    /**
     * 展示搜索词条文字
     *
     */
    private TextView mTextView;

    /**
     * 搜索词条左边的图标
     *
     */
    private ImageView mImgAutoSuggest;

    /**
     * 最右边按钮图片
     *
     */
    private ImageView mImgAddItem;

    /**
     * 底部分隔线
     *
     */
    private View mDivider;

    /**
     * 监听事件：点击右边的按钮
     *
     */
    private OnOperateClickListener mOnOperationClickListener;


    /**
     * Color string passed to Color.parseColor for every highlight span.
     */
    private String suggestColor;

    /**
     * Text looked for in the words; each match start gets a span of this string's length.
     */
    private String searchString;

    /**
     * 点击右边按钮的监听方法
     *
     */
    public static interface OnOperateClickListener {
        void onOperateClick(SuggestSearchHolder holder);
    }

    public SuggestSearchHolder(MarketBaseActivity activity,SearchKeywordsInfo data,String suggestColor,
                               String searchString){
        super(activity, data);
        mRootView = inflate(R.layout.search_history_item);
        mTextView = (TextView) mRootView.findViewById(R.id.txt_history_words);
        mImgAutoSuggest = (ImageView) mRootView.findViewById(R.id.img_left_history);
        // Default left icon, which setImage can replace.
        mImgAutoSuggest.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.ic_time_clock_act_over));
        mImgAddItem = (ImageView) mRootView.findViewById(R.id.img_add_history);
        mImgAddItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is checked at tap time, so it can be set later or cleared with
                // null.
                if(mOnOperationClickListener!=null)
                    mOnOperationClickListener.onOperateClick(SuggestSearchHolder.this);
            }
        });

        mDivider = (View) mRootView.findViewById(R.id.divider);
        this.suggestColor=suggestColor;
        this.searchString=searchString;
    }
    /**
     * 设置搜索词条的文字
     *
     */
    public void setAutoSuggestWords(String words) {
        if (mTextView != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(words);
            // For the words "abcab" with search string "ab" and indexes [0, 3], characters [0,2)
            // and [3,5) are tinted.
            List<Integer> indexList = StringUtils.countIndex(words,searchString);
            if(indexList.size()>0){
                for (int i = 0; i < indexList.size(); i++) {
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(
                            Color.parseColor(suggestColor));
                    builder.setSpan(redSpan, indexList.get(i),
                            indexList.get(i)+searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mTextView.setText(builder);
            }else{
                // With no match, the words are shown unstyled.
                mTextView.setText(words);
            }

        }
    }

    /**
     * 设置文字大小
     *
     */
    public void setAutoSuggestSize(int textSize) {
        if (mTextView != null) {
            // The size is taken in raw pixels, not scaled sp units.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 设置搜索词条的字体颜色
     *
     */
    public void setAutoSuggestColor(int color) {
        if (mTextView != null) {
            mTextView.setTextColor(color);
        }
    }

    public void setImage(Drawable drawable) {
        if (mImgAutoSuggest != null) {
            mImgAutoSuggest.setBackgroundDrawable(drawable);
        }
    }

    public void setDividerVisible(boolean show) {
        if (mDivider != null) {
            mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 右边按钮点击事件监听
     *
     */
    public void setOnOperateClickListener(OnOperateClickListener listener) {
        mOnOperationClickListener = listener;
    }

    @Override
    public void loadImages() {

    }

    @Override
    public void cancelLoadImages() {

    }

    @Override
    public View getRootView() {
        return mRootView;
    }
}
