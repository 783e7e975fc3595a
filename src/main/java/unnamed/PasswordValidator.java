/*
 * Static checks for text typed into password and PIN forms. Each method stops at the first rule
 * that fails and returns false, showing a short toast with that rule's string resource, unless the
 * caller passes false for isShowToast. validateNewPassword checks three fields in a fixed order
 * and always shows its toasts; each of the other three checks a single string.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class PasswordValidator {

    /**
     * 验证输入的slat、新密码及重复输入的新密码
     */
    public static boolean validateNewPassword(MarketBaseActivity baseActivity, String slat, String newPass, String newPassDuplicate) {
        // 验证输入的slat
        if (TextUtils.isEmpty(slat)) {
            // An empty slat fails before any other field is examined.
            MarketApplication.getInstance().showToast(2131558479, Toast.LENGTH_SHORT);
            Logger.warn(slat);
            return false;
        }
        try {
            // The limit counts GB2312 bytes, where a Chinese character takes two, so up to 8 such
            // characters or 16 ASCII ones pass; if the encoding is unsupported, the length check
            // is skipped and validation continues.
            if (slat.getBytes("GB2312").length > 16) {
                MarketApplication.getInstance().showToast(2131558485, Toast.LENGTH_SHORT);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 验证输入的新密码
        if (TextUtils.isEmpty(newPass)) {
            MarketApplication.getInstance().showToast(2131558478, Toast.LENGTH_SHORT);
            return false;
        }
        // Rejects the password if it contains any one of %, comma, < or >.
        char[] cc = "%,<>".toCharArray();
        for (char c : cc) {
            if (newPass.contains(c + "")) {
                MarketApplication.getInstance().showToast(2131558481, Toast.LENGTH_SHORT);
                return false;
            }
        }
        // Length is counted in bytes of the platform default charset (UTF-8 on Android), so
        // "abc123" at 6 bytes passes while each Chinese character counts three.
        if (newPass.getBytes().length < 6 || newPass.getBytes().length > 16) {
            MarketApplication.getInstance().showToast(2131558478, Toast.LENGTH_SHORT);
            return false;
        }

        // 验证重复新密码
        if (TextUtils.isEmpty(newPassDuplicate)) {
            MarketApplication.getInstance().showToast(2131558471, Toast.LENGTH_SHORT);
            return false;
        }
        // The repeated entry must match exactly, case included.
        if (!newPass.equals(newPassDuplicate)) {
            MarketApplication.getInstance().showToast(2131558470, Toast.LENGTH_SHORT);
            return false;
        }

        return true;

    }


    /**
     * Checks only that the PIN is exactly 6 characters long; any characters are accepted, not just
     * digits.
     */
    public static boolean checkPinFormat(MarketBaseActivity baseActivity, String slat, boolean isShowToast) {
        if (TextUtils.isEmpty(slat)) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131559084, Toast.LENGTH_SHORT);
            }
            return false;
        }
        if (slat.length() != 6) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131558469, Toast.LENGTH_SHORT);
            }
            return false;
        }
        return true;
    }

    /**
     * 验证密码的格式(不能有特殊字符)
     */
    public static boolean checkPasswordChars(MarketBaseActivity baseActivity, String password, boolean isShowToast) {

        // 验证输入的新密码
        if (TextUtils.isEmpty(password)) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131558482, Toast.LENGTH_SHORT);
            }
            return false;
        }

        // Same character rule as validateNewPassword, so both places reject the same input.
        char[] cc = "%,<>".toCharArray();
        for (char c : cc) {
            if (password.contains(c + "")) {
                if (isShowToast) {
                    MarketApplication.getInstance().showToast(2131558481, Toast.LENGTH_SHORT);
                }
                return false;
            }
        }

        // Same 6 to 16 byte range as validateNewPassword, but the toast uses a different string
        // resource.
        if (password.getBytes().length < 6 || password.getBytes().length > 16) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131558480, Toast.LENGTH_SHORT);
            }
            return false;
        }

        return true;
    }

    /**
     * 验证输入为数字
     */
    public static boolean checkDigitsOnly(MarketBaseActivity baseActivity, String words, boolean isShowToast) {
        if (TextUtils.isEmpty(words)) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131558487, Toast.LENGTH_SHORT);
            }
            return false;
        }
        // matches() requires the whole string to be digits, and in Java \d covers only ASCII 0 to
        // 9 by default, so "12a" and full-width digits fail.
        if (!Pattern.compile("\\d+").matcher(words).matches()) {
            if (isShowToast) {
                MarketApplication.getInstance().showToast(2131558486, Toast.LENGTH_SHORT);
            }
            return false;
        }
        return true;
    }

}
