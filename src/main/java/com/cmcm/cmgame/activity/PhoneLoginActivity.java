/*
 * Runs a phone-number login window that can either bind a phone to the current account or log in
 * with an already-registered phone, both checked by an SMS code. Requesting a code first asks the
 * server whether the number is registered, caches that answer per number in registerStatusMap, and
 * asks for a "login" or "bind" code to match. Submitting reuses the cached answer, or asks again,
 * to choose between the bind request and the login panel, whose own button sends the login
 * request. Network callbacks route all UI changes through runOnUiThread helpers that swap between
 * the bind, login and success layouts or show an error toast.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.common.view.CountDownButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountStat;
import unnamed.ApiUrls;
import unnamed.CommonParams;
import unnamed.DeviceIdProvider;
import unnamed.Headers;
import unnamed.HttpUtil;
import unnamed.NetworkUtil;
import unnamed.OnlineNumUtil;
import unnamed.RequestBody;
import unnamed.ResourceIds2;
import unnamed.SdkConfig;
import unnamed.StringUtil;
import unnamed.TimeSync;

public class PhoneLoginActivity extends BaseActivity {

    private static final String KEY_SOURCE_LOGIN = "key_source_login";

    /**
     * Read from the launch intent in init; 0 when the extra is absent, and 1 selects the shorter
     * "already bound" tip in start.
     */
    private int sourceLogin = 0;

    /**
     * The bind panel, login panel and success panel share one screen; only one of them is made
     * visible at a time by initViews, showLoginPanel, showBindPanel and showResult.
     */
    private View bindPhoneLayout;
    private EditText phoneEdit;
    private ImageView clearPhoneButton;
    private EditText verifyCodeEdit;
    private CountDownButton obtainCodeButton;
    private ImageView closeButton;
    private Button submitButton;
    private Button loginButton;

    private View loginLayout;

    private View bindSuccessLayout;
    private TextView titleText;
    private Button okButton;
    private Button cancelButton;

    /**
     * Maps each phone string to the "is_register" value returned when a code was requested for it:
     * 1, 0, or -1 when the reply could not be parsed; submitPhone only acts directly on 0 and 1.
     */
    private Map<String, Integer> registerStatusMap = new HashMap<>();

    /**
     * Entry point that refuses to open the window when a masked mobile is already stored, showing
     * a toast instead.
     */
    public static void start(Context context, int sourceLogin) {

        String maskedMobile = OnlineNumUtil.getString("key_masked_mobile", "");
        if (!TextUtils.isEmpty(maskedMobile)) {
            String string = null;
            // A sourceLogin of 1 shows the fixed tip; any other value formats the masked number
            // into the message.
            if (1 == sourceLogin) {
                string = context.getResources().getString(ResourceIds2.StringIds.cmgame_sdk_have_bind_tip);
            } else {
                string = String.format(context.getResources().getString(ResourceIds2.StringIds.cmgame_sdk_have_bind),
                        maskedMobile);
            }
            Toast.makeText(SdkConfig.getContext(), string, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, PhoneLoginActivity.class);
        // Starting an activity from a non-Activity context such as an application context needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_SOURCE_LOGIN, sourceLogin);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.LayoutRes2.cmgame_sdk_activity_phone_login;
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        if (intent != null) {
            sourceLogin = intent.getIntExtra(KEY_SOURCE_LOGIN, 0);
        }
    }

    @Override
    public void initViews() {
        // The bind panel starts visible while the success and login panels are hidden, so the user
        // always begins at phone and code entry.
        bindPhoneLayout = findViewById(ResourceIds2.IdRes2.cmgame_sdk_bind_phone_lay);
        bindPhoneLayout.setVisibility(View.VISIBLE);
        phoneEdit = findViewById(ResourceIds2.IdRes2.cmgame_sdk_edit_phone);
        clearPhoneButton = findViewById(ResourceIds2.IdRes2.cmgame_sdk_clear_text);
        verifyCodeEdit = findViewById(ResourceIds2.IdRes2.cmgame_sdk_edit_verify_code);
        obtainCodeButton = findViewById(ResourceIds2.IdRes2.cmgame_sdk_obtain_btn);
        closeButton = findViewById(ResourceIds2.IdRes2.cmgame_sdk_close_btn);
        submitButton = findViewById(ResourceIds2.IdRes2.cmgame_btn_submit);
        bindSuccessLayout = findViewById(ResourceIds2.IdRes2.cmgame_sdk_bind_login_success_lay);
        bindSuccessLayout.setVisibility(View.GONE);
        titleText = findViewById(ResourceIds2.IdRes2.cmgame_sdk_bind_login_title);
        okButton = findViewById(ResourceIds2.IdRes2.cmgame_bind_login_ok_btn);
        loginLayout = findViewById(ResourceIds2.IdRes2.cmgame_sdk_login_lay);
        loginLayout.setVisibility(View.GONE);
        loginButton = findViewById(ResourceIds2.IdRes2.cmgame_btn_login);
        cancelButton = findViewById(ResourceIds2.IdRes2.cmgame_login_cancel_btn);

        AccountStat accountStat = new AccountStat();
        // Reports the window being shown with action 1; the close, obtain-code and submit buttons
        // report actions 4, 3 and 2 under the same event name.
        accountStat.report("\u767b\u5f55\u7a97\u53e3", 1, "", "");
    }

    @Override
    public void bindListeners() {
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (!DeviceIdProvider.isKeyboardSafe(view.getContext())) {
                    // consume the editor action and just hide the keyboard
                    hideKeyboard();
                    return true;
                }
                // Returning false leaves the editor action to the default handling when the
                // keyboard check passes.
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear icon while the field is empty and restores the normal hint,
                // undoing the warning hint that checkPhoneValid sets after a bad number.
                boolean empty = s == null || TextUtils.isEmpty(s.toString());
                clearPhoneButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (empty) {
                    phoneEdit.setHint(ResourceIds2.StringIds.cmgame_sdk_login_input_phone_code);
                    phoneEdit.setHintTextColor(
                            getResources().getColor(ResourceIds2.ColorRes.cmgame_sdk_hint_normal_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Posts a delayed request to focus the phone field and open the soft keyboard once the
        // window is laid out.
        showKeyboard(phoneEdit);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers onTextChanged above; the hint is reset here as
                // well so the normal hint and color come back at once.
                phoneEdit.setText(null);
                phoneEdit.setHint(ResourceIds2.StringIds.cmgame_sdk_login_input_phone_code);
                phoneEdit.setHintTextColor(
                        getResources().getColor(ResourceIds2.ColorRes.cmgame_sdk_hint_normal_text));
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restores the normal hint once the code field is empty again, replacing the
                // warning hint that checkCodeValid leaves after a bad code.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    verifyCodeEdit.setHint(ResourceIds2.StringIds.cmgame_sdk_login_input_verify_code);
                    verifyCodeEdit.setHintTextColor(
                            getResources().getColor(ResourceIds2.ColorRes.cmgame_sdk_hint_normal_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccountStat().report("\u767b\u5f55\u7a97\u53e3", 4, "", "");
                finish();
            }
        });
        obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AccountStat().report("\u767b\u5f55\u7a97\u53e3", 3, "", "");
                sendVerifyCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AccountStat().report("\u767b\u5f55\u7a97\u53e3", 2, "", "");
                submitPhone();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPhone();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling on the login panel returns to the bind panel without clearing the
                // entered phone or code.
                showBindPanel();
            }
        });
    }

    /**
     * Both panel switches post through runOnUiThread because submitPhone can call them from inside
     * a network callback.
     */
    private void showLoginPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                bindPhoneLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showBindPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                bindPhoneLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Validates the number and connectivity, starts the countdown and enables submit right away,
     * then asks the server for the number's registration state before requesting the SMS code.
     */
    private void sendVerifyCode() {
        // check phone is valid
        if (!checkPhoneValid()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(SdkConfig.getContext())) {
            Toast.makeText(SdkConfig.getContext(), getText(ResourceIds2.StringIds.cmgame_sdk_fail_no_network),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 发送验证码
        Toast.makeText(SdkConfig.getContext(), getText(ResourceIds2.StringIds.cmgame_sdk_login_verify_send),
                Toast.LENGTH_SHORT).show();
        // The UI is updated before any reply arrives, so the countdown runs and submit is enabled
        // even if the later requests fail.
        verifyCodeEdit.requestFocus();
        // start count down button
        obtainCodeButton.start();
        // enable submit button
        submitButton.setEnabled(true);

        JSONObject json = new JSONObject();
        // 请求手机注册状态
        final String phone = phoneEdit.getText().toString();
        try {
            json.put("common", new CommonParams().toJson());
            json.put("mobile", phone);
        } catch (JSONException ex) {
            Log.e("TAG", "context", ex);
        }
        String jsonData = json.toString();
        RequestBody body = RequestBody.create(HttpUtil.OCTET_STREAM_TYPE, jsonData);
        Headers headers = HttpUtil.buildHeaders(jsonData);
        HttpUtil.enqueue(ApiUrls.REGISTER_STATUS, headers, body, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                new AccountStat().report("handleVerifyCode", 5, "", "");
                int registerStatus;
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without an integer "is_register" is recorded as -1, which sends a
                    // "bind" code here and makes submitPhone query again later.
                    registerStatus = json.getInt("is_register");
                } catch (JSONException ex) {
                    Log.e("TAG", "context", ex);
                    registerStatus = -1;
                }
                Log.i("gamesdk_login", "handleVerifyCode registerStatus: " + registerStatus
                        + " response: " + response);
                registerStatusMap.put(phone, registerStatus);

                // Only a status of 1 asks for a "login" code; 0 and -1 both ask for a "bind" code.
                requestVerifyCode(
                        registerStatus == 1 ? "login"
                                : "bind");
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("gamesdk_login", "handleVerifyCode fail", t);
                new AccountStat().report("handleVerifyCode", 6, t.getMessage(), "");
                // When the status query fails nothing is cached and a "bind" code is requested.
                requestVerifyCode("bind");
            }
        });
    }

    /**
     * Sends the SMS code request for the given type; it re-validates and re-reads the phone field,
     * so the number sent is whatever the field holds when the status reply arrives.
     */
    private void requestVerifyCode(String type) {
        // check phone is valid
        if (!checkPhoneValid()) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("common", new CommonParams().toJson());
            json.put("type", type);
            json.put("mobile", phoneEdit.getText().toString());
        } catch (JSONException ex) {
            Log.e("TAG", "context", ex);
        }
        String jsonData = json.toString();
        Log.i("gamesdk_login", "handleVerifyCode jsonData: " + jsonData);
        RequestBody body = RequestBody.create(HttpUtil.OCTET_STREAM_TYPE, jsonData);
        Headers headers = HttpUtil.buildHeaders(jsonData);
        HttpUtil.enqueue(ApiUrls.VERIFY_CODE, headers, body, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                // Neither outcome changes the UI; the result is only logged and reported as 5 for
                // success or 6 for failure.
                Log.i("gamesdk_login", "handleVerifyCode response: " + response);
                new AccountStat().report("getVerifyCode", 5, "", "");
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("gamesdk_login", "handleVerifyCode fail", t);
                new AccountStat().report("getVerifyCode", 6, t.getMessage(), "");
            }
        });
    }


    /**
     * Decides between binding and logging in once the number and code are both valid, preferring
     * the status cached by sendVerifyCode for this exact number.
     */
    private void submitPhone() {
        // check phone is valid
        if (!(checkPhoneValid() && checkCodeValid())) {
            return;
        }

        // 获取当前填写的手机号码
        String phone = phoneEdit.getText().toString();

        // 如果已经请求过该号码状态，直接使用该状态
        Integer status = registerStatusMap.get(phone);
        // For example, after a code request for a number that returned "is_register": 1, the map
        // holds 1 and the login panel opens with no further request; a cached -1 or a missing
        // entry falls through to a fresh query.
        if (status != null) {
            int registerStatus = status.intValue();
            // 如果需要绑定，则开始绑定
            if (registerStatus == 0) {
                bindPhone();
                return;
            }
            // 如果是已经注册，且属于登录（获取验证码的时候为登录），才需要探窗
            if (registerStatus == 1) {
                // 显示登录窗口
                showLoginPanel();
                return;
            }
        }

        // register status of phone number
        JSONObject json = new JSONObject();
        try {
            json.put("common", new CommonParams().toJson());
            json.put("mobile", phone);
        } catch (JSONException ex) {
            Log.e("TAG", "context", ex);
        }
        String jsonData = json.toString();
        RequestBody body = RequestBody.create(HttpUtil.OCTET_STREAM_TYPE, jsonData);
        Headers headers = HttpUtil.buildHeaders(jsonData);
        // This fresh status answer is not stored in registerStatusMap, so a later submit for the
        // same number queries again.
        HttpUtil.enqueue(ApiUrls.REGISTER_STATUS, headers, body, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i("gamesdk_login", "handlePhoneBind response: " + response);
                new AccountStat().report("handlePhoneBind", 5, "", "");
                int registerStatus;
                try {
                    JSONObject json = new JSONObject(response);
                    registerStatus = json.getInt("is_register");
                } catch (JSONException ex) {
                    Log.e("TAG", "context", ex);
                    // Unlike sendVerifyCode, an unparsable reply here defaults to 0, so it leads
                    // to binding rather than to the login panel.
                    registerStatus = 0;
                }
                if (registerStatus == 1) {
                    Log.i("gamesdk_login", "handlePhoneBind 手机号已经注册");
                    showLoginPanel();
                } else {
                    bindPhone();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("gamesdk_login", "handlePhoneBind fail", t);
                new AccountStat().report("handlePhoneBind", 6, t.getMessage(), "");
                // 请求绑定手机号码信息失败则认为手机号码没有注册，直接尝试将其绑定
                bindPhone();
            }
        });

    }

    /**
     * Sends the phone and code with login type 4 to the bind endpoint; a ret of 0 saves the
     * returned login info and shows the bind success panel.
     */
    private void bindPhone() {
        // check phone is valid
        if (!(checkPhoneValid() && checkCodeValid())) {
            return;
        }

        // The keyboard is hidden before the request so the result panel or error toast is not
        // covered.
        hideKeyboard();

        JSONObject json = new JSONObject();
        try {
            json.put("common", new CommonParams().toJson());
            json.put("login_type", 4);
            json.put("mobile", phoneEdit.getText().toString());
            json.put("code", verifyCodeEdit.getText().toString());
        } catch (JSONException ex) {
            Log.e("TAG", "context", ex);
        }
        String jsonData = json.toString();
        Log.i("gamesdk_login", "bindPhone request");
        RequestBody body = RequestBody.create(HttpUtil.OCTET_STREAM_TYPE, jsonData);
        Headers headers = HttpUtil.buildHeaders(jsonData);
        HttpUtil.enqueue(ApiUrls.BIND_PHONE, headers, body, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i("gamesdk_login", "bindPhone response: " + response);
                new AccountStat().report("bindPhone", 5, "", "");
                final LoginInfoBean infoBean = new Gson().fromJson(response, LoginInfoBean.class);
                // A reply without the common response block is treated like a transport failure
                // and reported with code 0, which shows the generic failure message.
                if (infoBean.getRespCommon() != null) {
                    int ret = infoBean.getRespCommon().getRet();
                    if (ret == 0) {
                        Log.i("gamesdk_login", "bindPhone success");
                        TimeSync.getInstance().saveLoginInfo(infoBean);
                        showResult(true);
                        return;
                    }
                    Log.e("gamesdk_login", "bindPhone fail " + ret + " : " + infoBean.getRespCommon().getMsg());
                    // A nonzero ret is passed to showError so the expired-code and wrong-code
                    // values get their own messages.
                    showError(ret, true);
                    return;
                }
                Log.e("gamesdk_login", "bindPhone fail 数据异常");
                showError(0, true);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("gamesdk_login", "bindPhone fail", t);
                new AccountStat().report("bindPhone", 6, t.getMessage(), "");
                showError(0, true);
            }
        });
    }

    /**
     * Same request body as bindPhone but sent to the login endpoint; success saves the login info
     * and shows the login success panel, which also broadcasts a login update.
     */
    private void loginPhone() {
        // check phone is valid
        if (!(checkPhoneValid() && checkCodeValid())) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("common", new CommonParams().toJson());
            json.put("login_type", 4);
            json.put("mobile", phoneEdit.getText().toString());
            json.put("code", verifyCodeEdit.getText().toString());
        } catch (JSONException ex) {
            Log.e("TAG", "context", ex);
        }
        String jsonData = json.toString();

        RequestBody body = RequestBody.create(HttpUtil.OCTET_STREAM_TYPE, jsonData);
        Headers headers = HttpUtil.buildHeaders(jsonData);
        HttpUtil.enqueue(ApiUrls.LOGIN_PHONE, headers, body, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i("gamesdk_login", "loginPhone response: " + response);
                new AccountStat().report("loginPhone", 5, "", "");
                final LoginInfoBean infoBean = new Gson().fromJson(response, LoginInfoBean.class);
                if (infoBean.getRespCommon() != null) {
                    int ret = infoBean.getRespCommon().getRet();
                    if (ret == 0) {
                        Log.i("gamesdk_login", "loginPhone success");
                        TimeSync.getInstance().saveLoginInfo(infoBean);
                        showResult(false);
                        return;
                    }
                    Log.e("gamesdk_login", "loginPhone fail " + ret + " : " + infoBean.getRespCommon().getMsg());
                    showError(ret, false);
                    return;
                }
                Log.e("gamesdk_login", "loginPhone fail 数据异常");
                showError(0, false);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("gamesdk_login", "loginPhone fail", t);
                new AccountStat().report("loginPhone", 6, t.getMessage(), "");
                showError(0, false);
            }
        });
    }

    /**
     * Accepts only exactly 11 digits, e.g. "13800138000"; any other input, such as 10 digits, is
     * wiped and a warning hint is shown instead.
     */
    private boolean checkPhoneValid() {
        final String phone = phoneEdit.getText().toString();
        boolean valid = StringUtil.isDigits(phone) && phone.length() == 11;
        if (!valid) {
            phoneEdit.setText(null);
            phoneEdit.setHint(ResourceIds2.StringIds.cmgame_sdk_login_phone_error);
            phoneEdit.setHintTextColor(getResources().getColor(ResourceIds2.ColorRes.cmgame_sdk_hint_warn_text));
        }
        return valid;
    }

    /**
     * Accepts only a 6-digit code; anything else is wiped and replaced with a warning hint, so
     * every request method stops before sending.
     */
    private boolean checkCodeValid() {
        final String code = verifyCodeEdit.getText().toString();
        boolean valid = StringUtil.isDigits(code) && code.length() == 6;
        if (!valid) {
            verifyCodeEdit.setText(null);
            verifyCodeEdit.setHint(ResourceIds2.StringIds.cmgame_sdk_login_verify_error);
            verifyCodeEdit.setHintTextColor(getResources().getColor(ResourceIds2.ColorRes.cmgame_sdk_hint_warn_text));
        }
        return valid;
    }

    /**
     * Switches to the success panel with a bind or login title; only a login sends the local
     * "action_login_info_update" broadcast so other screens can refresh the account.
     */
    private void showResult(final boolean isBind) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindPhoneLayout.setVisibility(View.GONE);
                bindSuccessLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                titleText.setText(isBind ? ResourceIds2.StringIds.cmgame_sdk_bind_success
                        : ResourceIds2.StringIds.cmgame_sdk_login_success);
                if (!isBind) {
                    LocalBroadcastManager.getInstance(SdkConfig.getContext())
                            .sendBroadcast(new Intent("action_login_info_update"));
                }
            }
        });
    }

    /**
     * Chooses the toast text for a failed bind or login; a lost network connection takes
     * precedence over any server code.
     */
    private void showError(final int code, final boolean isBind) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String content;
                if (!NetworkUtil.isNetworkAvailable(SdkConfig.getContext())) {
                    content = getString(ResourceIds2.StringIds.cmgame_sdk_fail_no_network);
                } else {
                    // Code 0, used for malformed replies and transport failures, and every other
                    // unlisted value fall to the generic request-failure text.
                    switch (code) {
                        case 4901002:
                            // 验证码过期
                            content = getString(ResourceIds2.StringIds.cmgame_sdk_bind_phone_verify_code_invalid);
                            break;
                        case 4901003:
                            // 验证码错误
                            content = getString(ResourceIds2.StringIds.cmgame_sdk_bind_phone_verify_code_error);
                            break;
                        default:
                            content = getString(ResourceIds2.StringIds.cmgame_sdk_fail_request);
                            break;
                    }
                }
                Toast.makeText(SdkConfig.getContext(), content,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Delays by 100 ms so the view is attached and can take focus before the soft keyboard is
     * requested; a null view is ignored.
     */
    private void showKeyboard(final View view) {
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        view.requestFocus();
                        inputMethodManager.showSoftInput(view, 0);
                    }
                }
            }, 100);
        }
    }

    /**
     * Does nothing unless the input method is active and some view holds focus with a window
     * token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
    }
}
