/*
 * Static helpers that turn byte counts, timestamps and HTTP header values into display text for
 * the market UI, and that mask or classify phone numbers and email addresses. The size formatters
 * share one ladder of binary thresholds (1 KiB, 10 KiB, 100 KiB, 1 MiB, 10 MiB, 100 MiB, 1 GiB).
 * They truncate with integer division before converting to float, so the number of decimals falls
 * from two to one to none as the value grows. The getDeltaSizeText family builds a size pair with
 * formatFileSize and can insert it into a string resource. It then finds the pair by counting back
 * from the end of the text, to place a strikethrough and a highlight. No state is kept between
 * calls, and each call builds its own formatters.
 */
package com.priravan.market.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * <p>
 * 文件描述：ui显示字符串一些方法类
 * <p>
 */
public class StringFormatUtils {

    public static final String DEFAULT_FILE_SUFFIX_DIVIDER = ".";

    public static String BLANK_STRING = "";
    public static String BOTTOM_STRING_DIVIDER = " ";

    /**
     * Strips a run of trailing zeros, plus a dot directly before it: "1.50" becomes "1.5" and
     * "2.00" becomes "2". Callers pass text with two decimals, so the integer part is not touched.
     */
    public static final String REGEX_ZERO = "[.]?0+?$";

    /**
     * Binary size thresholds shared by every size formatter below; the code uses 10 *
     * SIZE_UNIT_10M as the 100 MiB boundary.
     */
    public static final long SIZE_UNIT_K = 1024L;
    public static final long SIZE_UNIT_10K = 10240L;
    public static final long SIZE_UNIT_100K = 102400L;
    public static final long SIZE_UNIT_M = 1048576L;
    public static final long SIZE_UNIT_10M = 10485760L;
    public static final long SIZE_UNIT_G = 1073741824L;

    public enum StringType {
        EMAIL,
        PURENUMBER,
        PHONE,
        NULL
    }

    /**
     * Date patterns for SimpleDateFormat; toString returns the raw pattern, which
     * convertMillisToStr passes straight to the formatter.
     */
    public enum EDataFormat {
        MODE1("yyyy-MM-dd HH:mm:ss:SSS"),
        MODE2("yyyy/MM/dd"),
        ;

        private String mDataFormat;

        EDataFormat(String format) {
            mDataFormat = format;
        }
        @Override
        public String toString() {
            return mDataFormat;
        }
    }

    public static final int CHARQUENCE_TYPE_PURE_NUMBER = 0x21;
    public static final int CHARQUENCE_TYPE_EMAIL = 0x11;
    public static final int CHARQUENCE_TYPE_STANDARD_CELLPHONE = 0x01;
    //号码段待定
    public static final String cellPhoneRegex = "^\\d{11}$";
    /**
     * Used by getStringType and matched against the whole input: word characters, dots and
     * hyphens, an @, then one or more dot-terminated labels and a final label.
     */
    private static final String emailRegex = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
    /**
     * One or more digits and nothing else, so a digit string of any length counts as PURENUMBER.
     */
    private static final String cellPhonePureRegex = "\\d+";
    public static String POPBANNER_STRING_DIVIDER ="___###" ;
    public static String POPBANNER_SAME_ADD_DIVIDER ="@#___@" ;
    /**
     * 将指定的时间毫秒数转换为特定的字符串
     *
     * @param millis 毫秒数
     * @param format 转化表达式
     * @return 转换后生成的时间字符串
     */
    public static String convertMillisToStr(final long millis, final EDataFormat format) {
        // A fresh SimpleDateFormat per call, using the default locale and time zone;
        // SimpleDateFormat holds mutable state, so no instance is shared across calls.
        SimpleDateFormat sdf = new SimpleDateFormat(format.toString());
        Date curDate = new Date(millis);
        return sdf.format(curDate);
    }

    /**
     * 将指定的时间毫秒数转换为特定的字符串
     *
     * @param millis 毫秒数
     * @return 转换后生成的时间字符串
     */
    public static String convertMillisToStr(final long millis) {
        return convertMillisToStr(millis, EDataFormat.MODE1);
    }


    /**
     * 将AppSize转换为人类可识别的String,默认情况下不使用格式化Size.
     */
    public static String formatFileSize(long size){
        return formatFileSize(size,false,true);
    }

    /**
     * 将AppSize转换为人类可识别的String.
     * @param size            值
     * @param useFormatter    是否使用格式化保留小数点
     */
    public static String formatFileSize(long size, boolean useFormatter){
        return formatFileSize(size,useFormatter,true);
    }

    /**
     * 将AppSize转换为人类可识别的String.
     * @param size            值
     * @param useFormatter    是否使用格式化保留小数点
     * @param twoPointer      是否两位小数点
     */
    public static String formatFileSize(long size, boolean useFormatter, boolean twoPointer) {
        // With twoPointer false, both patterns become "#" and the formatted bands round to whole
        // numbers; these formatters are only used when useFormatter is true.
        DecimalFormat df = new DecimalFormat(twoPointer?"#.00":"#");
        DecimalFormat df1 = new DecimalFormat(twoPointer?"#.0":"#");
        String result = "availdata";
        // Zero is reported as "0M" rather than "0B"; negative values skip this check and land in
        // the byte branch.
        if (size == 0) {
            result = size + "M";
            return result;
        }
        if (size < SIZE_UNIT_K) {
            result = size + "B";
        } else if (size < SIZE_UNIT_10K) {
            // Integer division before the float division truncates to two decimals: 1536 gives
            // 153600 / 1024 = 150, then 150 / 100.0f = 1.5, so "1.5K". Float concatenation drops
            // trailing zeros.
            result = size * 100 / SIZE_UNIT_K / 100.0f + "K";
        } else if (size < SIZE_UNIT_100K){
            // One decimal, truncated: 15360 gives 153600 / 1024 = 150, then 15.0, so "15.0K".
            result = size * 10 / SIZE_UNIT_K / 10.0f + "K";
        }else if (size < SIZE_UNIT_M){
            // Whole kilobytes, truncated: 1048575 gives "1023K".
            result = (size / SIZE_UNIT_K)  + "K";
        } else if (size < SIZE_UNIT_10M) {
            if(useFormatter){
                // Formatter path: 1572864 gives 150, then 1.5f, which "#.00" renders as "1.50M";
                // the unformatted path yields "1.5M".
                result = df.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "M";
            }else {
                result = size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f + "M";
            }
        } else if (size < 10 * SIZE_UNIT_10M) {
            if(useFormatter){
                result = df1.format(size * 10 / SIZE_UNIT_K / SIZE_UNIT_K / 10.0f) + "M";
            }else {
                result = size * 10 / SIZE_UNIT_K / SIZE_UNIT_K / 10.0f + "M";
            }
        } else if (size < SIZE_UNIT_G) {
            // From 100 MiB up to 1 GiB, only whole megabytes are shown.
            result = (size / SIZE_UNIT_K / SIZE_UNIT_K) + "M";
        } else {
            // Gigabytes keep two truncated decimals and never pass through the formatter.
            result = size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f + "G";
        }
        return result;
    }

    /**
     * Same bands as formatFileSize, but every fractional band goes through DecimalFormat. With
     * twoPointer true, 1536 gives "1.50K"; with false, the "#" pattern rounds 1.5 half-even to
     * "2K".
     */
    public static String simpleFormatSize(final long size, final boolean twoPointer) {
        DecimalFormat df = new DecimalFormat(twoPointer?"#.00":"#");
        DecimalFormat df1 = new DecimalFormat(twoPointer?"#.0":"#");
        String result = "availdata";
        if (size == 0) {
            result = size + "M";
            return result;
        }
        if (size < SIZE_UNIT_K) {
            result = size + "B";
        } else if (size < SIZE_UNIT_10K) {
            result = df.format(size * 100 / SIZE_UNIT_K / 100.0f) + "K";
        } else if (size < SIZE_UNIT_100K){
            result = df.format(size * 10 / SIZE_UNIT_K / 10.0f) + "K";
        }else if (size < SIZE_UNIT_M){
            result = (size / SIZE_UNIT_K)  + "K";
        } else if (size < SIZE_UNIT_10M) {
            result = df.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "M";
        } else if (size < 10 * SIZE_UNIT_10M) {
            result = df1.format(size * 10 / SIZE_UNIT_K / SIZE_UNIT_K / 10.0f) + "M";
        } else if (size < SIZE_UNIT_G) {
            result = (size / SIZE_UNIT_K / SIZE_UNIT_K) + "M";
        } else {
            result = df.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "G";
        }
        return result;
    }


    /**
     * 将已经下载的AppSize转换为人类可识别的String,保留两位小数.
     */
    public static String formatFileDownloadedSize(long size){
        // Always two decimals via "#0.00", even for bytes: 512 gives "512.00B", 0 gives "0.00B"
        // and 1536 gives "1.50K". Both branches of the 10 MiB split use the same megabyte formula.
        String result = "";

        DecimalFormat df1 = new DecimalFormat("#0.00");
        if (size < SIZE_UNIT_10M) {
            if (size < SIZE_UNIT_K) {
                result = df1.format((float) size) + "B";
            } else if (size < SIZE_UNIT_M) {
                result = df1.format(size * 100 / SIZE_UNIT_K / 100.0f) + "K";
            } else {
                result = df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "M";
            }
        } else if (size < SIZE_UNIT_G) {
            result = df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "M";
        } else {
            result = df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f) + "G";
        }
        return result;
    }

    /**
     * 去掉字符串结尾的0
     */
    public static String replaceEndZero(String str){
        return str.replaceAll(REGEX_ZERO, "");
    }

    /**
     * 将AppSize总大小转换为人类可识别的String,去掉结尾的0.
     */
    public static String formatFileTotalSize(long size){
        // Same bands and two-decimal formatting as formatFileDownloadedSize, then replaceEndZero
        // trims the fraction: 1048576 formats as "1.00" and becomes "1M", while 1572864 becomes
        // "1.5M".
        String result = "";

        DecimalFormat df1 = new DecimalFormat("#0.00");
        if (size < SIZE_UNIT_10M) {
            if (size < SIZE_UNIT_K) {
                result = replaceEndZero(df1.format((float) size)) + "B";
            } else if (size < SIZE_UNIT_M) {
                result = replaceEndZero(df1.format(size * 100 / SIZE_UNIT_K / 100.0f)) + "K";
            } else {
                result = replaceEndZero(df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f)) + "M";
            }
        } else if (size < SIZE_UNIT_G) {
            result = replaceEndZero(df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f)) + "M";
        } else {
            result = replaceEndZero(df1.format(size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K / 100.0f)) + "G";
        }
        return result;
    }


    /**
     * 邮箱验证
     */
    public static boolean checkEmail(String email) {
        String regex = "\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
        Pattern p = null;
        Matcher m = null;
        boolean b = false;

        p = Pattern.compile(regex);
        m = p.matcher(email);
        b = m.matches();
        return b;
    }

    /**
     * 软件获取两个带单位大小的差值显示
     */
    public static CharSequence getDeltaSizeText(Context context, long realSize, long oldSize,
            int color, boolean hasIcon) {
        // realSize becomes the struck-through first value and oldSize the highlighted second one;
        // both are formatted by formatFileSize without the formatter.
        String realSizeText = formatFileSize(realSize);
        String oldSizeText = formatFileSize(oldSize);
        String sizeText = realSizeText + BOTTOM_STRING_DIVIDER + oldSizeText;
        if (hasIcon) {
            sizeText = context.getString(R.string.app_size, sizeText);
        }
        // Counting back from the end finds the pair even inside the app_size template, as long as
        // the template puts it last. Without the icon, "10.5M 2.3M" is 10 characters, so startPos
        // = 10 - 5 - 4 - 1 = 0, the strikethrough covers 0..5 and the highlight covers 6..10.
        int startPos = sizeText.length() - realSizeText.length() - oldSizeText.length()
                - BOTTOM_STRING_DIVIDER.length();
        int endPos = startPos + realSizeText.length();
        int endPos1 = endPos + BOTTOM_STRING_DIVIDER.length();
        CharSequence text = null;
        text = StringUtils.getHighLightText(sizeText, color, endPos1, sizeText.length());
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence getDeltaSizeText(Context context, long realSize, long oldSize, int color,
            boolean hasIcon, boolean hasBracket) {
        String realSizeText = formatFileSize(realSize);
        String oldSizeText = formatFileSize(oldSize);
        String sizeText = realSizeText + BOTTOM_STRING_DIVIDER + oldSizeText;
        if (hasIcon) {
            sizeText = context.getString(R.string.app_size, sizeText);
        }
        if (hasBracket) {
            sizeText = "(" + sizeText + ")";
        }
        // With brackets, the 2 covers the space plus the closing ")" after the pair. "(10.5M
        // 2.3M)" is 12 long, so startPos = 12 - 5 - 4 - 2 = 1, the strikethrough covers 1..6 and
        // the highlight covers 7..11.
        int startPos = sizeText.length() - realSizeText.length() - oldSizeText.length()
                - (hasBracket ? 2 : BOTTOM_STRING_DIVIDER.length());
        int endPos = startPos + realSizeText.length();
        CharSequence text = null;
        // The highlight end comes from the old-size length rather than the text end, so a closing
        // bracket stays unhighlighted.
        text = StringUtils.getHighLightText(sizeText, color, endPos + BOTTOM_STRING_DIVIDER.length(),
                endPos + BOTTOM_STRING_DIVIDER.length() + oldSizeText.length());
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    
    /**
     * 不带删除线的软件获取两个带单位大小的差值显示
     */
    public static CharSequence getDeltaSizeText(MarketBaseActivity activity, long oldSize, int color) {
        
        String oldSizeText = formatFileSize(oldSize);
        String sizeText = activity.getThemeString(R.string.app_size, oldSizeText);
        // The highlight starts at the length of the trimmed, unfilled template minus 2 and runs to
        // the end. That start is where the size begins when the template ends in a two-character
        // placeholder such as "%s".
        return StringUtils.getHighLightText(sizeText, color, activity.getThemeString(R.string.app_size)
                .trim().length() - 2 , sizeText.length());
    }
    /**
     * 不带删除线的软件历史版本
     */
    public static CharSequence getDeltaSizeText2(MarketBaseActivity activity, long oldSize, int color) {
        
        String oldSizeText = formatFileSize(oldSize);
        String sizeText = activity.getThemeString(R.string.history_app_size, oldSizeText);

        // Same offset rule as the activity overload of getDeltaSizeText, applied to the
        // history_app_size template.
        return StringUtils.getHighLightText(sizeText, color, activity.getThemeString(R.string.history_app_size)
                .trim().length() - 2 , sizeText.length());
    }

    /**
     * 软件获取两个带单位大小的差值显示
     */
    public static CharSequence getDeltaSizeTextForZero(Context context, long realSize, int color,
            boolean hasIcon) {
        // Same layout as the first getDeltaSizeText, except the second part is the
        // update_list_zero text and the optional wrapper is size_text. The real size is struck
        // through and the zero text is highlighted.
        String realSizeText = formatFileSize(realSize);
        String deltaText = context.getString(R.string.update_list_zero);
        String sizeText = realSizeText + BOTTOM_STRING_DIVIDER + deltaText;
        if (hasIcon) {
            sizeText = context.getString(R.string.size_text, sizeText);
        }
        int startPos = sizeText.length() - realSizeText.length() - deltaText.length()
                - BOTTOM_STRING_DIVIDER.length();
        int endPos = startPos + realSizeText.length();
        int endPos1 = endPos + BOTTOM_STRING_DIVIDER.length();
        CharSequence text = null;
        text = StringUtils.getHighLightText(sizeText, color, endPos1, sizeText.length());
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 将手机号码第4到第8位加密，使用"*" 表示
     * 
     * @param phoneNumber 要加密的电话号码
     * @return 加密后的电话号码字符串
     */
    public static String encodePhoneNumber(String phoneNumber) {
        // Only strings longer than 8 characters are masked, at indices 3 to 7: "13812345678"
        // becomes "138*****678". Null and shorter input come back unchanged.
        if (phoneNumber == null) {
            return phoneNumber;
        }

        StringBuilder strBuilder = new StringBuilder(phoneNumber);
        int length = phoneNumber.length();
        if (length > 8) {
            for (int index = 3; index < 8; ++index) {
                strBuilder.setCharAt(index, '*');
            }
        }
        return strBuilder.toString();
    }

    /**
     * 将邮箱加密
     * 
     * @param email 要加密的邮箱
     * @return 加密后的邮箱字符串
     */
    public static String encodeEmail(String email) {
        if (email == null) {
            return email;
        }

        StringBuilder strBuilder = new StringBuilder(email);
        int index = email.indexOf("@");
        index = index - 1;
        if (index >= 3) {
            for (int i = index; i > index - 4; --i) {
                strBuilder.setCharAt(i, '*');
            }
        } else if (index >= 0) {
            for (int i = 0; i < index + 1; i++) {
                strBuilder.setCharAt(i, '*');
            }
        }
        return strBuilder.toString();
    }

    /**
     * 空字符串判断
     * 
     * @return 空字符串返回true，其他返回false
     */
    public static boolean isNull(final String str) {
        // Only null and the exact empty string count; a blank string such as " " does not.
        return str == null || BLANK_STRING.equals(str);
    }

    public static String getNoneNullString(final String input) {
        return input == null ? BLANK_STRING : input;
    }

    public static String getFormatedPastTime(MarketBaseActivity activity, final long currentTime, final long timeToStandard) {
        // A negative delta, when timeToStandard is after currentTime, falls through every check
        // and shows just_now.
        long timeDelta = currentTime - timeToStandard;

        // Units are checked from largest to smallest, so the first match wins. Months are 30-day
        // blocks, so 45 days shows 1 and 359 days shows 11, while 360 days or more shows long_ago.
        if (timeDelta >= 360 * 24 * 60 * 60 * 1000L) {
            // 360天以上，显示很久以前
            return activity.getThemeString(R.string.long_ago);
        }
        if (timeDelta >= 30 * 24 * 60 * 60 * 1000L) {
            // 30天以上，以月显示
            return activity.getThemeString(R.string.months_ago, timeDelta / (30 * 24 * 60 * 60 * 1000L));
        }
        if (timeDelta >= 24 * 60 * 60 * 1000L) {
            // 24小时以上，以天显示
            return activity.getThemeString(R.string.days_ago, timeDelta / (24 * 60 * 60 * 1000L));
        }
        if (timeDelta >= 60 * 60 * 1000L) {
            // 1小时以上，以小时显示
            return activity.getThemeString(R.string.hours_ago, timeDelta / (60 * 60 * 1000L));
        }
        if (timeDelta >= 60 * 1000L) {
            // 1分钟以上，以分钟显示
            return activity.getThemeString(R.string.minutes_ago, timeDelta / (60 * 1000L));
        }
        // 1分钟之内
        return activity.getThemeString(R.string.just_now);
    }


    /**
     * 字符串转数组
     * @param sourceStr 待解析的字符串
     * @param divider 解析分隔符
     * @return String[]" "
     */
    public static String[] StringToArray(final String sourceStr, final String divider) {
        // null or "" returns null rather than an empty array; an empty divider returns the source
        // as the only element.
        if (isNull(sourceStr)) {
            return null;
        }

        if (isNull(divider)) {
            String[] str = {sourceStr};
            return str;
        }
        // split treats divider as a regular expression and drops trailing empty strings: "a,b,,"
        // split on "," gives ["a", "b"].
        return sourceStr.split(divider);

    }

    /**
     * 数组转字符串
     * @param sourceStrs 待拼接的字符串
     * @param divider 分隔符
     * @param start 起始位置
     * @param end 终点位置
     * @return String "0,1,2,"
     */
    public static String ArrayToString(final String[] sourceStrs, final String divider, int start, int end) {
        // Joins the half-open range [start, end) and appends the divider after every element,
        // including the last: {"0","1","2"} with "," over 0..3 gives "0,1,2,". A range outside the
        // array, or one with start >= end, gives "".
        if (sourceStrs == null || sourceStrs.length == 0) {
            return BLANK_STRING;
        }

        if (start >= 0 && end <= sourceStrs.length && start < end) {
            StringBuilder buffer = new StringBuilder();
            for (; start < end; start++) {
                buffer.append(sourceStrs[start]);
                buffer.append(divider);
            }
            return buffer.toString();

        }
        return BLANK_STRING;

    }

    /**
     * 获取手机号码
     */
    public static String getCellPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager may report null or an empty string when the number is not available,
        // and the call needs a phone permission.
        return tm.getLine1Number();
    }

    /**
     * 控制显示的文本为aa*****bb
     */
    public static String getStarLikeByPhoneNum(final String phoneNum, final int repeat) {
        StringBuilder builder = new StringBuilder();
        // Keeps repeat characters at each end and stars the rest: "13812345678" with repeat 3
        // gives "138*****678". Input shorter than 2 * repeat yields "", and a null phoneNum
        // throws.
        int phoneNumCount = phoneNum.length();
        int repeatDouble = repeat * 2;
        if (phoneNumCount >= repeatDouble) {
            builder.append(phoneNum.substring(0, repeat));
            for (int i = 0; i < phoneNumCount - repeatDouble; i++) {
                builder.append("*");
            }
            builder.append(phoneNum.substring(phoneNumCount - repeat));
        }
        return builder.toString();
    }

    /**
     * 控制显示的文本为aa*****b@qq.com
     */
    public static String getStarLikeByEmail(final String email) {
        int index = email.indexOf("@");
        int firstBoundary = 0;
        int lastBoundary = 0;
        if (index >= 4) {
            firstBoundary = 2;
            lastBoundary = index - 1;
        } else if (index > 3) {
            firstBoundary = 0;
            lastBoundary = 0;
        } else {
            return email;
        }

        StringBuilder buidler = new StringBuilder();
        buidler.append(email.substring(0, firstBoundary));
        if (index >= 8) {
            for (int i = 0; i < 5; i++) {
                buidler.append("*");
            }
        } else {
            if (index >= 4) {
                for (int i = 0; i < lastBoundary - firstBoundary; i++) {
                    buidler.append("*");
                }
            }
        }
        buidler.append(email.substring(lastBoundary));
        return buidler.toString();
    }

    /**
     *
     * 用于判断字符串类型
     * @see StringType
     */
    public static StringType getStringType(final String input) {
        // Checked in order: empty as judged by StringUtils.isEmpty, then the email pattern, then
        // digits only. "13812345678" gives PURENUMBER, and "+86 138" gives NULL.
        if (StringUtils.isEmpty(input)) {
            return StringType.NULL;
        } else if (Pattern.matches(emailRegex, input)) {
            return StringType.EMAIL;
        } else if (Pattern.matches(cellPhonePureRegex, input)) {
            return StringType.PURENUMBER;
        }

        return StringType.NULL;
    }

    /**
     * 获取资源的filename
     */
    public static String getFileNameFromHeader(Header disposition) {
        String filenameFluted = null;
        if (null == disposition) {
            return null;
        }
        String disstr = disposition.getValue();

        if (disstr != null) {
            // The extra + 1 steps over the opening quote, so a quoted name is read up to the next
            // double quote and URI-decoded: filename="a%20b.apk" gives "a b.apk". Without
            // filename=, pos stays -1 and null is returned; null also results when no quote
            // follows the name.
            int pos = disstr.indexOf("filename=");
            if (pos >= 0) {
                pos += "filename=".length() + 1;
            }

            int end = disstr.indexOf("\"", pos);
            if (pos >= 0 && pos < end) {
                filenameFluted = Uri.decode(disstr.substring(pos, end));
            }
        }

        return filenameFluted;
    }

    public static long getContentRangeLength(Header value) {
        if (null == value) {
            return -1;
        }
        String rangeStr = value.getValue();
        LogUtilsLocal.log2File("getContentRangeLength range " +rangeStr);
        if (StringUtils.isEmpty(rangeStr, true)) {
            return -1;
        }
        rangeStr = rangeStr.trim();
        // The total follows the slash: "bytes 0-99/1000" gives 1000. A missing slash, or a total
        // such as "*" that fails to parse, gives -1, the latter after logging the error.
        int posSizeSign = rangeStr.indexOf("/");
        if (posSizeSign > 0) {
            String sizeStr = rangeStr.substring(posSizeSign + 1);
            try {
                return Long.parseLong(sizeStr);
            } catch (Throwable throwable) {
                LogUtils.e(throwable);
            }
        }
        return -1;
    }

    public static long getContentLength(Header value) {
        if (null == value || StringUtils.isEmpty(value.getValue(), true)) {
            return -1;
        } else {
            try {
                // The whole value must parse as a long, so text such as "12 bytes" returns -1.
                return Long.parseLong(value.getValue());
            } catch (Exception e) {
                return -1;
            }
        }
    }


    public static String getHeaderValue(final Header headerValue) {
        if (headerValue == null) {
            return null;
        }

        return headerValue.getValue();
    }

    //通用update refresh
    public static String formatSubHeaderText(MarketBaseActivity activity, final long startTime) {
        // A startTime in the future shows the none text, and under one minute shows the recently
        // text. Under 24 hours shows the HH:mm clock time of startTime in the default time zone,
        // and anything older shows the day_more text.
        final long diff = System.currentTimeMillis() - startTime;
        if (diff < 0L) {
            return activity.getString(R.string.update_refresh_date,
                    activity.getString(R.string.update_refresh_date_none));
        } else if (diff < 60 * 1000L) {
            return activity.getString(R.string.update_refresh_date,
                    activity.getString(R.string.update_refresh_date_recently));
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return activity.getString(R.string.update_refresh_date,
                    new SimpleDateFormat("HH:mm")
                            .format(new Date(startTime)));
        } else {
            return activity.getString(R.string.update_refresh_date,
                    activity.getString(R.string.update_refresh_date_day_more));
        }
    }

    public static String formatPullToRefreshTime(long lastUpdateTime) {
        String ret = "";
        Resources resource = MarketApplication.getApplication()
                .getResources();
        long diff = System.currentTimeMillis() - lastUpdateTime;
        // Clamping to one second means a future or very recent time reports 1 second, and the
        // first band never shows 0.
        diff = Math.max(1000, diff);

        // Each band divides by its own unit: 10 days gives 1 in the week band, and 90 days gives 3
        // in the month band (30-day months). 400 days gives 1 in the year band (365-day years).
        if (diff < 1 * 1000L * 60) {              // 小于1分钟
            ret = resource.getString(R.string.update_refresh_date_within_minute, diff / 1000);
        } else if (diff < 1 * 1000L * 60 * 60) {  // 小于1小时
            ret = resource.getString(
                    R.string.update_refresh_date_within_hour, diff / 1000 / 60);
        } else if (diff < 1 * 1000L * 60 * 60 * 24) { // 小于1天
            ret = resource.getString(
                    R.string.update_refresh_date_within_day, diff / 1000 / 60 / 60);
        } else if (diff < 1 * 1000L * 60 * 60 * 24 * 7L) { // 小于1周
            ret = resource.getString(
                    R.string.update_refresh_date_within_week, diff / 1000 / 60 / 60 / 24);
        } else if (diff < 1 * 1000L * 60 * 60 * 24 * 30L) { // 小于1月
            ret = resource.getString(
                    R.string.update_refresh_date_within_month, diff / 1000 / 60 / 60 / 24 / 7);
        } else if (diff < 1 * 1000L * 60 * 60 * 24 * 365L) { // 小于1年
            ret = resource.getString(
                    R.string.update_refresh_date_within_year, diff / 1000 / 60 / 60 / 24 / 30);
        } else {                                       // 超过1年
            ret = resource.getString(
                    R.string.update_refresh_date_more_year, diff / 1000 / 60 / 60 / 24 / 365);
        }

        return ret;
    }
}
