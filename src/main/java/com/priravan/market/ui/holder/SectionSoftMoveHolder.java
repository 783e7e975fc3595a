/*
 * Header for an app-moving list that shows which storage an app lives on and how full that storage
 * is. setHeader reads the free and total sizes of internal and external storage and picks the pair
 * that matches the app's FLAG_EXTERNAL_STORAGE bit. It then writes a used/total text, the matching
 * storage icon and a percentage into the progress bar that createContentView built. That bar is
 * created in code and added to the ll_space container of the inflated layout. Taps on the root go
 * to the optional header listener.
 */
package com.priravan.market.ui.holder;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.BaseFileUtils;
import com.priravan.market.util.StringFormatUtils;

public class SectionSoftMoveHolder<Data> extends BaseHolder<Data> implements ImageItem {
    public interface ISectionHeaderClickListener {
        public void onSectionHeaderClick();
    }

    /**
     * Null until set; the click handler checks it on every tap, so taps before then do nothing.
     */
    private ISectionHeaderClickListener sectionHeaderClickListener;
    public void setSectionHeaderClickListener(ISectionHeaderClickListener l) {
        sectionHeaderClickListener = l;
    }

    protected TextView mTxtItemSpace, mTxtSectionLocation;
    protected ImageView mIvLocation;
    protected View mRootView;
    protected MarketProgressBar mPbSpace;

    /**
     * Views are built here, once, so every setter below works on the same cached views.
     */
    public SectionSoftMoveHolder(MarketBaseActivity activity, Data data) {
        super(activity, data);
        createContentView();
    }

    public void setItemSpace(CharSequence spaceInfo) {
        if (mTxtItemSpace != null) {
            mTxtItemSpace.setText(spaceInfo);
        }
    }

    /**
     * A null location is ignored and keeps the earlier text.
     */
    public void setSectionLocation(CharSequence location) {
        if (location == null)
            return;
        mTxtSectionLocation.setText(location);

    }

    /**
     * Sets the storage icon in iv_location; setHeader passes either the phone or the SD card
     * drawable from the theme.
     */
    public void setSectionArrowRes(final Drawable drawable) {
        if (mIvLocation == null)
            return;

        mIvLocation.setImageDrawable(drawable);
    }

    /**
     * A null app leaves the header untouched. All four sizes are read on each call, though only
     * the pair for the app's storage is used.
     */
    public void setHeader(InstalledAppInfo app) {
        if(app != null) {
            long freeInternalSize = BaseFileUtils.getAvailableInternalMemorySize();
            long totalInternalSize = BaseFileUtils.getTotalInternalMemorySize();
            long freeExternalSize = BaseFileUtils.getAvailableExternalMemorySize();
            long totalExternalSize = BaseFileUtils.getTotalExternalMemorySize();
            // Used space and percentage stay 0 unless the chosen storage reports a nonzero total.
            long occupiedSize = 0;
            int percentage = 0;
            // 内存
            if (app.getApplicationInfo() != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                // Reached when the app's ApplicationInfo has FLAG_EXTERNAL_STORAGE set; used space
                // is the external total minus its free space.
                occupiedSize = totalExternalSize - freeExternalSize;
                setItemSpace(StringFormatUtils.formatFileSize(occupiedSize, true) + "/"
                    + StringFormatUtils.formatFileSize(totalExternalSize, true));
                setSectionArrowRes(getActivity().getThemeDrawable(R.drawable.ic_sdcard));
                if (totalExternalSize != 0) {
                    // Multiplies before dividing so integer division keeps the fraction: 3 GB used
                    // of 16 GB gives 3*100/16 = 18, truncated from 18.75. The zero check above
                    // avoids dividing by zero and leaves the bar at 0.
                    percentage = (int) (occupiedSize * 100 / totalExternalSize);
                }
            } else {
                // Taken when the flag is clear or there is no ApplicationInfo, so internal storage
                // is the default.
                occupiedSize = totalInternalSize - freeInternalSize;
                setItemSpace(StringFormatUtils.formatFileSize(occupiedSize, true) + "/"
                    + StringFormatUtils.formatFileSize(totalInternalSize, true));
                setSectionArrowRes(getActivity().getThemeDrawable(R.drawable.ic_phone));
                if (totalInternalSize != 0) {
                    percentage = (int) (occupiedSize * 100 / totalInternalSize);
                }
            }
            // Runs for both branches, so the bar always follows the storage that was shown in the
            // text.
            setProgress(percentage);
        }
    }

    /**
     * setHeader passes a whole percentage computed from used and total space.
     */
    public void setProgress(int percent){
        if(mPbSpace != null) {
            mPbSpace.setProgress(percent);
        }
    }

    protected View createContentView() {
        mRootView = inflate(R.layout.section_header_softmove_item);
        mTxtSectionLocation = (TextView) mRootView
                .findViewById(R.id.txt_section_location);
        mTxtItemSpace = (TextView) mRootView.findViewById(R.id.txt_section_space);
        mIvLocation = (ImageView) mRootView.findViewById(R.id.iv_location);
        LinearLayout llSpace = (LinearLayout) mRootView.findViewById(R.id.ll_space);
        // The bar is built in code and starts at 0 until setHeader runs. Duplicating the parent
        // state lets it show the row's pressed state, and it fills the row's width at the
        // download_progress_height height.
        mPbSpace = new MarketProgressBar(getActivity());
        mPbSpace.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        mPbSpace.setInitialProgress(0);
        mPbSpace.setProgressResource(R.drawable.bg_progress_blue);
        mPbSpace.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().getDimensionPixel(R.dimen.download_progress_height));
        llSpace.addView(mPbSpace, lpProgress);

        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sectionHeaderClickListener != null)
                    sectionHeaderClickListener.onSectionHeaderClick();
            }
        });
        return mRootView;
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
