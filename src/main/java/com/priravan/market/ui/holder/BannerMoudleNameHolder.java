/*
 * Builds a titled module block: a vertical LinearLayout with a header row, made of a weighted
 * title and a "more" label, above a FrameLayout that hosts the root view of another ImageItem.
 * setupHolder chooses the title and the header behaviour from the data type and the activity's
 * theme, then applies the theme colours. For topic data (type 43), a tap on the header opens
 * either a web page or a forum details screen, chosen by the AppInfo passed to setAppInfo. The
 * holder loads no images of its own.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

public class BannerMoudleNameHolder extends
		BaseHolder<BannerInfo> implements ImageItem, View.OnClickListener{
	private LinearLayout mRootView;
	private LinearLayout mTopLayout;
    private FrameLayout mContentLayout;
    
    private TextView mTitleView;
    private TextView mOperateView;

    private ImageItem mContentHolder;
    
    /**
     * Supplies the forum id, name and URL used by the header click; until it is set, the click
     * does nothing.
     */
    private AppInfo mAppInfo;
    
    public BannerMoudleNameHolder(MarketBaseActivity activity, BannerInfo data,
			ImageListAdapter adapter) {
        super(activity, data, adapter);
        
        initView();
	}

    public void initView() {
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        
        mTopLayout = new LinearLayout(mActivity);
        mTopLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        mTitleView = new TextView(mActivity);
        mTitleView.setText("精彩内容");
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.text_size_24_pt));
        mTitleView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTitleView.setLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // The same 12dp horizontal padding is used for both header labels.
        int width = getActivity().dip2px(12);
        mTitleView.setPadding(width, 0, width, 0);
        // A zero width with weight 1 lets the title take all the space the "more" label leaves, so
        // long titles are cut with an ellipsis instead of pushing the label out.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        mTopLayout.addView(mTitleView, layoutParams);
        
        mOperateView = new TextView(mActivity);
        mOperateView.setText("更多");
        mOperateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
        mOperateView.setTextColor(getActivity().getThemeColor(R.color.detail_button_color_default));
        mOperateView.setLines(1);
        mOperateView.setEllipsize(TextUtils.TruncateAt.END);
        mOperateView.setGravity(Gravity.BOTTOM);
        mOperateView.setPadding(width, 0, width, 0);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTopLayout.addView(mOperateView, layoutParams);
        
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                (int) getActivity().getThemeDimensionPixel(R.dimen.banner_multi_subscribe_title_height));
        mRootView.addView(mTopLayout, layoutParams);
        
        // Registering the listener also makes the header clickable; setupHolder later sets
        // clickability by whether the data is a topic.
        mTopLayout.setOnClickListener(this);
        
        mContentLayout = new FrameLayout(mActivity);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContentLayout, layoutParams);
    }
    
    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public boolean isTopic() {
        // Type 43 marks topic data; setupHolder then casts the data to NewStyleTopicInfo, so such
        // data must be of that class.
        return (getData().getType() == 43);
    }
    
    /**
     * Data must be set before this call, since every branch reads getData().
     */
    public void setupHolder() {
        mTopLayout.setClickable(isTopic());
        mOperateView.setVisibility(isTopic() ? View.VISIBLE : View.GONE);
        
        DetailThemeInfo theme = getActivity().getThemeInfo();
        if (isTopic()) {
            String templateName = ((NewStyleTopicInfo) getData()).getGroupName();
            mTitleView.setText(StringUtils.isEmpty(templateName) ? getActivity().getThemeString(R.string.forum_title) : templateName);
        } else {
            final String srcTaskName = "精彩内容";
            // The default title is used unless the theme has at least four model titles; the entry
            // at index 3 is read, and an empty entry also falls back to the default.
            if (theme == null || theme.getModelTitles() == null || theme.getModelTitles().size() < 4) {
                mTitleView.setText(srcTaskName);
            } else {
                String templateName = (String) theme.getModelTitles().get(3);
                mTitleView.setText(StringUtils.isEmpty(templateName) ? srcTaskName : templateName);
            }
        }
        
        changeUITheme(theme);
    }
    
    public void changeTitleName(String name) {
        // Topic titles come only from the group name, so renames are ignored for topics, and empty
        // names are ignored too.
        if (isTopic() || StringUtils.isEmpty(name))
            return;
        mTitleView.setText(name);
    }
    
    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        // Style type 0 keeps the colours set in initView.
        if (themeInfo == null || themeInfo.getStyleType() == 0)
            return;
        mTitleView.setTextColor(themeInfo.getTitleColor());
        mOperateView.setTextColor(themeInfo.getButtonColor());
        mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
    }
    
    @Override
    public View getRootView() {
        return mRootView;
    }

    public void addContentHolder(ImageItem contentHolder) {
        if (contentHolder != null) {
            // Only one content view is held; a non-null holder replaces the previous one, and null
            // leaves it unchanged.
            mContentLayout.removeAllViews();
            mContentHolder = contentHolder;
            LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mContentLayout.addView(contentHolder.getRootView(), llp);
        }
    }
    
    public ImageItem getContentHolder() {
        return mContentHolder;
    }

    /**
     * Left empty: the content holder's images are neither started nor cancelled from here.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }

    @Override
    public void onClick(View v) {
        // Only the header reacts, and only for topic data with an AppInfo set.
        if (v == mTopLayout) {
            if (!isTopic()) 
                return;
            if(null == mAppInfo)
                return;
            
            PathAnalysis.append(18415621L);
            Intent mIntent = new Intent();
            // A forum id of zero or less opens the forum's more-URL in a web page with a fixed
            // title; a positive id opens forum details for that id, passed as a string, and waits
            // for a result.
            if (mAppInfo.getForumId() <= 0) {
                mIntent.setClass(mActivity, WebPageActivity.class);
                mIntent.putExtra("EXTRA_TITLE", mActivity.getThemeString(R.string.forum_title_anzhi));
                mIntent.putExtra("EXTRA_ALLOW_CHANGE_TITLE", false);
                mIntent.putExtra("EXTRA_URL", mAppInfo.getForumMoreUrl());
                mIntent.putExtra("EXTRA_POST_WEB_LOADCOMPLETE", true);
                mActivity.startActivity(mIntent);
            } else {
                mIntent.setClass(mActivity, ForumDetailsActivity.class);
                mIntent.putExtra("FORUM_ID", mAppInfo.getForumId() + "");
                mIntent.putExtra("FORUM_TITLE", mAppInfo.getForumName());
                mActivity.startActivityForResult(mIntent, 3841);
            }
        }
    }

}
