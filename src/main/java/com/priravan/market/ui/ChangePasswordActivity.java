/*
 * Lets the user change the account password in a dialog-style screen with three fields.
 * createContentView3 inflates the fields, wires the key and text listeners, registers the
 * ActivityHelper callback and focuses the old-password field. Submitting, through the button or
 * Enter on the repeat field, validates locally and shows loading dialog 1. It then calls
 * AccountManager2.changePassword on a new thread and routes on the returned code to the account
 * screen, clearing the stored account on some codes. Closing through navigation hides the keyboard
 * before finishing, and a touch outside the window finishes at once.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;

import unnamed.ActionBar;
import unnamed.AccountManager2;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.EventLogger;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.PasswordValidator;
import unnamed.ViewUtils;

public class ChangePasswordActivity extends ActionBarActivity implements
        DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener, View.OnKeyListener,
        ActivityHelper.Callback, NavigationTitleBar.OnNavigationListener {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText repeatPasswordField;
    private TextView btnOK;

    private NavigationTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void focusEditText(final EditText editor, boolean focus) {
        if (editor == null) {
            return;
        }

        if (focus) {
            editor.setFocusableInTouchMode(true);
            editor.requestFocus();

            // Waits 1000 ms before showing the keyboard. It then puts the caret of
            // oldPasswordField at its trimmed length; for example, "ab  " puts the caret at index
            // 2.
            postDelayed2(new Runnable() {

                @Override
                public void run() {
                    showKeyboard2(editor);
                    oldPasswordField.setSelection(oldPasswordField.getText()
                            .toString().trim().length());
                }
            }, 1000);
        } else {
            editor.clearFocus();
        }
    }

    private void showKeyboard2(View editor) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && editor != null) {
            // Any RuntimeException from the input method is swallowed, so failing to show the
            // keyboard does not crash the screen.
            try {
                imm.showSoftInput(editor, 0);
            } catch (RuntimeException e) {

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_btn:
                submitPasswordChange();
                break;
        }
    }

    private void initViews() {
        // If hideKeyboardWithReceiver returns false, the screen closes at once; otherwise closing
        // is left to finishReceiver.
        if (!hideKeyboardWithReceiver(finishReceiver)) {
            finish();
        }
    }

    /**
     * Because the handler is null, onReceiveResult may run on any thread. It posts a finish 50 ms
     * later through postDelayed2.
     */
    private ResultReceiver finishReceiver = new ResultReceiver(null) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            postDelayed2(new Runnable() {

                @Override
                public void run() {
                    finish();

                }
            }, 50);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitPasswordChange() {

        String oldPassword = oldPasswordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        String repeatPassword = repeatPasswordField.getText().toString();

        // Local validation runs first, then a guard ignores repeat clicks within 1000 ms, so only
        // one request thread starts per burst of taps.
        if (!PasswordValidator.validateNewPassword(this, oldPassword, newPassword,
                repeatPassword)) {
            return;
        }

        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }

        // Dialog id 1 is built by onCreateDialog as a LoadingDialog that cannot be cancelled; the
        // worker dismisses it once the call returns.
        showManagedDialog(1);
        new Thread() {

            @Override
            public void run() {

                // The stored login is read before the request so that it can be passed as
                // login_account to the login screen after a successful change.
                String land = AppPrefs.getInstance(
                        getApplicationContext()).getLand();
                String result[] = AccountManager2
                        .changePassword(
                                getApplicationContext(),
                                newPassword, oldPassword);
                dismissManagedDialog(1);

                Logger.error("result"
                        + " result[0]=" + result[0]
                        + ",result[1=" + result[1]
                );

                // If result[0] is not numeric, errorCode stays 0 and control reaches the final
                // branch, which shows result[1].
                int errorCode = 0;
                try {
                    errorCode = Integer.parseInt(result[0]);
                } catch (Exception e) {
                }

                // On 200 the screen shows a success toast, opens AccountTransactionsActivity with
                // PAGE_TYPE 6 and the saved login, logs event 13 and finishes.
                if (errorCode == 200) {
                    showToast(getThemeString(2131558625),
                            Toast.LENGTH_LONG);

                    // 跳到登录界面
                    Intent intent = new Intent(getApplicationContext(),
                            AccountTransactionsActivity.class);
                    intent.putExtra("PAGE_TYPE",
                            6);
                    intent.putExtra("REQUEST_VIEW_TYPE", 0);
                    intent.putExtra("login_account", land);
                    startActivity(intent);
                    EventLogger.getInstance(ChangePasswordActivity.this).logEvent(
                            "LOGIN_WINDOW",
                            13
                    );
                    finish();

                } else if (errorCode == 207) {// 登陆过期
                    showToast(result[1], Toast.LENGTH_LONG);
                    AppPrefs accountPref = AppPrefs
                            .getInstance(ChangePasswordActivity.this);
                    accountPref.clearAccount();
                    Intent intent = new Intent(ChangePasswordActivity.this,
                            AccountTransactionsActivity.class);
                    startActivity(intent);
                    finish();

                } else if (errorCode > 51000 && errorCode < 51100) {

                    // 清除帐号信息
                    AppPrefs accountPref = AppPrefs.getInstance(ChangePasswordActivity.this);
                    accountPref.clearAccount();
                    Intent intent = new Intent();
                    intent.setClass(ChangePasswordActivity.this, AccountTransactionsActivity.class);
                    startActivityForResult(intent, 110);
                    showToast((CharSequence) getThemeString(2131558444), Toast.LENGTH_SHORT);

                } else {
                    showToast(result[1], Toast.LENGTH_LONG);

                }

            }
        }.start();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String repeatPassword = repeatPasswordField.getText().toString();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter or D-pad centre, on release, submits only from the repeat field and only while
        // btnOK is enabled. The method always returns false, so the key event still reaches the
        // normal handling.
        boolean isFinish = (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
        if (isFinish && event.getAction() == KeyEvent.ACTION_UP) {
            if (v == repeatPasswordField) {
                if (btnOK.isEnabled()) {
                    submitPasswordChange();
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ActivityHelper registration made in createContentView3.
        ActivityHelper.getInstance((MarketBaseActivity) this).release();
    }

    @Override
    public void onClose(
            AccountTransactionsActivity.CloseCode closeCode) {
        // Only a back press that closes the login screen finishes this one; other close codes
        // leave it open.
        if (closeCode == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            finish();
        }

    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        // A press that starts outside the dialog window finishes the screen and consumes the
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideWindow(this, event)) {

                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public View createContentView3() {
        View contentView;
        getWindow().setBackgroundDrawableResource(2131231640);
        contentView = View.inflate(this, 2131427360, null);

        oldPasswordField = (EditText) contentView
                .findViewById(R.id.old_pwd_field);
        oldPasswordField.addTextChangedListener(this);
        newPasswordField = (EditText) contentView
                .findViewById(R.id.create_pwd_field);
        newPasswordField.addTextChangedListener(this);

        repeatPasswordField = (EditText) contentView
                .findViewById(R.id.repeat_pwd_field);
        repeatPasswordField.addTextChangedListener(this);
        // IME_ACTION_NONE means the repeat field has no editor action; Enter on that field is
        // handled in onKey instead.
        repeatPasswordField.setImeOptions(EditorInfo.IME_ACTION_NONE);
        repeatPasswordField.setOnKeyListener(this);

        btnOK = (TextView) contentView.findViewById(R.id.change_pwd_btn);

        EventLogger.getInstance(this).logEvent(
                "LOGIN_WINDOW",
                12
        );

        ActivityHelper.getInstance((MarketBaseActivity) this).register();
        ActivityHelper.getInstance((MarketBaseActivity) this).setCallback(this);

        focusEditText(oldPasswordField, true);

        return contentView;
    }

    @Override
    public ActionBar createActionBar() {
        titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        titleBar.setTitle(2131558623);

        titleBar.setOnNavigationListener(this);

        return titleBar;
    }

    @Override
    public void onNavigate() {
        initViews();

    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface arg0) {

        // When the dialog is cancelled, AccountManager2.cancelRequests cancels the pending
        // requests.
        AccountManager2.cancelRequests();

    }

    @Override
    protected boolean allowsTranslucentStatus() {

        return true;
    }

}
