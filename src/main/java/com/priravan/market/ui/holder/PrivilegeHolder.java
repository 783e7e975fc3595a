/*
 * Shows an app item whose bottom line counts down to a deadline, with an extra single-line text
 * below. setupCountDown subtracts the server time from the data's deadline and, if time is left,
 * starts a CountDown that ticks every 1000 ms and writes each formatted remaining time into the
 * bottom info through setTime. When it finishes, the DataInvalide callback, if one is set,
 * receives the expired item. setupCountDown calls clearCountDown first, so binding again cancels
 * the earlier timer instead of leaving two writing into one row.
 */
package com.priravan.market.ui.holder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.control.CountDown;
import com.priravan.market.model.AppInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;

public class PrivilegeHolder extends AppInfoHolder {

    /**
     * Null until createBodyBottomView runs, so setting its text must wait for that.
     */
    public TextView privilegeDscript;
    /**
     * Each tick's text goes to the bottom info line; layout requests are ignored; finishing
     * notifies datacallback only when one is set.
     */
    private CountDown.CallBackForCountDown mCountDownListener = new CountDown.CallBackForCountDown() {

        @Override
        public void onProgressPublish(CharSequence msg, int percent) {
            setTime(msg);
        }

        @Override
        public void requestLayout() {
        }

        @Override
        public void onCountDownFinish() {
            if (datacallback != null){
                datacallback.purgeInvalideData(getData());
            }
        }
    };
    private CountDown countDown;
    /**
     * Optional; with none set, a finished countdown changes nothing else.
     */
    private DataInvalide datacallback;

    public PrivilegeHolder(MarketBaseActivity activity,
            ImageListAdapter listAdapter, AppInfo data) {
        super(activity, listAdapter, data);

    }

    protected void setTime(CharSequence info) {
        setTxtBottomInfo(info, null);
    }

    public void setDatacallback(DataInvalide datacallback) {
        this.datacallback = datacallback;
    }

    public void setPrivilegeBottomDescript(CharSequence sequence) {

        // A null sequence leaves the current text in place.
        if (sequence != null) {
            privilegeDscript.setText(sequence);
        }
    }

    public void setPrivilegeBottomDescript(int  visible) {
        if (privilegeDscript != null){
            privilegeDscript.setVisibility(visible);
        }
    }

    @Override
    public int getOperatorWidth() {
        return getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width);
    }

    @Override
    protected boolean isBodyBottomViewDefaultHide() {
        return false;
    }

    @Override
    public View createBodyBottomView() {
        View view = inflate(R.layout.subject_info_bottom);
        View deviderline = view.findViewById(R.id.deviderline);

        // The divider is hidden and the description is forced onto a single line.
        if (view != null) {
            privilegeDscript = (TextView) view.findViewById(R.id.txt_subject_info);
            deviderline.setVisibility(View.GONE);
            privilegeDscript.setSingleLine();
        }
        return view;
    }

    public void setupCountDown() {
        clearCountDown();
        long deadLineTile = getData().getDeadline();
        long now = JSONProtocol.currentServerTMS();

        // Example: a deadline 10000 ms ahead of server time starts a 10 s countdown in 1000 ms
        // steps; zero or less starts nothing and leaves the bottom text as it was.
        long difference = deadLineTile - now; // 大于0时说明服务器时间在截止时间前

        // 如果服务器时间在截止时间之后则不显示倒计时
        if (difference > 0) {
            (countDown = new CountDown(getActivity(), mCountDownListener, -1,
                    difference, 1000,
                    R.string.banner_action_end) {

                @Override
                protected void clipRestTimeForFormat(long day, long hour, long minute,
                        long second, SpannableStringBuilder strInfo) {
                    // 只显示最大的非零时间单位
                    if (day == 0 && hour == 0 && minute == 0) {
                        // Example: 0 days, 0 h, 3 min, 20 s falls here in the minutes branch and
                        // shows only "3" followed by the minute unit.
                        strInfo.append(second + "").append(" ").append(
                                time_second);
                        // endIndex covers only the digits after startIndex, so only the number is
                        // colored, not the unit.
                        endIndex = startIndex + (String.valueOf(second)).length();
                        strInfo.setSpan(new ForegroundColorSpan(secondColorId),
                                startIndex, endIndex,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    } else if (day == 0 && hour == 0) {
                        strInfo.append(minute + "").append(" ").append(
                                time_minute);
                        endIndex = startIndex + (String.valueOf(minute)).length();
                        strInfo.setSpan(new ForegroundColorSpan(minuteColorId),
                                startIndex, endIndex,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (day == 0) {
                        strInfo.append(hour + "").append(" ").append(time_hour);
                        endIndex = startIndex + (String.valueOf(hour)).length();
                        strInfo.setSpan(new ForegroundColorSpan(hourColorId),
                                startIndex, endIndex,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        strInfo.append(day + "").append(" ").append(time_day);
                        endIndex = startIndex + (String.valueOf(day)).length();
                        strInfo.setSpan(
                                new ForegroundColorSpan(dayColorId),
                                startIndex, endIndex,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                }

            }).setTimeColor(R.color.general_rule_c_9,
                    R.color.general_rule_c_9, R.color.general_rule_c_9,
                    R.color.general_rule_c_9);
            countDown.initCountTime(difference);
            countDown.start();
        }
    }

    /**
     * Does nothing when no timer exists, so repeated calls are harmless.
     */
    public void clearCountDown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Receives the item whose countdown has reached its end.
     */
    public interface DataInvalide{
        void purgeInvalideData(AppInfo info);
     }
}
