/*
 * A CountDownTimer that renders the remaining time as localized day, hour, minute and second text,
 * with an optional title prefix and each number colored, and pushes it to a callback. onTick
 * stores the remaining millis, asks for a relayout once 60 seconds or less remain, and publishes
 * the text only when it differs from the last published text. onFinish forwards to the callback.
 * transformMillis splits millis into units and clipRestTimeForFormat appends the text. spanText
 * then colors the numbers by advancing the shared startIndex field through the builder, so these
 * steps must run in order on one builder.
 */
package com.priravan.market.control;

import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class CountDown extends CountDownTimer {

    public interface CallBackForCountDown {
        static final int COUNT_NOT_ARRIVAL = -1;
        static final int COUNT_NOT_OVER = 1;
        /**
         * Threshold in seconds at or below which onTick asks the callback to relayout.
         */
        static final int COUNT_DEFAULT = 60;

        public void requestLayout();

        public void onProgressPublish(CharSequence value, int type);

        public void onCountDownFinish();
    }

    /**
     * These hold resolved color ints, not resource ids. They stay -1 until setTimeColor runs, and
     * -1 as a color int is opaque white.
     */
    protected int dayColorId = -1;
    protected int hourColorId = -1;
    protected int minuteColorId = -1;
    protected int secondColorId = -1;

    private MarketBaseActivity mActivity;
    private int mType;
    /**
     * Long.MIN_VALUE marks that no tick has arrived yet.
     */
    private long mMillisUtilsFinished = Long.MIN_VALUE;

    private CallBackForCountDown mCountDownListener;
    private int mStringId;
    /**
     * Always 0, so getSpecialTheme colors its whole text.
     */
    private int spanStart = 0;
    /**
     * Cursor into the builder; spanText reads and advances it while coloring each number.
     */
    protected int startIndex = 0;
    protected int endIndex = 0;
    protected String beginStr;

    public CountDown(MarketBaseActivity activity, CallBackForCountDown callBackForCountDown, int type, long millisInFuture, long countDownInterval, int title){
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.mCountDownListener = callBackForCountDown;
        this.mStringId = title;
        this.mType = type;
        // A title id of 0 or less means no prefix, and transformMillis then skips appending one.
        this.beginStr = title > 0 ? mActivity.getString(title) : null;
        time_day = this.mActivity.getString(R.string.Time_day);
        time_hour = this.mActivity.getString(R.string.Time_hour);
        time_minute = this.mActivity.getString(R.string.Time_minute);
        time_second = this.mActivity.getString(R.string.Time_second);
    }

    public void setTimeColor(int day, int hour, int minute, int second){
        dayColorId = mActivity.getThemeColor(day);
        hourColorId = mActivity.getThemeColor(hour);
        minuteColorId = mActivity.getThemeColor(minute);
        secondColorId = mActivity.getThemeColor(second);
    }

    @Override
    public void onFinish(){
        if (mCountDownListener != null) {
            mCountDownListener.onCountDownFinish();
        }
    }

    /**
     * Returns -1 before the first tick, otherwise the millis from the latest tick.
     */
    public long getRemainMillisUntilFinished(){
        return mMillisUtilsFinished != Long.MIN_VALUE ? mMillisUtilsFinished : -1;
    }

    @Override
    public void onTick(long millisUtilsFinished) {
        mMillisUtilsFinished = millisUtilsFinished;
        // The relayout request fires on every tick from 60 seconds down, not just once; for
        // example 59999 ms gives 59, which is at most 60.
        if (millisUtilsFinished/1000 <= CallBackForCountDown.COUNT_DEFAULT && mCountDownListener != null) {
            mCountDownListener.requestLayout();
        }
        SpannableStringBuilder tmpStr = transformMillis(millisUtilsFinished);
        String tmpTime = tmpStr.toString();
        // When the tick interval is shorter than a second, consecutive ticks often render the same
        // text, and this check keeps the callback from getting repeats.
        if (!tmpTime.equals(mLastTime)){
            mLastTime = tmpTime;
            if (mCountDownListener != null){
                mCountDownListener.onProgressPublish(tmpStr, mType);
            }
        }
    }

    private String mLastTime;

    /**
     * Publishes once straight away, before any tick. It updates neither mLastTime nor the stored
     * remaining millis.
     */
    public void initCountTime(long millisInFuture){
        SpannableStringBuilder tmpStr = transformMillis(millisInFuture);
        if (mCountDownListener != null){
            mCountDownListener.onProgressPublish(tmpStr, mType);
        }
    }

    private SpannableStringBuilder transformMillis(long millisUtilsFinished){
        // Example: 90061000 ms is 90061 s, giving totalHours 25, so 1 day and 1 hour. (90061 %
        // 3600) / 60 gives 1 minute, and 90061 % 60 gives 1 second.
        long seconds = millisUtilsFinished/1000;
        long totalHours = seconds / 3600;
        long remainingDays = totalHours / 24;
        long remainingHours = totalHours % 24;
        long remainingMinutes = (seconds % 3600)/60;
        long remainingSeconds = seconds % 60;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (mStringId > 0){
            builder.append(beginStr).append(" ");
            // With a prefix, coloring starts just past the title and its space.
            startIndex = beginStr.length() + 1;
        }
        clipRestTimeForFormat(remainingDays, remainingHours, remainingMinutes, remainingSeconds, builder);
        return builder;
    }

    protected void clipRestTimeForFormat(long remainingDays, long remainingHours, long remainingMinutes, long remainingSeconds, SpannableStringBuilder builder){
        // set text
        if (remainingDays == 0 && remainingHours == 0 && remainingMinutes == 0){
            builder.append(mActivity.getString(R.string.date_second, remainingSeconds));
        }else if (remainingDays == 0 && remainingHours == 0){
            builder.append(mActivity.getString(R.string.date_minute, remainingMinutes)).append(" ");
            builder.append(mActivity.getString(R.string.date_second, remainingSeconds));
        } else if(remainingDays==0) {
            builder.append(mActivity.getString(R.string.date_hour, remainingHours)).append(" ");
            builder.append(mActivity.getString(R.string.date_minute, remainingMinutes)).append(" ");
            builder.append(mActivity.getString(R.string.date_second, remainingSeconds));
        }else {
            builder.append(mActivity.getString(R.string.date_day, remainingDays)).append(" ");
            builder.append(mActivity.getString(R.string.date_hour, remainingHours)).append(" ");
            builder.append(mActivity.getString(R.string.date_minute, remainingMinutes)).append(" ");
            builder.append(mActivity.getString(R.string.date_second, remainingSeconds));
        }

        // set span color
        if (remainingDays != 0 || remainingHours != 0 || remainingMinutes != 0){
            if (remainingDays == 0 && remainingHours == 0){
                startIndex = spanText(remainingMinutes, builder, minuteColorId, 3);

            }else if (remainingDays == 0){
                startIndex = spanText(remainingHours, builder, hourColorId, 4);
                startIndex = spanText(remainingMinutes, builder, minuteColorId, 3);
            } else {
                startIndex = spanText(remainingDays, builder, dayColorId, 3);
                startIndex = spanText(remainingHours, builder, hourColorId, 4);
                startIndex = spanText(remainingMinutes, builder, minuteColorId, 3);
            }
        }
        spanText(remainingSeconds, builder, secondColorId, 2);
    }

    // colors the number at startIndex and returns the index just past its unit text
    private int spanText(long what, SpannableStringBuilder builder, int colorId, int unitLength){
        int length = String.valueOf(what).length();
        int end = startIndex + length;
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the same color.
        builder.setSpan(new ForegroundColorSpan(colorId), startIndex, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        startIndex = end;
        // The offsets assume each formatted unit string begins with the number, followed by
        // exactly unitLength characters of unit text and separator before the next number.
        return end + unitLength;
    }
    protected String time_day, time_hour, time_minute, time_second;

    /**
     * Colors the whole given text with the banner description color, starting at spanStart.
     */
    protected SpannableStringBuilder getSpecialTheme(String text){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int id = mActivity.getColorRes(R.color.banner_action_desc_text);
        builder.setSpan(new ForegroundColorSpan(id),
                spanStart, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

}
