/*
 * Static form validators for the account screens: login, registration, binding a phone or e-mail,
 * and changing or resetting a password. Each check runs its rules in a fixed order and stops at
 * the first one that fails. On failure it shows one short toast through
 * MarketApplication.showToastSafe and returns false, so callers only need the boolean. The
 * composite checks (find-password, bind, register) chain the single-field checks, so the first bad
 * field decides which message the user sees. Overloads taking a showToast flag let a caller
 * validate without any toast. No state is kept between calls.
 */
package com.priravan.market.control;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormDataManager {
	
	public static final int GET_TEL_OR_MAIL_CODE_WAITING=122;
	
	public static final int GET_TEL_CODE_WAITING = 1;
	
	public static final int SETTING_PWD_GET_TEL_CODE_WAITING = 2;
	
	public static final int GET_EMAIL_CODE_WAITING = 10;
	
	public static final int GET_CODE_WAITING_FOR_RESET_PWD = 20;
	
	public static final int GET_CODE_TIME_OUT = 60;

	private static final String standardCellPhoneRegex = "^1[3|4|5|8][0-9]\\d{8}$";

	/**
	 * One or more ASCII digits with no length limit. It is used with matches(), so every character
	 * of the string must be a digit.
	 */
	private static final String pureNumCellPhoneRegex = "\\d+";

	/**
	 * Checks the phone, then the code, then the password pair. A phone error hides any later code
	 * or password problem.
	 */
	public static boolean checkTelFromFindPwd(MarketBaseActivity context,
			String tel, String telCode, String pwd, String confirmPwd) {

		if (!checkTel(context, tel))
			return false;

		if (!checkCode(context, telCode))
			return false;

		if (!checkPwd(context, confirmPwd, pwd))
			return false;

		return true;

	}

	/**
	 * Same chain as the phone variant, but the first field is validated as an e-mail address.
	 */
	public static boolean checkEmailFromFindPwd(MarketBaseActivity context,
			String tel, String emailCode, String pwd, String confirmPwd) {

		if (!checkEmail(context, tel))
			return false;

		if (!checkCode(context, emailCode))
			return false;

		if (!checkPwd(context, pwd, confirmPwd))
			return false;

		return true;

	}

	/**
	 * Empty input and malformed input get different messages. Only the empty case is caught before
	 * the regex, so a null never reaches checkEmailPattern from here.
	 */
	public static boolean checkEmail(MarketBaseActivity context, String email) {
		if (TextUtils.isEmpty(email)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_email_null, Toast.LENGTH_SHORT);
			return false;
		}
		if (!checkEmailPattern(email)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_email_error, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	public static boolean checkEmailPattern(String email) {
		String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

		Pattern p = Pattern.compile(emailRegex);
		Matcher m = p.matcher(email);
		return m.find();
	}

	public static boolean bindEmailCheck(MarketBaseActivity context,
			String email, String auth_code) {

		if (!checkEmail(context, email))
			return false;

		if (!checkCode(context, auth_code))
			return false;

		return true;
	}

	public static boolean bindTelCheck(MarketBaseActivity context, String tel,
			String auth_code) {

		if (!checkTel(context, tel))
			return false;

		if (!checkCode(context, auth_code))
			return false;

		return true;
	}

	/**
	 * check() already covers the empty fields, the name length, the integer-only name and the
	 * password length. This method adds the extra forbidden characters and the agreement checkbox.
	 */
	public static boolean registerCheck(MarketBaseActivity context,
			String name, String pwd, CheckBox checkBox) {

		if (!check(context, name, pwd))
			return false;

		try {
			if (name.getBytes("GB2312").length < 6
					&& name.getBytes("GB2312").length > 16) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error, Toast.LENGTH_SHORT);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This set adds '*' and the curly closing quote ” (not the ASCII '"') to the characters
		// check() already rejects.
		char[] specialChars = "*%,”<>".toCharArray();

		for (char specialChar : specialChars) {

			if (name.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error1, Toast.LENGTH_SHORT);

				return false;
			}

		}

		// The checkbox is tested last, so an unticked box is reported only once the name and
		// password are acceptable.
		if (!cbCheck(context, checkBox))
			return false;

		return true;
	}

	public static boolean cbCheck(MarketBaseActivity context, CheckBox checkBox) {
		if (!checkBox.isChecked()) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_anzhi_protocol_msg, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * Order: both fields non-empty, name free of % , < >, name 6–15 GB2312 bytes, name not an int,
	 * password 6–16 GB2312 bytes.
	 */
	public static boolean check(MarketBaseActivity context, String name,
			String pwd) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (name.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error1, Toast.LENGTH_SHORT);

				return false;
			}

		}
		try {
			// GB2312 encodes ASCII as one byte and Chinese characters as two. A three-character
			// Chinese name therefore counts as 6 bytes and passes, while "abcde" counts as 5 and
			// fails. If the charset is unavailable, the exception is only printed and the check is
			// skipped.
			if (name.getBytes("GB2312").length > 15
					|| name.getBytes("GB2312").length < 6) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error, Toast.LENGTH_SHORT);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			// A name that parses as an int is refused, such as "123456" or "-123456". A long digit
			// string like "12345678901" exceeds int range and throws NumberFormatException, so it
			// is treated as non-numeric and continues. The password check lives in the catch block
			// because that is the path for acceptable names.
			Integer.parseInt(name);
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_name_error4, Toast.LENGTH_SHORT);
			return false;
		} catch (NumberFormatException e) {

			try {
				if (pwd.getBytes("GB2312").length > 16
						|| pwd.getBytes("GB2312").length < 6) {
					MarketApplication.getApplication().showToastSafe(
							R.string.anzhi_user_pwd_error1, Toast.LENGTH_SHORT);
					return false;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			return true;
		}

	}

	/**
	 * Lighter than check(): the name gets only the empty and special-character tests, with no
	 * length or numeric rule. The password is held to 6–16 GB2312 bytes.
	 */
	public static boolean logincheck(MarketBaseActivity context, String name,
			String pwd) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (name.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error1, Toast.LENGTH_SHORT);

				return false;
			}

		}

		try {
			if (pwd.getBytes("GB2312").length > 16
					|| pwd.getBytes("GB2312").length < 6) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_error1, Toast.LENGTH_SHORT);
				return false;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return true;

	}

	/**
	 * The old password is checked only for emptiness and a 16-byte GB2312 maximum. The new
	 * password gets the special-character and length rules, and the confirmation is compared last.
	 */
	public static boolean checkPwd(MarketBaseActivity context, String oldpwd,
			String newpwd, String confirmNewpwd) {
		if (TextUtils.isEmpty(oldpwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_old_pwd_is_null, Toast.LENGTH_SHORT);
			LogUtils.e(oldpwd);
			return false;
		}
		try {
			if (oldpwd.getBytes("GB2312").length > 16) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_oldpwderror,
						Toast.LENGTH_SHORT);
				return false;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (TextUtils.isEmpty(newpwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_new_pwd_is_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (newpwd.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_error2, Toast.LENGTH_SHORT);

				return false;
			}

		}

		// getBytes() with no argument uses the platform default charset, not GB2312. A Chinese
		// character may therefore count as more than two bytes here.
		if (newpwd.getBytes().length < 6 || newpwd.getBytes().length > 16) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_new_pwd_is_null, Toast.LENGTH_SHORT);
			return false;
		}

		if (TextUtils.isEmpty(confirmNewpwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_confirm_pwd_is_null,
					Toast.LENGTH_SHORT);
			return false;
		}
		// Equality is tested only after the new password is valid, so a mismatch message never
		// hides a length problem.
		if (!newpwd.equals(confirmNewpwd)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_change_pwd_no_same, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * Same name rules as check(), with the wider special-character set. The 6–15 byte length test
	 * here uses the default charset.
	 */
	public static boolean checkLoginName(MarketBaseActivity context, String name) {
		if (TextUtils.isEmpty(name)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "*%,”<>".toCharArray();

		for (char specialChar : specialChars) {

			if (name.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error1, Toast.LENGTH_SHORT);

				return false;
			}

		}
		try {
			Integer.parseInt(name);
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_name_error4, Toast.LENGTH_SHORT);
			return false;
		} catch (NumberFormatException e) {

			if (name.getBytes().length < 6 || name.getBytes().length > 15) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_name_error, Toast.LENGTH_SHORT);
				return false;
			}

			return true;
		}

	}

	public static boolean checkCode(MarketBaseActivity context,
			String auth_code) {
		// Requires exactly six chars but does not require digits, so "abcdef" passes. Length
		// counts UTF-16 units, not bytes.
		if (TextUtils.isEmpty(auth_code) || auth_code.length() != 6) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_auth_code_txt, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * Unlike the two-argument form, an empty code and a wrong-length code get different messages,
	 * and both are suppressed when showToast is false.
	 */
	public static boolean checkCode(MarketBaseActivity context,
			String authCode, boolean showToast) {
		if (TextUtils.isEmpty(authCode)) {
			if (showToast) {
				MarketApplication.getApplication()
						.showToastSafe(
								R.string.immediately_register_code_input_hint,
								Toast.LENGTH_SHORT);
			}
			return false;
		}
		if (authCode.length() != 6) {
			if (showToast) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_auth_code_txt, Toast.LENGTH_SHORT);
			}
			return false;
		}

		return true;
	}

	/**
	 * The mismatch test runs before the length test. For "abc" and "abd" the user sees the
	 * mismatch message, while "abc" and "abc" reach the length message. A null confirmPassword
	 * counts as a mismatch.
	 */
	public static boolean checkPwd(MarketBaseActivity context,
			String newpassword, String confirmPassword) {
		if (TextUtils.isEmpty(newpassword)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_is_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (newpassword.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_error2, Toast.LENGTH_SHORT);

				return false;
			}

		}

		if (!newpassword.equals(confirmPassword)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_no_same, Toast.LENGTH_SHORT);
			return false;
		}
		if (newpassword.getBytes().length < 6
				|| newpassword.getBytes().length > 16) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_error1, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * Same rules as the two-argument form, minus the confirmation comparison.
	 */
	public static boolean checkPwd(MarketBaseActivity context,
			String newpassword) {
		if (TextUtils.isEmpty(newpassword)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_is_null, Toast.LENGTH_SHORT);
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (newpassword.contains(""+specialChar)) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_error2, Toast.LENGTH_SHORT);

				return false;
			}

		}

		if (newpassword.getBytes().length < 6
				|| newpassword.getBytes().length > 16) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_pwd_error1, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * Same rules and messages as the one-argument form, but every toast depends on showToast, so
	 * it can also be used for silent checks.
	 */
	public static boolean checkPwd(MarketBaseActivity context,
			String newpassword, boolean showToast) {
		if (TextUtils.isEmpty(newpassword)) {
			if (showToast) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_is_null, Toast.LENGTH_SHORT);
			}
			return false;
		}

		char[] specialChars = "%,<>".toCharArray();

		for (char specialChar : specialChars) {

			if (newpassword.contains(""+specialChar)) {
				if (showToast) {
					MarketApplication.getApplication().showToastSafe(
							R.string.anzhi_user_pwd_error2, Toast.LENGTH_SHORT);
				}

				return false;
			}

		}

		if (newpassword.getBytes().length < 6
				|| newpassword.getBytes().length > 16) {
			if (showToast) {
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_pwd_error1, Toast.LENGTH_SHORT);
			}
			return false;
		}

		return true;
	}

	/**
	 * 检查手机
	 * @param context
	 * @param tel
	 */
	public static boolean checkTel(MarketBaseActivity context, String tel) {
		// Empty input gets the prompt message; any other problem gets the format error.
		if (TextUtils.isEmpty(tel)) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_tel_txt, Toast.LENGTH_SHORT);
			return false;
		}

		// Only the leading '1' and a length of 11 are tested, not the remaining characters, so
		// "1abcdefghij" is accepted.
		if (!tel.startsWith("1") || tel.length() != 11) {
			MarketApplication.getApplication().showToastSafe(
					R.string.anzhi_user_tel_error, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	public static boolean checkTel(MarketBaseActivity context, String tel,
			boolean showToast) {
		if (TextUtils.isEmpty(tel)) {
			if (showToast){
				
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_tel_txt, Toast.LENGTH_SHORT);
			}
			return false;
		}

		// Unlike the two-argument checkTel, this variant demands digits only and puts no limit on
		// length or first digit. For example, "12" passes and "1abcdefghij" fails.
		if (!Pattern.compile(pureNumCellPhoneRegex).matcher(tel).matches()) {
			if (showToast){
				
				MarketApplication.getApplication().showToastSafe(
						R.string.anzhi_user_tel_error, Toast.LENGTH_SHORT);
			}
			return false;
		}

		return true;
	}

}
