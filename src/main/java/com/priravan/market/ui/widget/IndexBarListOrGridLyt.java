/*
 * Lays a list or a 4-column grid, chosen at construction, under a right-aligned 40dp IndexBarView
 * and a centered 30dp letter overlay. This layout listens to the bar for section picks. On each
 * pick it reads the adapter then set on the list, scrolls to the start of every section whose
 * group name equals the letter, and shows the letter while a finger is down. The adapter must be a
 * MarketSectionListAdapter whose sections are BaseGroupInfo; callers set it through
 * getAbsListView.
 */
package com.priravan.market.ui.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.MarketSectionListAdapter;

public class IndexBarListOrGridLyt extends RelativeLayout implements IndexBarView.SectionSelectedListener {
    private AbsListView mAbsListView;
    private MarketSectionListAdapter mAdapter;
    /**
     * Fixed at construction; decides both the view type and whether a column count is set.
     */
    private boolean isListOrGrid;//true  is List, false is Grid
    private IndexBarView mIndexBar;
    private TextView mLetterText;
    private MarketBaseActivity mActivity;

    public IndexBarListOrGridLyt(MarketBaseActivity mContext, Boolean isList) {
        super(mContext);
        mActivity = mContext;
        isListOrGrid = isList;
        if (isListOrGrid) {
            mAbsListView = new MarketListView(mContext);

        } else {
            mAbsListView = new MarketGridView(mActivity);

        }

        initView();
        // Must follow initView, which is where mIndexBar is created.
        mIndexBar.setSectionSelectedListener(this);
    }

    private void initView() {
        //titleLetter
        LayoutParams letterParams = new LayoutParams(mActivity.dip2px(30), mActivity.dip2px(30));
        letterParams.addRule(CENTER_IN_PARENT);

        LayoutParams indexParams = new LayoutParams(mActivity.dip2px(40), LayoutParams.MATCH_PARENT);
        indexParams.addRule(ALIGN_PARENT_RIGHT);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        if (!isListOrGrid) {
            ((MarketGridView) mAbsListView).setNumColumns(4);
        }

        mIndexBar = new IndexBarView(mActivity);
        mLetterText = new TextView(mActivity);
        mLetterText.setGravity(Gravity.CENTER);
        mLetterText.setVisibility(View.GONE);
        mLetterText.setBackgroundColor(Color.GRAY);
        mLetterText.setTextColor(Color.WHITE);

        // Children are added in drawing order, so the letter overlay is drawn on top of the list
        // and the bar.
        addView(mAbsListView, layoutParams);
        addView(mIndexBar, indexParams);
        addView(mLetterText, letterParams);

    }

    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    @Override
    public void onSectionPositionSelected(int position, String letter) {
        //Re-read the adapter on every selection
        mAdapter = (MarketSectionListAdapter) mAbsListView.getAdapter();

        Object[] sections = mAdapter.getSections();
        for (int j = 0; j < sections.length; j++) {
            // On release the letter is null, equals never matches, and no scroll happens.
            if (((BaseGroupInfo) sections[j]).getGroupName().equals(letter)) {
                mAbsListView.setSelection(mAdapter.getPositionForSection(j));
            }
        }
        // The bar reports -1 on finger up, which hides the overlay; any pick of 0 or more shows
        // the letter.
        if (position > -1) {
            mLetterText.setText(letter);
            mLetterText.setVisibility(View.VISIBLE);
        } else {
            mLetterText.setVisibility(View.GONE);
        }

    }

}
