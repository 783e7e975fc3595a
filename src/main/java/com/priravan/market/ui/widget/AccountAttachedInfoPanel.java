/*
 * Builds a row of three circular account items, each showing a label and a count. Each item view
 * is stored in a SparseArray under its type number, so setData and refreshItemView can update
 * values later. addAccountItemViews or reInitData must run first; until then setData does nothing.
 * Building also registers the panel as a DataPref observer, which shows or hides a red dot on the
 * FOLLOW item, and unRegisterObserver removes that registration. Clicking an item passes that
 * item's AccountItemInfo to the registered listener.
 */
package com.priravan.market.ui.widget;

import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class AccountAttachedInfoPanel extends LinearLayout implements DataPref.DataPrefObserver {

    /**
     * Maps each AccountItemInfoType number to its item view. addAccountItemViews fills it, and
     * reInitData replaces it.
     */
    private SparseArray<AccountItemInfoView> views;
    private MarketBaseActivity mActivity;
    /**
     * Every placement assigns fresh params here, so children placed earlier keep their own params.
     */
    private RelativeLayout.LayoutParams rParams;
    private OnAccountItemClickLister mListener;

    public AccountAttachedInfoPanel(MarketBaseActivity activity) {
        super(activity);
        this.mActivity = activity;
        this.views = new SparseArray<AccountItemInfoView>();
    }

    public void setData(List<AccountItemInfo> list) {
        // Until addAccountItemViews has registered views there is nothing to update. A null or
        // empty list is also a no-op.
        if (list == null || list.size() <= 0 || views == null || views.size() <= 0) {
            return;
        }
        for (AccountItemInfo info : list) {
            int type = info.getType().getAccountItemInfoType();
            // An entry whose type has no registered view is skipped silently.
            AccountItemInfoView itemInfoView = views.get(type);
            if (itemInfoView != null) {
                // A negative count is shown as the themed indicator string instead of a number.
                if (info.getValues() < 0) {
                    itemInfoView.setValue(mActivity.getThemeString(R.string.account_personal_wealth_indicator));
                } else {
                    itemInfoView.setValue(info.getValues() + "");
                }
            }
        }
    }

    public void refreshItemView(AccountItemInfoType accountItemInfoType, long value) {
        // This returns early unless the map holds more entries than the type's number. Example:
        // with three registered views, RECORD (3) and COLLECT (4) return here.
        if (views == null || views.size() <= accountItemInfoType.getAccountItemInfoType()) {
            return;
        }
        AccountItemInfoView infoView = views.get(accountItemInfoType.getAccountItemInfoType());
        if (infoView != null) {
            if (value < 0) {
                infoView.setValue(mActivity.getThemeString(R.string.account_personal_wealth_indicator));
            } else {
                infoView.setValue("" + value);
            }
        }
    }

    public void setOnAccountItemClickListener(OnAccountItemClickLister listener) {
        this.mListener = listener;
    }

    /**
     * list must hold at least three entries, because indexes 0 to 2 are read unconditionally. The
     * index sets the position: 0 is left, 1 is centre, 2 is right.
     */
    public void addAccountItemViews(List<AccountItemInfo> list) {
        RelativeLayout containerItem = new RelativeLayout(mActivity);
        RelativeLayout layout = new RelativeLayout(mActivity);
        int size = 3;
        final AccountItemInfoView itemInfoViews[] = new AccountItemInfoView[size];
        for (int i = 0; i < size; i++) {
            final AccountItemInfo itemInfo = list.get(i);
            // A null entry leaves its slot empty and registers no view for it.
            if (itemInfo == null) {
                continue;
            }
            itemInfoViews[i] = new AccountItemInfoView(mActivity, itemInfo);
            itemInfoViews[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after building still
                    // receives clicks.
                    if (mListener != null) {
                        mListener.onAccountItemClickListener(itemInfo);
                    }
                }
            });
            itemInfoViews[i].setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.circle_bg_selector));
            itemInfoViews[i].setData(itemInfo);
            // Keys are type numbers, so a second entry of the same type replaces the first in the
            // map.
            views.put(itemInfo.getType().getAccountItemInfoType(), itemInfoViews[i]);
        }
        //左边的item
        rParams = new RelativeLayout.LayoutParams(mActivity.dip2px(52), mActivity.dip2px(52));
        rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParams.leftMargin = mActivity.dip2px(32);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(itemInfoViews[0], rParams);
        //中间的item
        rParams = new RelativeLayout.LayoutParams(mActivity.dip2px(52), mActivity.dip2px(52));
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(itemInfoViews[1], rParams);
        //右边的item
        rParams = new RelativeLayout.LayoutParams(mActivity.dip2px(52), mActivity.dip2px(52));
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.rightMargin = mActivity.dip2px(32);
        layout.addView(itemInfoViews[2], rParams);

        // The initial dot is set on the third slot by position, while onDataPrefChange later finds
        // the dot's view by FOLLOW type. The two target the same view only when the third entry is
        // FOLLOW.
        if (DataPrefBranch.getInstance(mActivity).isFollowMsgRedDot()) {
            itemInfoViews[2].setMenuRedDotVisible(View.VISIBLE);
        } else {
            itemInfoViews[2].setMenuRedDotVisible(View.INVISIBLE);
        }

        // Each build registers the panel again. unRegisterObserver is the only removal.
        DataPref.getInstance(mActivity).registerDataPrefObserver(this);

        rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerItem.addView(layout, rParams);
        addView(containerItem);
    }

    public void reInitData(List<AccountItemInfo> list) {
        // The map is replaced before the rebuild, so later updates cannot reach views that were
        // removed.
        views = new SparseArray<AccountItemInfoView>();
        removeAllViews();
        addAccountItemViews(list);
    }

    public void unRegisterObserver() {
        DataPref.getInstance(mActivity).unregisterDataPrefObserver(this);
    }


    @Override
    public void onDataPrefChange(final String key, Object oldValue, Object newValue) {
        // Only this key is handled. newValue must be a non-null Boolean: null fails on unboxing
        // and any other type fails the cast.
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            final boolean result = (Boolean) newValue;
            // The visibility change runs in a Runnable posted through the activity, not directly
            // inside the callback.
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    if (result) {
                        // This expects a FOLLOW view to be registered in the map when the Runnable
                        // runs.
                        views.get(AccountItemInfoType.FOLLOW.getAccountItemInfoType()).setMenuRedDotVisible(View.VISIBLE);
                    } else {
                        views.get(AccountItemInfoType.FOLLOW.getAccountItemInfoType()).setMenuRedDotVisible(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * One item's data: its label, its count (a negative count shows the indicator string), and the
     * type that keys its view.
     */
    public static class AccountItemInfo {
        private String lableName;
        private long values;
        private AccountItemInfoType type;


        public AccountItemInfo(String lableName, long values,
                               AccountItemInfoType type) {
            super();
            this.lableName = lableName;
            this.values = values;
            this.type = type;
        }


        public AccountItemInfoType getType() {
            return type;
        }

        public void setType(AccountItemInfoType type) {
            this.type = type;
        }

        public String getLableName() {
            return lableName;
        }

        public void setLableName(String lableName) {
            this.lableName = lableName;
        }

        public long getValues() {
            return values;
        }

        public void setValues(long values) {
            this.values = values;
        }

    }

    /**
     * 账户中心每个item的信息
     *
     */
    public class AccountItemInfoView extends RelativeLayout {
        private TextView tv_lableName;
        private TextView tv_value;
        private LinearLayout contentContainer;
        private int textSizeTwo;
        private int textSizeThree;
        private ImageView menuRedDot;
        private AccountItemInfo itemInfo;
        private LinearLayout.LayoutParams lParams;
        private RelativeLayout.LayoutParams rParams;


        public AccountItemInfoType getInfoType() {
            return itemInfo.getType();
        }


        /**
         * 显示menu上的提醒消息
         *
         * @param visibility
         */
        public void setMenuRedDotVisible(int visibility) {
            this.menuRedDot.setVisibility(visibility);
        }

        /**
         * Sets the enclosing panel's mActivity to this activity. It also caches the two font sizes
         * that setValue chooses between.
         */
        public AccountItemInfoView(MarketBaseActivity activity, AccountItemInfo itemInfo) {
            super(activity);
            AccountAttachedInfoPanel.this.mActivity = activity;
            this.itemInfo = itemInfo;
            this.textSizeTwo = mActivity.getThemeDimensionPixel(R.dimen.text_size_16_pt);
            this.textSizeThree = mActivity.getThemeDimensionPixel(R.dimen.text_size_14_pt);
            initView();
        }

        /**
         * A transparent cell with the label stacked over the value, centred, and a red-dot image
         * pinned to the top-right corner.
         */
        private void initView() {
            this.setBackgroundColor(Color.TRANSPARENT);
            int padding = mActivity.dip2px(1);
            contentContainer = new LinearLayout(mActivity);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            contentContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            tv_lableName = new TextView(mActivity);
            tv_lableName.setGravity(Gravity.CENTER);
            tv_lableName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_14_pt));
            tv_lableName.setTextColor(mActivity.getThemeColor(R.color.personal_center_attachedinfo_txt));
            tv_lableName.setPadding(padding, padding, padding, padding);
            lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentContainer.addView(tv_lableName, lParams);
            //设置查询到的值
            tv_value = new TextView(mActivity);
            tv_value.setGravity(Gravity.CENTER);
            tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.text_size_15_pt));
            tv_value.setTextColor(mActivity.getThemeColor(R.color.personal_center_attachedinfo_txt));
            lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentContainer.addView(tv_value, lParams);


            rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(contentContainer, rParams);

            menuRedDot = new ImageView(mActivity);
            menuRedDot.setPadding(padding, padding, padding, padding);
            menuRedDot.setImageResource(R.drawable.bg_msg_bubble);
            rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The dot starts hidden, and only setMenuRedDotVisible shows it.
            menuRedDot.setVisibility(INVISIBLE);
            addView(menuRedDot, rParams);
        }


        public void setLableName(CharSequence text) {
            if (tv_lableName != null)
                tv_lableName.setText(text);
        }


        /**
         * Trimmed text of up to three characters uses the 16pt size. Longer text uses the 14pt
         * size and is capped past four characters. Example: "1234" shows as is; "12345" shows
         * "9999+".
         */
        public void setValue(CharSequence values) {
            if (tv_value != null) {
                String text = values.toString().trim();
                int length = text.length();
                if (length <= 2) {
                    tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTwo);
                    tv_value.setText(text);
                } else if (length <= 3) {
                    tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTwo);
                    tv_value.setText(text);
                } else {
                    tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeThree);
                    if (length > 4) {
                        text = "9999+";
                    }
                    tv_value.setText(text);
                }
            }
        }


        public void setData(AccountItemInfo data) {
            this.setLableName(data.getLableName());
            // RECORD always shows the indicator string, whatever its count.
            if (data.type == AccountItemInfoType.RECORD) {
                this.setValue(mActivity.getThemeString(R.string.account_personal_wealth_indicator));
            } else {
                if (data.getValues() < 0) {
                    this.setValue(mActivity.getThemeString(R.string.account_personal_wealth_indicator));
                } else {
                    this.setValue(data.getValues() + "");
                }
            }
        }
    }

    /**
     * Each constant's number is the key its view is stored under in the panel's map.
     */
    public static enum AccountItemInfoType {
        PRIZE(0), NUMBOX(1), FOLLOW(2), RECORD(3), COLLECT(4);
        private int accountInfoType;

        private AccountItemInfoType(int type) {
            this.accountInfoType = type;
        }

        public int getAccountItemInfoType() {
            return accountInfoType;
        }
    }

    /**
     * Receives the AccountItemInfo of the clicked item.
     */
    public static interface OnAccountItemClickLister {
        void onAccountItemClickListener(AccountItemInfo info);
    }
}
