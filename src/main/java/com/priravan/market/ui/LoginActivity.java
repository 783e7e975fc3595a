/*
 * Handles account login, registration and password recovery in one activity. It swaps three lazily
 * inflated page views inside a FrameLayout and changes the title bar to match. Each form is
 * checked locally. When the checks pass, the activity records a state (12 login, 13 register, 14
 * recovery), arms timeoutRunnable for 30 seconds and hands a network task to NetworkExecutor. The
 * same numbers are the dialog ids that onCreateDialog turns into cancelable loading dialogs;
 * cancelling one cancels whatever PendingTask was set through setPendingTask. The static accessors
 * let other classes read and set private fields and call private methods of a given instance.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActivityHelper;
import unnamed.BackListener;
import unnamed.ForgotPasswordTask;
import unnamed.LoadingDialog;
import unnamed.LoginPage;
import unnamed.LoginTask;
import unnamed.LoginTimeoutTask;
import unnamed.NetworkExecutor;
import unnamed.NetworkHelper;
import unnamed.PendingTask;
import unnamed.RegisterTask;
import unnamed.SendLoginTask;
import unnamed.CacheManager;
import unnamed.TaskExecutor;
import unnamed.ViewStyler;

public class LoginActivity extends ActionBarActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener,
        TextView.OnEditorActionListener, BackListener {

    private EditText accountInput;
    private EditText passwordInput;
    private EditText registerAccountInput;
    private EditText registerPasswordInput;
    private EditText emailInput;
    private CheckBox agreeCheckBox;
    private EditText forgotAccountInput;
    private EditText forgotPasswordInput;
    private FrameLayout contentFrame;
    private View loginView;
    private View registerView;
    private View forgotView;
    /**
     * The page now shown. onBack uses it to choose between finishing and going back to the login
     * page.
     */
    private LoginPage currentPage;
    private ActivityHelper helper;
    /**
     * Assigned only from outside, through setPendingTask. onCancel cancels it when a loading
     * dialog is cancelled.
     */
    private PendingTask pendingTask;
    /**
     * Copy of the last value passed to setState, readable through getState.
     */
    private int state;
    private CacheManager analytics;
    /**
     * Built once in the constructor and reused for all three requests.
     */
    private Runnable timeoutRunnable;
    private NetworkHelper networkHelper;

    public LoginActivity() {
        timeoutRunnable = new LoginTimeoutTask(this);
    }

    public static PendingTask getPendingTask(LoginActivity activity) {
        return activity.pendingTask;
    }

    public static PendingTask setPendingTask(LoginActivity activity, PendingTask pendingTask) {
        activity.pendingTask = pendingTask;
        return pendingTask;
    }

    public static void showPageFromHelper(LoginActivity activity, LoginPage loginpage) {
        activity.showPage(loginpage);
    }

    public static void sendLoginFromHelper(LoginActivity activity, String account, String password) {
        activity.sendLogin(account, password);
    }

    public static int getState(LoginActivity activity) {
        return activity.state;
    }

    public static ActivityHelper getHelper(LoginActivity activity) {
        return activity.helper;
    }

    public static void finishWithResult(LoginActivity activity) {
        activity.setResultAndFinish();
    }

    public static NetworkHelper getNetworkHelper(LoginActivity activity) {
        return activity.networkHelper;
    }

    public static CacheManager getAnalytics(LoginActivity activity) {
        return activity.analytics;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = ActivityHelper.get(this);
        networkHelper = NetworkHelper.get(this);
        analytics = CacheManager.get((Context) this);

        getTitleBar().setBackListener(this);

        // Starts on the login page. The register and recovery pages are inflated only when first
        // shown.
        showPage(LoginPage.LOGIN);
    }

    @Override
    public void onBack() {
        // On the login page, back calls beforeFinish and then finishes. On the other two pages it
        // returns to login without finishing.
        switch (currentPage) {
        case LOGIN:
            beforeFinish();
            finish();
            break;

        case REGISTER:
        case FORGET_PASSWORD:
            showPage(LoginPage.LOGIN);
            break;

        }
    }

    @Override
    protected boolean handleBack() {
        onBack();
        return true;
    }

    @Override
    public View createContentView3() {
        // Only this method assigns contentFrame, and showPage clears and refills it on every page
        // change.
        contentFrame = new FrameLayout(this);
        return contentFrame;
    }

    private void showPage(LoginPage loginpage) {
        // Each create method caches its view, so switching pages keeps what was typed and attaches
        // listeners only once.
        View view = null;
        switch (loginpage) {
        case LOGIN:
            view = createLoginView();
            getTitleBar().setTitle((CharSequence) getString(R.string.login_title_text));
            break;

        case REGISTER:
            view = createRegisterView();
            getTitleBar().setTitle((CharSequence) getString(R.string.register_title_text));
            break;

        case FORGET_PASSWORD:
            view = createForgotView();
            getTitleBar().setTitle((CharSequence) getString(R.string.forgot_password_text));
            break;

        default:
            break;
        }
        // A cached view must be detached before it can be added again, and removeAllViews does
        // that, leaving one page in the frame.
        contentFrame.removeAllViews();
        contentFrame.addView(view);

        currentPage = loginpage;
    }

    private View createLoginView() {
        if (loginView == null) {
            loginView = inflateView(R.layout.login_page);

            accountInput = (EditText) loginView
                    .findViewById(R.id.login_account);
            ViewStyler.apply(accountInput, R.drawable.edittext_bg);
            passwordInput = (EditText) loginView
                    .findViewById(R.id.login_password);
            ViewStyler.apply(passwordInput, R.drawable.edittext_bg);
            // Gives the password field the same typeface as the account field.
            passwordInput.setTypeface(accountInput.getTypeface());
            // The Done action on this field submits the login; see onEditorAction.
            passwordInput.setOnEditorActionListener(this);

            Button login = (Button) loginView.findViewById(R.id.login_button);
            login.setBackgroundDrawable(loadDrawable(R.drawable.btn_red));
            login.setOnClickListener(this);

            TextView txt = (TextView) loginView
                    .findViewById(R.id.login_forget_password);
            txt.setTextColor(loadColor(R.color.blue_text));
            txt.setOnClickListener(this);

            txt = (TextView) loginView.findViewById(R.id.login_register_link);
            txt.setTextColor(loadColor(R.color.blue_text));
            txt.setOnClickListener(this);
        }

        return loginView;
    }

    private View createRegisterView() {
        if (registerView == null) {
            registerView = inflateView(R.layout.register_page);
            registerAccountInput = (EditText) registerView
                    .findViewById(R.id.register_account);
            ViewStyler.apply(registerAccountInput, R.drawable.edittext_bg);
            registerPasswordInput = (EditText) registerView
                    .findViewById(R.id.register_password);
            ViewStyler.apply(registerPasswordInput, R.drawable.edittext_bg);
            emailInput = (EditText) registerView.findViewById(R.id.register_email);
            ViewStyler.apply(emailInput, R.drawable.edittext_bg);
            // Email is the last register field, so its Done action submits the registration.
            emailInput.setOnEditorActionListener(this);
            agreeCheckBox = (CheckBox) registerView.findViewById(R.id.register_agree);
            agreeCheckBox.setButtonDrawable(loadDrawable(R.drawable.login_check_box));
            TextView textview = (TextView) registerView.findViewById(R.id.register_terms_link);
            textview.setTextColor(loadColor(R.color.blue_text));
            textview.setOnClickListener(this);
            View login = registerView.findViewById(R.id.register_button);
            login.setBackgroundDrawable(loadDrawable(R.drawable.btn_red));
            login.setOnClickListener(this);
        }
        return registerView;
    }

    private View createForgotView() {
        if (forgotView == null) {
            forgotView = inflateView(R.layout.forgot_password_page);
            forgotAccountInput = (EditText) forgotView.findViewById(R.id.forgot_password_account);
            ViewStyler.apply(forgotAccountInput, R.drawable.edittext_bg);
            forgotPasswordInput = (EditText) forgotView.findViewById(R.id.forgot_password_email);
            ViewStyler.apply(forgotPasswordInput, R.drawable.edittext_bg);
            // forgotPasswordInput is the recovery page's email field, and its Done action submits
            // the recovery request.
            forgotPasswordInput.setOnEditorActionListener(this);
            Button login = (Button) forgotView.findViewById(R.id.forgot_password_submit);
            login.setBackgroundDrawable(loadDrawable(R.drawable.btn_red));
            login.setOnClickListener(this);
        }
        return forgotView;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, including clicks that only switch pages.
        hideKeyboard();
        switch (view.getId()) {
        case R.id.login_button:
            doLogin();
            break;

        case R.id.login_forget_password:
            showPage(LoginPage.FORGET_PASSWORD);
            break;

        case R.id.login_register_link:
            showPage(LoginPage.REGISTER);
            break;

        case R.id.register_terms_link:
            Intent intent = new Intent(this, TermsActivity.class);
            // Request code 0 is the one onActivityResult checks to update the terms checkbox.
            startActivityForResult(intent, 0);
            break;

        case R.id.register_button:
            doRegister();
            break;

        case R.id.forgot_password_submit:
            doForgotPassword();
            break;
        }
    }

    @Override
    public void setState(int state) {
        // The base class handles the state first; the value is then kept for getState.
        super.setState(state);
        this.state = state;
    }

    private void doLogin() {

        // While a switch is pending, nothing is sent: the loader is asked to switch and a message
        // is shown. Register and recovery make the same check.
        if (MarketApplication.isSwitchPending()) {
            getLoader().requestSwitch(true);
            showMessage(R.string.login_switch_message, 0);
            return;
        }
        // The account is trimmed but the password is kept as typed, so a password of only spaces
        // still passes the empty check.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.login_account_miss, 1);
            accountInput.requestFocus();
            return;
        } else if (TextUtils.isEmpty(password)) {
            showMessage(R.string.login_password_miss, 1);
            passwordInput.requestFocus();
            return;
        }
        // 12 is both the login state and its dialog id. The timeout is 30000 ms, which is 30
        // seconds.
        setState(12);
        showTimeout(timeoutRunnable, 30000L);
        NetworkExecutor.execute(new LoginTask(this, account, password));
    }

    private void doRegister() {

        if (MarketApplication.isSwitchPending()) {
            getLoader().requestSwitch(true);
            showMessage(R.string.login_switch_message, 0);
            return;
        }

        String account = registerAccountInput.getText().toString().trim();
        // The password is not trimmed here, as at login, so surrounding spaces count toward
        // the 6-character minimum.
        String password = registerPasswordInput.getText().toString();
        String email = emailInput.getText().toString().trim();
        // After the terms box, checks run in form order. Each failure focuses its field, shows its
        // message and sends nothing.
        if (!agreeCheckBox.isChecked()) {
            agreeCheckBox.requestFocus();
            showMessage(R.string.register_not_agree_terms, 0);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            registerAccountInput.requestFocus();
            showMessage(R.string.register_account_miss, 1);
            return;
        }

        // Chinese characters count twice toward the account length
        int countChar = countChineseChars(account);
        // Example: an account of two Latin letters and two Chinese characters has length 4 and
        // count 2, giving 6, which is within 3 to 15.
        int length = 0;
        if (countChar > 0) {
            length = account.length() + countChar;
        } else {
            length = account.length();
        }

        // Both bounds are inclusive: a weighted length of 3 or 15 passes, while 2 or 16 fails.
        if (length < 3 || length > 15) {
            registerAccountInput.requestFocus();
            showMessage(R.string.register_account_invalid, 1);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            registerPasswordInput.requestFocus();
            showMessage(R.string.register_password_miss, 1);
            return;
        } else if (password.length() < 6) {
            registerPasswordInput.requestFocus();
            showMessage(R.string.register_password_short, 1);
            return;
        }

        if (TextUtils.isEmpty(email)) {
            emailInput.requestFocus();
            showMessage(R.string.register_email_miss, 1);
            return;
        } else if (!isValidEmail(email)) {
            emailInput.requestFocus();
            showMessage(R.string.register_email_invalid, 1);
            return;
        }

        // 13 matches the registration dialog id in onCreateDialog.
        setState(13);
        showTimeout(timeoutRunnable, 30000L);
        NetworkExecutor.execute(new RegisterTask(this, account, password, email));
    }

    private void doForgotPassword() {
        if (MarketApplication.isSwitchPending()) {
            getLoader().requestSwitch(true);
            showMessage(R.string.login_switch_message, 0);
        } else {
            String account = forgotAccountInput.getText().toString().trim();
            String email = forgotPasswordInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showMessage(R.string.login_account_miss, 1);
                forgotAccountInput.requestFocus();
            } else if (TextUtils.isEmpty(email)) {
                forgotPasswordInput.requestFocus();
                showMessage(R.string.register_email_miss, 1);
            } else if (!isValidEmail(email)) {
                forgotPasswordInput.requestFocus();
                showMessage(R.string.register_email_invalid, 1);
            } else {
                // 14 matches the recovery dialog id in onCreateDialog.
                setState(14);
                showTimeout(timeoutRunnable, 30000L);
                NetworkExecutor.execute(new ForgotPasswordTask(this, account, email));
            }
        }
    }

    private void sendLogin(String account, String password) {
        // Runs on TaskExecutor, not on NetworkExecutor like the three form requests. Other classes
        // reach it through sendLoginFromHelper.
        TaskExecutor.execute(new SendLoginTask(this, account, password));
    }

    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case 12:
            // All three loading dialogs are cancelable and report a cancel to onCancel; only their
            // text differs. The login text is formatted with the raw account text, which is not
            // trimmed.
            dialog = new LoadingDialog(this);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            ((LoadingDialog) dialog).setMessage(getString(R.string.login_message_format,
                    new Object[] { accountInput.getText().toString() }));
            break;
        case 13:
            dialog = new LoadingDialog(this);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            ((LoadingDialog) dialog).setMessage(getString(R.string.register_progress_msg));
            break;
        case 14:
            dialog = new LoadingDialog(this);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            ((LoadingDialog) dialog).setMessage(getString(R.string.forget_password_progress_msg));
            break;
        default:
            // Any other id goes to the base class.
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    public void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling only closes the dialog.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    private int countChineseChars(String text) {
        // The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly one per
        // match. The result is the number of characters in the range. The pattern is compiled
        // again on every call.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(text);
        int chineseChars = 0;
        while (matcher.find()) {
            for (int i = 0; i <= matcher.groupCount(); i++) {
                chineseChars++;
            }
        }
        return chineseChars;
    }

    private boolean isValidEmail(String text) {
        Pattern pattern = Pattern.compile("\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$");
        return pattern.matcher(text).matches();
    }

    private void setResultAndFinish() {
        // Reports RESULT_OK to the starting activity, then closes. Other classes call it through
        // finishWithResult.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Public and boolean as the base's hideKeyboard() it overrides.
    @Override
    public boolean hideKeyboard() {
        // A null service or no focused view leaves nothing to hide. A RuntimeException from hiding
        // is ignored, so it cannot break the click or editor action that called this. The method
        // returns true in every case.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            View currentFocus = getCurrentFocus();

            if (currentFocus != null) {
                try {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (RuntimeException e) {
                }
            }
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        boolean result = false;
        // The last field of each page sends its form, like pressing that page's button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            switch (textview.getId()) {
            case R.id.login_password:
                doLogin();
                break;
            case R.id.register_email:
                doRegister();
                break;
            case R.id.forgot_password_email:
                doForgotPassword();
                break;
            }
            // Any Done action is consumed, even from a field with no case above. Other actions
            // return false and get default handling.
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the terms request with an OK result and data updates the box, and agreed defaults
        // to true when the extra is absent. Anything else goes to the base class.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            boolean agreed = data.getBooleanExtra("agreed", true);
            agreeCheckBox.setChecked(agreed);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
