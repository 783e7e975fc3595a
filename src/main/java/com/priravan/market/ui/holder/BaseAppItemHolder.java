/*
 * Binds one app row of a market list. It builds the row's content, bottom and operation views,
 * keeps references to their child widgets, and offers setters that fill the title, rating, info
 * texts, badge icons, download progress and the action button. The create* methods must run before
 * the setters can take effect. Until then the widget fields are null, and the null-checked setters
 * do nothing. Most setters wrap their widget changes in the
 * blockLayoutRequest/unblockLayoutRequest pair inherited from IconItemHolder. The action button is
 * a text and a progress bar stacked in one container, with clicks forwarded to an
 * OnOperationClickListener, and an extra container can host a download-recommendation widget.
 */
package com.priravan.market.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.TextWithDrawableView;

/**
 * Generic over the bound item type Data. MarqueeItem is served through getMarqueeTextViews, and
 * the holder is itself the click listener of the operation container that createOperationView
 * builds.
 */
public abstract class BaseAppItemHolder<Data> extends IconItemHolder<Data> implements MarqueeItem, View.OnClickListener {

    protected View mCenter_container; // 中间区域布局
    protected View center_container_without_img; // 中间区域布局--无图片
    protected View center_container_with_img; // 中间区域布局--带图片
    protected View content_bottom; // 内容底部布局

    protected TextView mTxtTitle;
    protected TextWithDrawableView mTxtWithDrawable;
    protected RatingBar mRat;
    protected TextView mTxtCenterInfo; // 中间区域的第一个信息
    protected TextView mTxtCenterInfoWithoutImg; // 中间区域的第一个信息--无图片
    protected TextView mTxtCenterRightInfo; // 中间区域第一个信息的右侧信息
    protected TextView mTxtCenterRightInfoWithoutImg; // 中间区域第一个信息的右侧信息--无图片
    protected TextView mTxtCenterProgressLeftInfo; // 中间区域第二个信息的左侧信息
    protected TextView mTxtCenterProgressRightInfo; // 中间区域第二个信息的右侧信息
    protected TextView mTxtBottomInfo; // 底部左侧信息
    protected RichTxtView mBottomRichInfo; // 底部左侧信息
    protected TextView mTxtBottomRightInfo; // 底部右侧信息
    private View bottomMiddleDivider; // 底部中间距离分隔符
    protected RelativeLayout mCenterProgress; // "文本+进度"布局

    /**
     * Action button text. It shares size and position with mPrg, and setOperationText and
     * setOperationProgress each hide the other one, so normally only one of them shows.
     */
    protected TextView mTxtOp;
    protected MarketProgressBar mPrg;
    /**
     * Created only in createContentView when showProgress returns true, as is mDownloadProgress.
     * Otherwise both stay null and every setter that touches them does nothing.
     */
    protected MarketMultipleThemeProgressBar mDownloadedSize; // (进度+文本) +(子操作)
    protected MarketProgressBar mDownloadProgress; // 进度
    protected RelativeLayout mProgressLay; // 进度+子操作布局

    private TextView[] mMarqueeTextViews;

    /**
     * Set through setOnOperationClickListener. While it is null, onClick ignores taps on the
     * operation view.
     */
    protected OnOperationClickListener mOnOperationClickListener;

    /** 已设置的标识图标记位 */
    private int mIdentifiesSetedFlg=0;
    // 1 2 4 不可调
    public static final int FLG_IDENTIFIES_SETED_OFFICAL = 0x00000001;// 官图标识
    /**
     * The three flags are distinct bits, so checkAndSetIdentImg compares the whole mask with their
     * sums: 3 is official plus gift, 5 is official plus recommendation, and 6 is gift plus
     * recommendation.
     */
    public static final int FLG_IDENTIFIES_SETED_GIFT = 0x00000002;// 礼图标
    public static final int FLG_IDENTIFIES_SETED_RECOM = 0x00000004;// 推荐图标
    /**
     * 标识图所在的各个位置
     */
    private View[] mImgIdentifies;

    public BaseAppItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data) {
        super(activity, adapter, data);
    }

    /**
     * Passes the faster flag on to IconItemHolder unchanged. The rest of the setup happens in the
     * create* overrides.
     */
    public BaseAppItemHolder(MarketBaseActivity activity, ImageListAdapter adapter, Data data, boolean faster) {
        super(activity, adapter, data, faster);
    }

    /**
     * Reads a fixed dimension resource from the activity on every call. Nothing is cached, so a
     * subclass override replaces the icon's top margin for the whole row.
     */
    @Override
    public int getIconTopMargin() {
        return getActivity().getDimensionPixel(R.dimen.list_item_base_app_icon_top_margin);
    }

    /**
     * @return the mImgIdentifies
     */
    public View[] getImgIdentifies() {
        return mImgIdentifies;
    }

    /**
     * setProStatus styles the bar through this getter rather than the field, so a subclass that
     * overrides it redirects that styling to its own bar.
     */
    protected MarketProgressBar getOperationBar() {
        return mPrg;
    }

    /**
     * setProStatus uses this getter too, so an override changes which text view receives the
     * status background and colors.
     */
    protected TextView getOperationTxt() {
        return mTxtOp;
    }

    protected TextView getTxtBottomInfo() {
        return mTxtBottomInfo;
    }

    protected RichTxtView getTxtBottomRichInfo() {
        return mBottomRichInfo;
    }

    public TextView getTxtCenterInfo() {
        return mTxtCenterInfo;
    }

    public TextView getTxtCenterWithoutImgInfo() {
        return mTxtCenterInfoWithoutImg;
    }

    /**
     * 获取文本右边控件的宽度
     * @return
     */
    protected int getCenterRightInfoWidth() {
        // setCenterRightInfoWidth uses this width for both the image and no-image right texts.
        // Overriding it changes both widths together.
        return getActivity().getThemeDimensionPixel(R.dimen.list_item_right_info_width);
    }

    public void setOnOperationClickListener(OnOperationClickListener listener) {
        mOnOperationClickListener = listener;
    }

    /**
     * Brackets the inherited icon update in the same block/unblock pair that the text setters use.
     */
    @Override
    public void setIcon(Drawable drawable, boolean fading) {
        blockLayoutRequest();
        super.setIcon(drawable, fading);
        unblockLayoutRequest();
    }

    /**
     * Requires the title's layout params to be RelativeLayout.LayoutParams, or the cast throws.
     * Passing the edited params back through setLayoutParams is what makes the new top margin
     * apply.
     */
    public void setTitleMarginTop(int topMargin){
        if (mTxtTitle != null) {
            RelativeLayout.LayoutParams lp = (LayoutParams) mTxtTitle.getLayoutParams();
            lp.topMargin = topMargin;
            mTxtTitle.setLayoutParams(lp);
        }
    }

    /**
     * Makes the drawable title visible before filling it, then sets the bitmaps and the text and
     * calls invalidate so the custom view redraws with both.
     */
    public void setTitleWithDrawable(Bitmap[] bmps, CharSequence txt) {
        if (mTxtWithDrawable != null) {
            setTitleWithDrawableVisible(true);
            blockLayoutRequest();
            mTxtWithDrawable.setToDrawBmp(bmps);
            mTxtWithDrawable.setText(txt);
            mTxtWithDrawable.invalidate();
            unblockLayoutRequest();
        }
    }

    /**
     * INVISIBLE, not GONE, so the hidden view keeps its space and the rest of the row does not
     * shift.
     */
    public void setTitleWithDrawableVisible(boolean visible) {
        if (mTxtWithDrawable != null) {
            blockLayoutRequest();
            mTxtWithDrawable.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * Places the drawable on the right side only, sized to its intrinsic bounds. Passing null
     * removes any right drawable the title had.
     */
    public void setTitleCompoundDrawable(Drawable compoundDrawable, int padding) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            mTxtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, compoundDrawable, null);
            mTxtTitle.setCompoundDrawablePadding(padding);
            unblockLayoutRequest(); 
        }
        
    }

    /**
     * Does nothing before createContentView has found the title view.
     */
    public void setTitle(CharSequence title) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            mTxtTitle.setText(title);
            unblockLayoutRequest();
        }
    }

    /**
     * Unlike the other title setters, this one has no block/unblock pair around it.
     */
    public void setTitleMaxWidth(int maxWidth) {
        if (mTxtTitle != null) {
            mTxtTitle.setMaxWidth(maxWidth);
        }
    }

    public void setTitleTxtColor(int color) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            mTxtTitle.setTextColor(color);
            unblockLayoutRequest();
        }
    }

    /**
     * The single-argument TextView.setTextSize treats the value as scaled pixels (sp).
     */
    public void setTitleTxtSize(float size) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            mTxtTitle.setTextSize(size);
            unblockLayoutRequest();
        }
    }

    /**
     * The rating is set even while the bar is hidden. setRatingVisible and setRatingGone control
     * whether it shows.
     */
    public void setRating(float rating) {
        if (mRat != null) {
            blockLayoutRequest();
            mRat.setRating(rating);
            unblockLayoutRequest();
        }
    }

    /**
     * setCompoundDrawables draws the drawable with whatever bounds it already has, so the caller
     * must set them first. The 4dp gap is applied only when a drawable is present; with null the
     * padding goes back to 0.
     */
    public void setTxtBottomInfo(CharSequence txt, Drawable drawable) {
        if (mTxtBottomInfo != null) {
            blockLayoutRequest();
            mTxtBottomInfo.setText(txt);
            if (drawable == null) {
                mTxtBottomInfo.setCompoundDrawablePadding(0);
            } else {
                mTxtBottomInfo.setCompoundDrawablePadding(getActivity().dip2px(4));
            }
            mTxtBottomInfo.setCompoundDrawables(drawable, null, null, null);
            unblockLayoutRequest();
        }
    }

    /**
     * txt must be non-null because toString is called on it. MODE_2_MARK is tested before
     * MODE_1_MARK. Example: text ending with MODE_1_MARK shows the rich view in MODE_1 with the
     * trimmed text, and blanks and hides the plain view. Any other text does the reverse: the rich
     * view is cleared and hidden, and the plain view shows the untrimmed text.
     */
    public void setBottomInfo(CharSequence txt) {
        if (mTxtBottomInfo != null && mBottomRichInfo != null) {
            blockLayoutRequest();
            if (txt.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                mBottomRichInfo.setRichTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                mBottomRichInfo.setMode(RichTxtView.MODE_2);
                mBottomRichInfo.setRichText(txt.toString().trim());
                mBottomRichInfo.setVisibility(View.VISIBLE);
                mBottomRichInfo.requestLayout();
                mTxtBottomInfo.setText("");
                mTxtBottomInfo.setVisibility(View.INVISIBLE);
            } else if (txt.toString().endsWith(RichTxtView.MODE_1_MARK)) {
                mBottomRichInfo.setRichTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                mBottomRichInfo.setMode(RichTxtView.MODE_1);
                mBottomRichInfo.setRichText(txt.toString().trim());
                mBottomRichInfo.setVisibility(View.VISIBLE);
                mBottomRichInfo.requestLayout();
                mTxtBottomInfo.setText("");
                mTxtBottomInfo.setVisibility(View.INVISIBLE);
            } else {
                mBottomRichInfo.setMode(RichTxtView.MODE_1);
                mBottomRichInfo.setRichText("");
                mBottomRichInfo.setVisibility(View.INVISIBLE);
                mBottomRichInfo.requestLayout();
                mTxtBottomInfo.setText(txt);
                mTxtBottomInfo.setVisibility(View.VISIBLE);
            }
            unblockLayoutRequest();
        }
    }

    /**
     * 调整底部布局
     * @param iconLeftMargin 中间分隔符的宽度
     */
    public void adjustBottomLayout(int iconLeftMargin) {
        // Runs at most once per holder. After the first call the divider field is non-null and
        // every later call returns here.
        if (bottomMiddleDivider != null) return;

        //手动修改 "文字" 的布局属性
        LayoutParams lp = (LayoutParams) mTxtCenterProgressLeftInfo.getLayoutParams();
        lp.width = getActivity().getThemeDimensionPixel(R.dimen.new_item_bottom_left_txt_width);

        //创建 "中间分隔符", 设置id, 位置
        bottomMiddleDivider = createOperatorDivider();
        bottomMiddleDivider.setId(R.id.bottom_middile_divider);
        View itemView = getBodyView();
        // When the found layout is not a RelativeLayout, the divider is created but never
        // attached. The field is already set, though, so the method will not try again.
        View layout = itemView.findViewById(R.id.txt_bottom_lay);
        if (layout instanceof RelativeLayout) {
            RelativeLayout bottomLay = (RelativeLayout) layout;
            LayoutParams lparams = new LayoutParams(iconLeftMargin, getActivity().getDimensionPixel(R.dimen.new_item_bottom_divider_height));
            lparams.addRule(RelativeLayout.RIGHT_OF, R.id.center_progress_left_info);
            lparams.addRule(RelativeLayout.CENTER_VERTICAL);
            lparams.leftMargin = 0;//默认分隔符左边距为0
            bottomLay.addView(bottomMiddleDivider, lparams);

            // The replacement right text has a fixed 76dp width.
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(getActivity().dip2px(76), ViewGroup.LayoutParams.WRAP_CONTENT);
            //替换成新的 "右边文本"
            bottomLay.removeView(mTxtCenterProgressRightInfo);
            mTxtCenterProgressRightInfo = new TextView(getActivity());
            mTxtCenterProgressRightInfo.setEllipsize(null);
            mTxtCenterProgressRightInfo.setSingleLine(true);
            mTxtCenterProgressRightInfo.setTextColor(getActivity().getColorRes(R.color.item_content));
            mTxtCenterProgressRightInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.bottom_middile_divider);
            rightParams.leftMargin = getActivity().getDimensionPixel(R.dimen.new_item_bottom_right_txt_margin_left);
            bottomLay.addView(mTxtCenterProgressRightInfo, rightParams);
        }
    }

    /**
     * 设置item底部右边区域文本
     * @param txt
     */
    public void setBottomRightInfo(CharSequence txt) {
        // Text is replaced as given. A null CharSequence is passed straight to TextView.setText.
        if (mTxtBottomRightInfo != null) {
            blockLayoutRequest();
            mTxtBottomRightInfo.setText(txt);
            unblockLayoutRequest();
        }
    }

    /**
     * 设置进度文本
     * @param visible
     */
    public void setCenterProgressRightVisible(boolean visible){
        // Hides with INVISIBLE, so the right progress text keeps its space.
        if (mTxtCenterProgressRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterProgressRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
        
    }

    /**
     * 设置item底部右边区域文本宽度
     * @param width 文本宽度
     */
    public void setBottomRightInfoWidth(int width){
        // Edits the width in the existing params without calling setLayoutParams. If the view has
        // no params yet, nothing changes.
        if(mTxtBottomRightInfo != null){
            ViewGroup.LayoutParams vLayoutParams = mTxtBottomRightInfo.getLayoutParams();
            if(vLayoutParams != null){
                vLayoutParams.width = width;
            }
        }
    }

    /**隐藏标识图标*/
    public void hideIdentifieImage(){
        // GONE releases the badges' layout space. Resetting the mask afterwards makes the next
        // badge of any type land in slot 0 again.
        blockLayoutRequest();
        // 切换到不同图片默认隐藏 显示再在具体的方法中显示
        if (mImgIdentifies != null) {
            for (View v : mImgIdentifies) {
                v.setVisibility(View.GONE);
            }
        }
        unblockLayoutRequest();
        mIdentifiesSetedFlg =0;
    }
    /**
     * 清除标识图
     */
    public void clearIdentifieImage(){
        // INVISIBLE keeps the badges' space, unlike hideIdentifieImage. When there are no slots it
        // returns before the mask reset, which leaves the mask as it was.
        if(mImgIdentifies==null)return;
        blockLayoutRequest();
        // 切换到不同图片默认隐藏 显示再在具体的方法中显示
        for (View v : mImgIdentifies) {
            v.setVisibility(View.INVISIBLE);
        }
        unblockLayoutRequest();
        mIdentifiesSetedFlg =0;
    }

    /**
     * 设置官图标识
     * @param drawable
     */
    public void setOfficialImage(Drawable drawable){
        // Each of the three badge setters brackets checkAndSetIdentImg with its own flag in the
        // block/unblock pair.
        blockLayoutRequest();
        checkAndSetIdentImg(drawable, FLG_IDENTIFIES_SETED_OFFICAL);
        unblockLayoutRequest();
    }

    /**
     * 礼
     * @param drawable
     */
    public void setGiftImage(Drawable drawable){
        blockLayoutRequest();
        checkAndSetIdentImg(drawable, FLG_IDENTIFIES_SETED_GIFT);
        unblockLayoutRequest();
    }

    /**
     * 推荐
     * @param drawable
     */
    public void setRecomImage(Drawable drawable){
        blockLayoutRequest();
        checkAndSetIdentImg(drawable, FLG_IDENTIFIES_SETED_RECOM);
        unblockLayoutRequest();
    }

    /**
     * 设置单独图标
     * @param imgId
     * @param drawable
     */
    private void setIdentifieImage(Drawable drawable, int imgId,int flg) {
        // The slot is made visible even when drawable is null, which only clears its background.
        // The flag bit is recorded only for a non-null drawable, so a null call does not block a
        // later real one.
        if (mImgIdentifies == null) return;
        View mImg0 = mImgIdentifies[imgId];
        mImg0.setVisibility(View.VISIBLE);
        // 位图 图标尺寸无法自动适应到Imagview的尺寸，所以只能用背景图了。
        mImg0.setBackgroundDrawable(drawable);
        if (drawable != null) {         
            mIdentifiesSetedFlg = mIdentifiesSetedFlg | flg;
        }
    }

    /**
     * 目前支持设置3种标识    
     * 领礼包,官方,推荐.
     * 需要判断图是否已经设置好并设置背景且设置标记以便到时候能够判断。
     * 
     * @param drawable
     * @param FlgIdentifySetedOffical
     */
    private void checkAndSetIdentImg(Drawable drawable,int FlgIdentifySetedOffical) {
        //先判断
        if ((mIdentifiesSetedFlg & FlgIdentifySetedOffical) == FlgIdentifySetedOffical) {
            // 这种情况暂时不 确定有，不敢保证
            return;
        }
        // Reached with an empty mask: whatever its type, the first badge goes into slot 0.
        if (mIdentifiesSetedFlg == 0) {
            setIdentifieImage(drawable, 0,FlgIdentifySetedOffical);
            return;
        }
        // Keeps badges ordered left to right as official, gift, recommendation by moving existing
        // backgrounds one slot to the right. The slot array is non-null here, because the mask
        // only becomes non-zero after setIdentifieImage found the array. Moved badges are written
        // with the new badge's flag, so only that one bit is added.
        switch (FlgIdentifySetedOffical) {
            case FLG_IDENTIFIES_SETED_OFFICAL:
                // Mask 6 means gift sits in slot 0 and recommendation in slot 1. Both backgrounds
                // are read before slot 0 is overwritten. Official then takes slot 0, gift moves to
                // slot 1 and recommendation to slot 2.
                if (mIdentifiesSetedFlg == 6) { // 礼和po
                    Drawable mImg0 = mImgIdentifies[0].getBackground();
                    setIdentifieImage(drawable, 0,FlgIdentifySetedOffical);
                    Drawable mImg1 = mImgIdentifies[1].getBackground();
                    setIdentifieImage(mImg0, 1,FlgIdentifySetedOffical);
                    setIdentifieImage(mImg1, 2,FlgIdentifySetedOffical);
                } else {
                    // Mask 2 or 4 means a single badge in slot 0. It moves to slot 1 and official
                    // takes slot 0.
                    Drawable mImg0 = mImgIdentifies[0].getBackground();
                    setIdentifieImage(drawable, 0,FlgIdentifySetedOffical);
                    setIdentifieImage(mImg0, 1,FlgIdentifySetedOffical);
                }
                break;
            case FLG_IDENTIFIES_SETED_GIFT:               
                // Mask 5 means official in slot 0 and recommendation in slot 1. Recommendation is
                // saved, gift takes slot 1, and recommendation moves to slot 2.
                if (mIdentifiesSetedFlg == 5) {// 官方和po
                    Drawable mImg0 = mImgIdentifies[1].getBackground();
                    setIdentifieImage(drawable, 1,FlgIdentifySetedOffical);
                    setIdentifieImage(mImg0, 2,FlgIdentifySetedOffical);
                } else  if ((mIdentifiesSetedFlg&FLG_IDENTIFIES_SETED_OFFICAL)==FLG_IDENTIFIES_SETED_OFFICAL){//只有官方在
                    // Mask 1: official stays in slot 0 and gift follows it in slot 1.
                    setIdentifieImage(drawable, 1,FlgIdentifySetedOffical);
                }else if ((mIdentifiesSetedFlg&FLG_IDENTIFIES_SETED_RECOM)==FLG_IDENTIFIES_SETED_RECOM){//只有po
                    // Mask 4: the recommendation badge in slot 0 is shifted to slot 1 so that gift
                    // can take slot 0.
                    Drawable mImg0 = mImgIdentifies[0].getBackground();
                    setIdentifieImage(drawable, 0,FlgIdentifySetedOffical);
                    setIdentifieImage(mImg0, 1,FlgIdentifySetedOffical);
                }
                break;
            case FLG_IDENTIFIES_SETED_RECOM:
                // Mask 3 means official and gift already fill slots 0 and 1, so recommendation
                // goes last in slot 2. With mask 1 or 2 it goes into slot 1.
                if (mIdentifiesSetedFlg == 3) {
                    setIdentifieImage(drawable, 2,FlgIdentifySetedOffical);
                }else{
                    setIdentifieImage(drawable, 1,FlgIdentifySetedOffical);
                }
                break;  
                default:break;
        }
    }

    /**
     * 设置 中间区域的第一个信息
     * 
     * @param txt
     */
    public void setCenterInfo(CharSequence txt) {
        // Null or empty text leaves the previous text and color in place. A MODE_1_MARK suffix
        // selects the delta color and any other text the normal content color, and both center
        // views get the same trimmed text.
        if (mTxtCenterInfo != null && !StringUtils.isEmpty(txt)) {
            blockLayoutRequest();
            if (txt.toString().endsWith(RichTxtView.MODE_1_MARK)) {
                mTxtCenterInfo.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                if (mTxtCenterInfoWithoutImg != null) {
                    mTxtCenterInfoWithoutImg.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                }
            } else {
                mTxtCenterInfo.setTextColor(getActivity().getThemeColor(R.color.item_content));
                if (mTxtCenterInfoWithoutImg != null) {
                    mTxtCenterInfoWithoutImg.setTextColor(getActivity().getThemeColor(R.color.item_content));
                }
            }
            mTxtCenterInfo.setText(txt.toString().trim());
            if (mTxtCenterInfoWithoutImg != null) {
                mTxtCenterInfoWithoutImg.setText(txt.toString().trim());
            }
            unblockLayoutRequest();
        }
    }

    /**
     * 设置文字颜色
     * @param txt
     * @param color
     */
    public void setCenterInfo(CharSequence txt, int color) {
        // Same as the single-argument version, except that color replaces the default content
        // color. A MODE_1_MARK suffix still forces the delta color and overrides the argument.
        if (mTxtCenterInfo != null && !StringUtils.isEmpty(txt)) {
            blockLayoutRequest();
            if (txt.toString().endsWith(RichTxtView.MODE_1_MARK)) {
                mTxtCenterInfo.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                if (mTxtCenterInfoWithoutImg != null) {
                    mTxtCenterInfoWithoutImg.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
                }
            } else {
                mTxtCenterInfo.setTextColor(color);
                if (mTxtCenterInfoWithoutImg != null) {
                    mTxtCenterInfoWithoutImg.setTextColor(color);
                }
            }
            mTxtCenterInfo.setText(txt.toString().trim());
            if (mTxtCenterInfoWithoutImg != null) {
                mTxtCenterInfoWithoutImg.setText(txt.toString().trim());
            }
            unblockLayoutRequest();
        }
    }
    
    /**
     * 设置中间区域的第一个信息右边的信息
     * @param txt
     */
    public void setCenterRightInfo(CharSequence txt) {
        // The no-image copy is updated only when the image variant exists, because the outer check
        // is on mTxtCenterRightInfo.
        if (mTxtCenterRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterRightInfo.setText(txt);
            if (mTxtCenterRightInfoWithoutImg != null) {
                mTxtCenterRightInfoWithoutImg.setText(txt);
            }
            unblockLayoutRequest();
        }
    }

    public void setCenterRightInfoWidth() {
        // Has no null checks, so both right-info views must already exist, which requires
        // createContentView to have run. Passing the edited params back triggers a relayout with
        // the new width.
        ViewGroup.LayoutParams vLayoutParams = mTxtCenterRightInfo.getLayoutParams();
        vLayoutParams.width = getCenterRightInfoWidth();
        mTxtCenterRightInfo.setLayoutParams(vLayoutParams);
        
        vLayoutParams = mTxtCenterRightInfoWithoutImg.getLayoutParams();
        vLayoutParams.width = getCenterRightInfoWidth();
        mTxtCenterRightInfoWithoutImg.setLayoutParams(vLayoutParams);
    }

    /**
     * 中间区域的第一个信息右边的信息
     * @return
     */
    protected TextView getCenterRightInfoTxt() {
        return mTxtCenterRightInfo;
    }
    
    /**
     * Mirrors the color onto the no-image right text when that view exists.
     */
    public void setCenterRightInfoColor(int color){
        if (mTxtCenterRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterRightInfo.setTextColor(color);
            if (mTxtCenterRightInfoWithoutImg != null) {
                mTxtCenterRightInfoWithoutImg.setTextColor(color);
            }
            unblockLayoutRequest();
        }
        
    }
    
    /**
     * Both copies get the same visibility, so switching between the image and no-image containers
     * shows a consistent state.
     */
    public void setCenterRightInfoVisible(boolean visible) {
        if (mTxtCenterRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (mTxtCenterRightInfoWithoutImg != null) {
                mTxtCenterRightInfoWithoutImg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            unblockLayoutRequest();
        }
    }

    public void setBottomRightInfoVisible(boolean visible) {
        if (mTxtBottomRightInfo != null) {
            blockLayoutRequest();
            mTxtBottomRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * Private. setOperationText calls it to show the text and setOperationProgress calls it to
     * hide the text.
     */
    private void setOperationTextVisible(boolean visible) {
        if (mTxtOp != null) {
            blockLayoutRequest();
            mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * Replaces the button background directly. setProStatus does the same for both the text and
     * the bar together.
     */
    public void setOperationTextBackground(Drawable background) {  
        if (mTxtOp != null) {
            blockLayoutRequest();
            mTxtOp.setBackgroundDrawable(background);
            unblockLayoutRequest();
        }
    }
    
    public void setOperationTextColor(int color) {
        if (mTxtOp != null) {
            blockLayoutRequest();
            mTxtOp.setTextColor(color);
            unblockLayoutRequest();
        }
    }
    
    public void setOperationTextColor(ColorStateList color) {
        if (mTxtOp != null) {
            blockLayoutRequest();
            mTxtOp.setTextColor(color);
            unblockLayoutRequest();
        }
    }
    
    /**
     * 纯文本提示
     * @param operationTxt 文本名称
     */
    public void setOperationText(CharSequence operationTxt){
        // Empty or null text leaves the current text and visibility alone, but the progress bar is
        // still hidden below. Example: setOperationText("") on a row showing progress leaves
        // neither view visible unless the text was already showing.
        if ((mTxtOp != null) && !TextUtils.isEmpty(operationTxt)) {
            blockLayoutRequest();
            mTxtOp.setText(operationTxt);
            setOperationTextVisible(true);
            unblockLayoutRequest();
        }
        setOperationProgressVisible(false);
    }

    /**
     * Private counterpart used by setOperationText and during createOperationView to start with
     * the bar hidden.
     */
    private void setOperationProgressVisible(boolean visible) {
        if (mPrg != null) {
            blockLayoutRequest();
            mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * 设置初始值
     * 
     * @param progress 进度
     */
    public void setOperationInitialProgress(float progress) {
        // A negative value only turns the bar's initial progress off and leaves its visibility as
        // it was. Zero or more sets the value and shows the bar.
        if (mPrg != null) {
            if (progress >= 0) {
                blockLayoutRequest();
                mPrg.setInitialProgress(progress);
                mPrg.setVisibility(View.VISIBLE);
                unblockLayoutRequest();
            } else {
                mPrg.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * 终止动画 设置进度
     * 
     * @param progress
     * @param smooth 是否要有动画
     */
    public void setOperationProgress(int progress, boolean smooth) {
        // Only a positive progress updates and shows the bar, but the text is hidden either way.
        // Example: progress 0 leaves the bar untouched and still hides the text.
        if (mPrg != null) {
            blockLayoutRequest();
            if (progress > 0) {
                mPrg.setProgress(progress, smooth);
                mPrg.setVisibility(View.VISIBLE);
            }
            unblockLayoutRequest();
        }
        setOperationTextVisible(false);
    }
    /**
     * 已下载进度的最大值
     * @param mMax
     */
    public void setMaxDownloadedProgress(long mMax) {
        // The maximum is a long, unlike the float progress values passed to the other setters.
        if (mDownloadedSize != null) {
            blockLayoutRequest();
            mDownloadedSize.setMax(mMax);
            unblockLayoutRequest();
        }
    }
    
    
    /**
     * 下载进度条文本字体颜色
     * @param color
     */
    public void setProgressTextColor(int color){
        if (mDownloadedSize != null) {
            blockLayoutRequest();
            mDownloadedSize.setProgressTextColor(color);
            unblockLayoutRequest();
        }
    }
    /**
     * 设置初始进度
     * @param smoothTo 进度
     */
    public void setDowloadedInitialProgress(float smoothTo) {
        // The threshold is strictly positive. Example: 0 turns initial progress off on
        // mDownloadProgress, while 0.5 enables it, sets it and shows the bar.
        if (mDownloadProgress != null) {
            blockLayoutRequest();
            if (smoothTo>0) {
                mDownloadProgress.setInitialProgressEnabled(true);
                mDownloadProgress.setInitialProgress(smoothTo);
                mDownloadProgress.setVisibility(View.VISIBLE);
            }else {
                mDownloadProgress.setInitialProgressEnabled(false);
            }
            unblockLayoutRequest();
        }
    }
    /**
     * Targets mDownloadedSize with an inclusive threshold. Example: 0 sets an initial progress of
     * 0 and shows the bar, and only negative values turn initial progress off.
     */
    public void setDownloadedInitialProgress(float smoothTo) {
        if (mDownloadedSize != null) {
            if (smoothTo>=0) {
                blockLayoutRequest();
                mDownloadedSize.setInitialProgress(smoothTo);
                mDownloadedSize.setVisibility(View.VISIBLE);
                unblockLayoutRequest();
            }else {
                mDownloadedSize.setInitialProgressEnabled(false);
            }
        }
    }
    /**
     * 设置文字标示
     * @param errorInfo
     */
    public void setDownloadProgressErrorInfo(String errorInfo) {
        // The text is passed to the multi-theme bar's center-text slot as given.
        if (mDownloadedSize != null) {
            blockLayoutRequest();
            mDownloadedSize.setCenterText(errorInfo);
            unblockLayoutRequest();
        }
    }
    /**
     * 设置已下载进度
     * @param size
     * @param smooth
     */
    public void setDownloadedSizeProgress(float size, boolean smooth) {
        // Animation is allowed only when progress grows. Example: if the bar reads 40 and size is
        // 30, it jumps to 30 without animating even when smooth is true.
        if (mDownloadedSize != null) {
            blockLayoutRequest();
            boolean animate = smooth;
            if (size < mDownloadedSize.getProgress()) {
                animate=false;
            }
            mDownloadedSize.setProgress(size, animate);
            unblockLayoutRequest();
        }
    }
    /**
     * 重置操作进度
     */
    public void resetProgress() {
        // Zeroes both the initial and the current progress without animation. createOperationView
        // calls it right after creating the bar, before any styling.
        if (mPrg != null) {
            mPrg.setInitialProgress(0);
            mPrg.setProgress(0, false);
        }
    }
    /**非平滑停止下载*/
    public void nonSmoothForDownloadedPause(){
        // Calls nonStopToProgress on the multi-theme bar. nonSmoothForProgressBarPause does the
        // same on the plain download bar.
        if (mDownloadedSize != null) {
            blockLayoutRequest();
            mDownloadedSize.nonStopToProgress();
            unblockLayoutRequest();
        }
    }
    /**非平滑停止下载*/
    public void nonSmoothForProgressBarPause(){
        if (mDownloadProgress != null) {
            blockLayoutRequest();
            mDownloadProgress.nonStopToProgress();
            unblockLayoutRequest();
        }
    }
    /**
     * 重置已下载进度
     */
    public void resetDownloadedSizeProgress() {
        // Used by createContentView on the newly made bar, so it carries no block/unblock pair.
        if (mDownloadedSize != null) {
            mDownloadedSize.setInitialProgress(0);
            mDownloadedSize.setProgress(0, false);
        }
    }
    
    

    /**
     * INVISIBLE keeps the rating's space. setRatingGone uses GONE to release it.
     */
    public void setRatingVisible(boolean visible) {
        if (mRat != null) {
            blockLayoutRequest();
            mRat.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    public void setRatingGone(boolean gone) {
        if (mRat != null) {
            blockLayoutRequest();
            mRat.setVisibility((gone ? View.GONE : View.VISIBLE));
            unblockLayoutRequest();
        }
    }

    /**
     * 设置底部左边区域文本的宽度
     * @param width 文本宽度
     */
    public void setBottomLeftInfoWidth(int width) {
        // When the view has no params yet, new ones are built aligned to the parent's left and
        // vertically centered. Existing params only get their width changed in place.
        if (mTxtBottomInfo != null) {
            blockLayoutRequest();
            LayoutParams vLayoutParams = (LayoutParams) mTxtBottomInfo.getLayoutParams();
            if(vLayoutParams != null){
                vLayoutParams.width = width;
            }else {
                vLayoutParams = new LayoutParams(width,
                        LayoutParams.WRAP_CONTENT);
                vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                vLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mTxtBottomInfo.setLayoutParams(vLayoutParams);
            }
            unblockLayoutRequest();
        }
    }

    /**
     * Only mTxtBottomInfo is checked, but mBottomRichInfo is used as well. Both come from
     * createContentBottomView, so they exist together.
     */
    public void setBottomInfoVisible(boolean visible) {
        if (mTxtBottomInfo != null) {
            blockLayoutRequest();
            mTxtBottomInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mBottomRichInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    public void setBottomRichInfoVisible(boolean visible) {
        if (mBottomRichInfo != null) {
            blockLayoutRequest();
            mBottomRichInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    public void setCenterInfoVisible(boolean visible) {
        if (mTxtCenterInfo != null) {
            blockLayoutRequest();
            mTxtCenterInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (mTxtCenterInfoWithoutImg != null) {
                mTxtCenterInfoWithoutImg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            unblockLayoutRequest();
        }
    }

    /**
     * Has no block/unblock pair, as with the other color-only setters below.
     */
    public void setBottomInfoColor(int color) {
        if (mTxtBottomInfo != null) {
            mTxtBottomInfo.setTextColor(color);
        }
    }

    /**
     * 设置底部区域右边文本的颜色
     * @param color
     */
    public void setBottomRightInfoColor(int color) {
        if (mTxtBottomRightInfo != null) {
            mTxtBottomRightInfo.setTextColor(color);
        }
    }
    
    /**
     * Sets each center view independently, so a missing image variant does not stop the no-image
     * one from being colored.
     */
    public void setCenterInfoColor(int color) {
        if (mTxtCenterInfo != null) {
            mTxtCenterInfo.setTextColor(color);
        }
        if (mTxtCenterInfoWithoutImg != null) {
            mTxtCenterInfoWithoutImg.setTextColor(color);
        }
    }

    /**
     * 设置文字控件(第一行)宽度
     * @param width 控件宽度
     */
    public void setCenterInfoWidth(int width) {
        // Width is written into the existing params of each center view. A view without params is
        // skipped.
        if (mTxtCenterInfo != null) {
            ViewGroup.LayoutParams vLayoutParams = mTxtCenterInfo.getLayoutParams();
            if(vLayoutParams != null){
                vLayoutParams.width = width;
            }
        }
        if (mTxtCenterInfoWithoutImg != null) {
            ViewGroup.LayoutParams vLayoutParams = mTxtCenterInfoWithoutImg.getLayoutParams();
            if(vLayoutParams != null){
                vLayoutParams.width = width;
            }
        }
    }

    public void setCenter_containerVisible(boolean visible) {
        if (mCenter_container != null) {
            blockLayoutRequest();
            mCenter_container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }

    /**
     * Has no block/unblock pair, unlike the other container toggles.
     */
    public void setCenter_bottomVisible(boolean visible) {
        if (content_bottom != null) {
            content_bottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Shows exactly one of the two center variants: with-image when visible is true, otherwise the
     * no-image one.
     */
    public void setCenterWithImgContainerVisible(boolean visible) {
        if(mCenter_container != null && center_container_without_img != null){
            blockLayoutRequest();
            if (visible) {
                center_container_with_img.setVisibility(View.VISIBLE);
                center_container_without_img.setVisibility(View.INVISIBLE);
            }else{
                center_container_with_img.setVisibility(View.INVISIBLE);
                center_container_without_img.setVisibility(View.VISIBLE);
            }
            unblockLayoutRequest(); 
        }
        
    }

    /**
     * The left progress text is always hidden here, whatever the flag. The right text and the
     * multi-theme bar follow the flag.
     */
    public void setProgressLayVisible(boolean visible) {
        if (mCenterProgress != null) {
            blockLayoutRequest();
            mCenterProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (mTxtCenterProgressRightInfo != null) {
                mTxtCenterProgressRightInfo.setVisibility(visible? View.VISIBLE:View.INVISIBLE);
            }
            if (mTxtCenterProgressLeftInfo != null) {
                mTxtCenterProgressLeftInfo.setVisibility(View.INVISIBLE);
            }
            if (mDownloadedSize != null) {
                mDownloadedSize.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            unblockLayoutRequest();
        }
    }

    @Override
    public View createContentView() {
        // If inflation gives null, null is returned and no content widget fields are set.
        View view = inflate(R.layout.base_app_item_content);
        if (view != null) {
            mCenter_container = view.findViewById(R.id.center_container);
            center_container_without_img = view.findViewById(R.id.center_container_without_img);
            center_container_with_img = view.findViewById(R.id.center_container_with_img);
            mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
            mTxtTitle.setTypeface(Typeface.DEFAULT);

            mTxtWithDrawable = (TextWithDrawableView) view.findViewById(R.id.txt_with_drawable);
           
            mRat = (RatingBar) view.findViewById(R.id.rat_rating);
            
            // The rating starts hidden, so callers must show it explicitly.
            setRatingVisible(false);

            // mTxtCenterProgressLeftInfo is assigned in createContentBottomView, so this ellipsize
            // takes effect only if that method ran before this one.
            if (mTxtCenterProgressLeftInfo != null) {
                mTxtCenterProgressLeftInfo.setEllipsize(TruncateAt.END);
            }
            mTxtCenterProgressRightInfo = (TextView) view.findViewById(R.id.center_progress_right_info);
            if (mTxtCenterProgressRightInfo != null) {
                mTxtCenterProgressRightInfo.setEllipsize(TruncateAt.END);
            }

            mTxtCenterInfo = (TextView) view.findViewById(R.id.txt_center_info);
            mTxtCenterInfoWithoutImg = (TextView) view.findViewById(R.id.txt_center_info_without_img);

            //设置三个标识图标
            createImgIdentifies(view);
            // 中间区域的第一个信息右边的信息
            mTxtCenterRightInfo = (TextView) view.findViewById(R.id.txt_center_right_info);
            mTxtCenterRightInfoWithoutImg = (TextView) view.findViewById(R.id.txt_center_right_info_without_img);

            mCenterProgress = (RelativeLayout) view.findViewById(R.id.center_progress);
            // The progress widgets are built only for subclasses that override showProgress to
            // return true.
            if (showProgress()) {
                // 新下载进度条
                mDownloadedSize = new MarketMultipleThemeProgressBar(getActivity());
                // The bar is zeroed before styling, so a recycled layout never starts with stale
                // progress.
                resetDownloadedSizeProgress();
                mDownloadedSize.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
                mDownloadedSize.setProgressTextColor(getActivity().getThemeColor(R.color.item_content));
                mDownloadedSize.setDuplicateParentStateEnabled(true);
                RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout multiProgressLay = (RelativeLayout) view.findViewById(R.id.lay_multiple_progress);
                // The container is made visible explicitly before the multi-theme bar is added,
                // filling its width.
                multiProgressLay.setVisibility(View.VISIBLE);
                multiProgressLay.addView(mDownloadedSize, lp);

                // The plain download bar goes into lay_progress with the height from
                // getDownloadProgressHeight. Its own text is turned off.
                mProgressLay = (RelativeLayout) view.findViewById(R.id.lay_progress);
                // 下载进度条
                mDownloadProgress = new MarketProgressBar(getActivity());
                mDownloadProgress.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
                mDownloadProgress.setInitialProgress(0);
                mDownloadProgress.setProgressResource(R.drawable.bg_progress_blue);
                mDownloadProgress.setProgressTextVisible(false);
                mDownloadProgress.setInitialProgressResource(R.drawable.bg_progress_blue);
                mDownloadProgress.setProgressTextColor(getActivity().getThemeColor(R.color.txt_op_downloading));
                RelativeLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, getDownloadProgressHeight());
                mProgressLay.addView(mDownloadProgress, lp1);
            }
        }
        return view;
    }

    @Override
    public View createContentBottomView() {
        // No null check on the inflation result. All four bottom widgets are looked up in this
        // layout, so the bottom setters depend on this method having run.
        content_bottom = inflate(R.layout.base_app_item_content_bottom);
        mTxtCenterProgressLeftInfo = (TextView) content_bottom.findViewById(R.id.center_progress_left_info);   
        mBottomRichInfo = (RichTxtView) content_bottom.findViewById(R.id.txt_bottom_rich_info);
        mTxtBottomInfo = (TextView) content_bottom.findViewById(R.id.txt_bottom_info);
        mTxtBottomRightInfo = (TextView) content_bottom.findViewById(R.id.txt_bottom_right_info);
        return content_bottom;
    }

    /**
     * Subclasses can override this to change the height of the plain download bar set in
     * createContentView.
     */
    protected int getDownloadProgressHeight() {
        return mActivity.getDimensionPixel(R.dimen.download_progress_height);
    }
    /**
     * 设置左侧文字
     * @param txt
     */
    public void setLeftProgressIndicator(CharSequence txt) {
        // The left text is hidden by setProgressLayVisible, so this text shows only once a caller
        // makes it visible again.
        if (mTxtCenterProgressLeftInfo != null) {
            blockLayoutRequest();
            mTxtCenterProgressLeftInfo.setText(txt);
            unblockLayoutRequest();
        }
    }

    /**
     * 设置右侧标识.
     * 
     * @param txt
     */
    public void setRightProgressIndicator(CharSequence txt) {
        // After adjustBottomLayout has run, this writes to the replacement view rather than the
        // one from the layout.
        if (mTxtCenterProgressRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterProgressRightInfo.setText(txt);
            unblockLayoutRequest();
        }
    }

    public void setRightProgressColor(int color) {
        if (mTxtCenterProgressRightInfo != null) {
            blockLayoutRequest();
            mTxtCenterProgressRightInfo.setTextColor(color);
            unblockLayoutRequest();
        }
    }
    // 终止动画 设置进度
    public void setProgress(int progress, boolean smooth) {
        // Same forward-only rule as setDownloadedSizeProgress. Example: going from 70 to 0 jumps
        // without animation even when smooth is true.
        if (mDownloadProgress != null) {
            blockLayoutRequest();
            boolean animate = smooth;
            if (progress < mDownloadProgress.getProgress()) {
                animate = false;
            }
            mDownloadProgress.setProgress(progress, animate);
            unblockLayoutRequest();
        }
    }

    /**
     * 是否显示进度条,默认不显示
     * @return
     */
    public boolean showProgress(){
        // Returning true makes createContentView build both download bars.
        return false;
    }
    /**创建3个标识图标*/
    protected void createImgIdentifies(View view) {
        // One slot per badge flag bit. Slot indices 0 to 2 are the positions that
        // checkAndSetIdentImg orders badges into, and each slot is looked up by the same id here.
        mImgIdentifies = new View[3];
        mImgIdentifies[0] = view.findViewById(R.id.item_middle_img);
        mImgIdentifies[1]= view.findViewById(R.id.item_middle_img);
        mImgIdentifies[2]= view.findViewById(R.id.item_middle_img);
    }

    // 展开下载推荐,start----------------------------
    private FrameLayout mDownRecommContainer;
    @Override
    public View createExpandOpMenu() {
        // Starts empty. isDownloadRecommExpanded reports true only once addDownRecomWidget has put
        // a child in it.
        mDownRecommContainer = new FrameLayout(getActivity());
        return mDownRecommContainer;
    }

    @Override
    public void loadImages() {
        // After the row's own images load, the attached recommendation widget, if any, refreshes
        // its icons too.
        super.loadImages();
        if (mRecommendWidgetHolder != null) {
            mRecommendWidgetHolder.refreshDownloadHolderIcon();
        }
    }

    private DownloadRecommendWidgetHolder mRecommendWidgetHolder;

    protected void setDownRecomWidgetHolder(DownloadRecommendWidgetHolder holder) {
        // Throws unless overridden. addDownRecomWidget calls this hook, so any subclass that
        // attaches a recommendation widget must override it.
        throw new RuntimeException(
                "subclass must implements the method if you want to add DownloadRecommendWidgetHolder");
    }

    protected DownloadRecommendWidgetHolder getDownRecomWidgetHolder() {
        // Also throws by default. Subclasses override it to return the widget they stored in
        // setDownRecomWidgetHolder.
        throw new RuntimeException(
                "subclass must implements the method if you want to add DownloadRecommendWidgetHolder");
    }

    /**
     * Does nothing until createExpandOpMenu has made the container. Steps in order: remember the
     * holder, pass it to the subclass hook, which throws if it is not overridden, register its
     * observer, then attach its root view at full width. A throw from the hook happens before the
     * observer is registered.
     */
    public void addDownRecomWidget(DownloadRecommendWidgetHolder mDownRecommWidgetHolder) {
        if (mDownRecommContainer != null) {
            mRecommendWidgetHolder = mDownRecommWidgetHolder;
            // 子类必须实现该接口
            setDownRecomWidgetHolder(mDownRecommWidgetHolder);
            mDownRecommWidgetHolder.registerObserver();
            View recommView = mDownRecommWidgetHolder.getRootView();
            mDownRecommContainer.addView(recommView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isDownloadRecommExpanded() {
        // True only while the container holds at least one child view.
        return mDownRecommContainer != null && mDownRecommContainer.getChildCount() > 0;
    }

    /** The option menu is the recommendation's container here: it shows while it holds the widget. */
    @Override
    public void showOptionMenu(boolean show) {
        super.showOptionMenu(show || isDownloadRecommExpanded());
    }

    @Override
    public void refreshGifState() {
        // The widget's GIF state is refreshed only while it is attached to the container.
        super.refreshGifState();
        if (isDownloadRecommExpanded() && mRecommendWidgetHolder != null) {
            mRecommendWidgetHolder.refreshGifState();
        }
    }

    // 展开下载推荐,end---------------------------------

    protected boolean operationCenterInParent() {
        // The default centers the button vertically. Returning false places it at a fixed top
        // margin instead.
        return true;
    }

    public RelativeLayout getCenterProgress() {
        return mCenterProgress;
    }

    @Override
    public View createOperationView() {
        // Ignores a press while the parent row is already pressed, so tapping the row does not
        // also show the button as pressed. Releasing the press still goes through.
        RelativeLayout view = new RelativeLayout(getThemeContext()){
            @Override
            public void setPressed(boolean pressed) {
                ViewParent parent = getParent();
                if(pressed && (parent instanceof View) && ((View) parent).isPressed()){
                    return;
                }
                super.setPressed(pressed);
            }
        };
        // operation
        mTxtOp = new TextView(getThemeContext());
        mTxtOp.setGravity(Gravity.CENTER);
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));

        // The text and the bar duplicate the state of this container, so its filtered pressed
        // state is what their state drawables show.
        mTxtOp.setDuplicateParentStateEnabled(true);
        mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
        // The same placement rule is repeated for the progress bar below, so the two views overlap
        // exactly.
        if (operationCenterInParent()) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp.topMargin = getActivity().getThemeDimensionPixel(R.dimen.list_item_op_magin_top);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(mTxtOp, lp);
        // progress
        mPrg = new MarketProgressBar(getActivity());
        mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));

        // Called only after mPrg is assigned, because resetProgress skips a null bar.
        resetProgress();
        mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));
        mPrg.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
        mPrg.setDuplicateParentStateEnabled(true);

        // The bar starts hidden and the text shows, until setOperationProgress swaps them.
        setOperationProgressVisible(false);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
        if (operationCenterInParent()) {
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp1.topMargin = getActivity().getThemeDimensionPixel(R.dimen.list_item_op_magin_top);
        }
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(mPrg, lp1);
        // Clicks on the whole container reach onClick, where the holder forwards them to the
        // listener.
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Status 0 or any unknown value uses the default button style, 1 the yellow style and 2 the
     * open style. Background and text colors go to both the text and the bar, so switching between
     * them keeps the same look.
     */
    public void setProStatus(int proStatus) {
        Drawable bg = null;
        ColorStateList csl = null;
        switch (proStatus) {
            case 0:
                bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                csl = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                break;
            case 2:
                bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                csl = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;
            case 1:
                bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                csl = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
                break;
            default:
                bg = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                csl = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                break;
        }
        if (getOperationTxt() != null) {
            getOperationTxt().setBackgroundDrawable(bg);
            getOperationTxt().setTextColor(csl);
        }
        if (getOperationBar() != null) {
            getOperationBar().setBackgroundDrawable(bg);
            getOperationBar().setProgressTextColor(csl);
        }
    }


    @Override
    public Object getDecorKey() {
        // No decor key, so the holder supplies no key for a decor image.
        return null;
    }

    @Override
    public Object getHolder() {
        return this;
    }

    @Override
    public Object getIconKey() {
        // No icon key is returned from this class.
        return null;
    }

    @Override
    public TextView[] getMarqueeTextViews() {
        return mMarqueeTextViews;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the operation view are forwarded, and the listener receives this holder.
        if (v == getOperationView()) {
            if (mOnOperationClickListener != null) {
                mOnOperationClickListener.onOperationClick(this);
            }
        }
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // Nothing is loaded in the background here.
        return null;
    }

    /**
     * Receives the holder whose operation area was tapped, so one listener can serve every row.
     */
    public static interface OnOperationClickListener {
        public void onOperationClick(BaseAppItemHolder<?> holder);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void ajustOperateViewLayout() {
    }

    @Override
    public void triggerBodyBottom(boolean hidOrShow) {
        // After the inherited toggle, flips the expand status stored on BaseAppInfo data: EXPAND
        // becomes COLLAPSED and any other status becomes EXPAND. Other data types are left alone.
        super.triggerBodyBottom(hidOrShow);

        if (getData() instanceof BaseAppInfo) {
            BaseAppInfo appInfo = (BaseAppInfo) getData();
            if (appInfo.getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
                appInfo.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
            } else {
                appInfo.setExpandStatus(BaseAppInfo.ExpandStatus.EXPAND);
            }
        }
    }

}
