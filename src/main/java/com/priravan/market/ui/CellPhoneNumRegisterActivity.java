/*
 * Runs a phone-number registration screen. The user enters a phone number, requests an SMS
 * verification code, types the code and a password, ticks the agreement and submits. onCreate
 * builds every view in code, binds listeners, then restores any countdown left from an earlier
 * visit. Text watchers and key handlers keep the register button enabled only while all three
 * fields pass PasswordValidator checks and the agreement is ticked. Both network calls run through
 * RegisterRequestTask on TaskExecutor and report back in onResult. A FileInfo record held by
 * MarketApplication carries the phone number, server value, save time and remaining milliseconds
 * between visits, and a list in the application's SparseArray under key 1 holds the numbers that
 * were sent a code.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.util.BuildOption;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadingDialog;
import unnamed.ViewUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.SmsCodeObserver;
import unnamed.TaskExecutor;
import com.priravan.market.control.CountDown;
import unnamed.PasswordValidator;
import unnamed.BackgroundTask;
import unnamed.AccountManager2;
import com.priravan.market.control.UcenterProtocolManager;
import unnamed.FileInfo;
import unnamed.AppPrefs;

/**
 * 手机号码注册活动
 */
public class CellPhoneNumRegisterActivity extends MarketBaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
        View.OnKeyListener {

    /**
     * Static, so the SIM line number is read into AppPrefs at most once per process, however many
     * times the screen is opened.
     */
    private static boolean simNumberRead;
    private MarketApplication app;
    private ImageView backImage;
    private TextView registerButton;
    private Button nextButton;
    EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button agreeButton;
    private CheckBox showPasswordBox;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams rowParams;
    private RelativeLayout rootLayout;
    private LinearLayout formLayout;
    private LinearLayout phoneRow;
    private LinearLayout codeRow;
    private LinearLayout passwordRow;
    private RelativeLayout phoneInputContainer;
    private RelativeLayout codeInputContainer;
    Button getCodeButton;
    private View phoneClearLine;
    private ImageButton clearPhoneButton;
    private RelativeLayout phoneClearContainer;
    private View passwordLine;
    private ImageButton backButton;
    /**
     * Slot 1 holds the value the server returned with the SMS code. submitRegistration sends it
     * back with the typed code, and it is stored as the cache record's path so that a restored
     * countdown can still register.
     */
    String[] codeResult = new String[2];
    /**
     * Null until a code is requested or a countdown is restored; cancelCountDown sets it back to
     * null.
     */
    CountDown countDownTimer;
    /**
     * Rewritten from the trimmed phoneEdit text at several points: the phone watcher, the code
     * request's onResult and submitRegistration.
     */
    String phoneNum;
    String verifyCode;
    String password;
    /**
     * Copied from the PAGE_TYPE_CATEGORY intent extra in initResources.
     */
    private boolean categoryFlag = false;
    /**
     * Starts false and is toggled by the agreement container; the register button cannot be
     * enabled while it is false.
     */
    private boolean agreed = false;
    /**
     * name holds the phone number, path the server value from codeResult[1], size the wall-clock
     * time of the last save, and modified the countdown milliseconds remaining at that save.
     * Clearing sets them to null and 0.
     */
    FileInfo cacheRecord;
    /**
     * Numbers that received a code successfully. A null list means none has been recorded yet, and
     * checkAndProceed and submitRegistration reject that case with a toast.
     */
    List<String> cachedPhones;
    private SmsCodeObserver smsCodeFetcher;
    /**
     * Set by onKey after Enter on the phone field, so the code field's focus listener switches to
     * numeric input even on a focus loss; the listener clears it again.
     */
    private boolean focusHandled = false;
    /**
     * CountDown.CallBackForCountDown的实现类
     */
    private CountDown.CallBackForCountDown countDownListener = new CountDown.CallBackForCountDown() {
        @Override
        public void onProgressPublish(CharSequence formattedText, int second) {
            updateGetCodeButton(formattedText, false);
        }

        @Override
        public void requestLayout() {
        }

        @Override
        public void onCountDownFinish() {
            // When the countdown ends, the button becomes usable again and the in-memory record is
            // emptied, so that record no longer describes a running countdown.
            Logger.e("countDown is over restTime=" + countDownTimer.getRemainMillisUntilFinished());
            updateGetCodeButton("获取验证码", true);
            //结束注册计时后,清除缓存
            if (cacheRecord != null) {
                cacheRecord.setName(null);
                cacheRecord.setModified(0);
                cacheRecord.setSize(0);
                cacheRecord.setPath(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. initResources sets app, handleBackKey creates every view, bindListeners
        // attaches to those views, and restoreCountDown writes into phoneEdit and getCodeButton.
        // Moving either of the last two earlier would reach null fields.
        super.onCreate(savedInstanceState);
        initResources();
        handleBackKey();
        bindListeners();
        restoreCountDown();
        // Logs event 8 under LOGIN_WINDOW when the screen opens; a successful registration logs 9
        // under the same key.
        EventLogger.getInstance(this).logEvent("LOGIN_WINDOW", 8);
    }

    private void initResources() {
        app = getMarketApplication();
        Intent intent = getIntent();
        if (intent != null) {
            categoryFlag = intent.getBooleanExtra("PAGE_TYPE_CATEGORY", false);
        }
        // The flag is set both in finally and after the block, so it becomes true even when there
        // is no TelephonyManager or getLine1Number throws (for example a SecurityException without
        // the phone permission). The read is then never retried in this process.
        if (!simNumberRead) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    AppPrefs.getInstance(this).setLine1Number(tm.getLine1Number());
                } catch (Exception e) {

                } finally {
                    simNumberRead = true;
                }
            }
            simNumberRead = true;
        }
    }

    private void handleBackKey() {
        // Sets the window background, then wraps the form in a RelativeLayout that centres it
        // vertically.
        getWindow().setBackgroundDrawableResource(2131230866);
        rootLayout = new RelativeLayout(this);
        // formLayout is null on a fresh activity, so buildLayout runs here and fills all the view
        // fields.
        if (formLayout == null) {
            buildLayout();
        }
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(formLayout, rowParams);
        setContentView(rootLayout);
        // 400 ms after setContentView, the phone field is made focusable, focused and given the
        // soft keyboard.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneEdit.setFocusable(true);
                phoneEdit.requestFocus();
                phoneEdit.setCursorVisible(true);
                phoneEdit.setFocusableInTouchMode(true);
                showKeyboard(phoneEdit);
            }
        }, 400);
    }

    /**
     * 恢复未结束的验证码倒计时
     */
    private void restoreCountDown() {
        // The countdown is rebuilt from two stored numbers: size is the time of the save and
        // modified the milliseconds left then. start here is really the time elapsed since the
        // save. For example, saved with 40000 ms left and reopened 15000 ms later gives start
        // 15000, which is not above 40000, so a new CountDown runs for 25000 ms. A cleared record
        // has size 0, so start equals the current time, is greater than modified, and the record
        // is cleared again.
        cacheRecord = app.getCacheRecord();
        if (cacheRecord != null) {
            long current = System.currentTimeMillis();
            long start = current - cacheRecord.getSize();
            if (start > cacheRecord.getModified()) {
                //已经结束注册计时，清除缓存
                cacheRecord.setName(null);
                cacheRecord.setModified(0);
                cacheRecord.setSize(0);
                cacheRecord.setPath(null);
            } else {
                // Uses the same 1000 ms step and string resource as requestSmsCode, but the
                // remaining time replaces the fixed 59500.
                countDownTimer = new CountDown(this, countDownListener, 1, (cacheRecord.getModified() - start), 1000,
                        2131559422) {

                };
                countDownTimer.setTimeColor(2131099894, 2131099894, 2131099894, 2131099894);
                // The get-code button stays disabled while the restored countdown runs, and the
                // phone field is refilled with the cursor at its end.
                getCodeButton.setEnabled(false);
                phoneEdit.setText(cacheRecord.getName());
                phoneEdit.setSelection(cacheRecord.getName().length());
                if (codeResult == null || codeResult.length == 0) {
                    codeResult = new String[2];
                }
                // Restores the server value so that submitRegistration can still send it after the
                // screen was reopened.
                codeResult[1] = cacheRecord.getPath();
                countDownTimer.start();
            }
        }
        // Takes the phone list kept by the application under key 1, so numbers sent a code during
        // an earlier visit still pass the membership checks.
        if (app != null) {
            SparseArray<List<String>> phoneCache = app.getPhoneCache();
            if (phoneCache != null) {
                cachedPhones = phoneCache.get(1);
            }
        }
    }

    @Override
    protected boolean exitToParent() {
        // Saves the countdown and phone list before the base class handles the exit.
        saveCountDown();
        Parcelable data = this.getIntent().getParcelableExtra("PAGE_DATA");
        int pageType = this.getIntent().getIntExtra("PAGE_TYPE", -1);
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra("PAGE_DATA", data);
            intent.putExtra("PAGE_TYPE", pageType);
        }
        intent.setClass(this, AccountTransactionsActivity.class);
        if (categoryFlag) {
            intent.putExtra("PAGE_TYPE_CATEGORY", categoryFlag);
        }
        return super.exitToParent();
    }

    private void saveCountDown() {
        // Saves only when at least 2000 ms remain, because the remaining time minus 1000 must be
        // at least 1000. With 1500 ms left nothing is stored and the timer is not cancelled here.
        // The record must already carry a phone number. Stamping size with the current time and
        // modified with the remaining time gives restoreCountDown the two numbers it subtracts.
        if (countDownTimer != null && countDownTimer.getRemainMillisUntilFinished() - 1000 >= 1000) {
            if (cacheRecord != null && !StringUtils.isEmpty(cacheRecord.getName())) {
                cacheRecord.setSize(System.currentTimeMillis());
                cacheRecord.setModified(countDownTimer.getRemainMillisUntilFinished());
                if (app != null) {
                    app.saveCacheRecord(cacheRecord);
                }
            }
            // The running timer is cancelled and dropped; the next visit builds its own timer from
            // the saved record.
            cancelCountDown();
        }
        // The phone list is written back under key 1 on every call, even when no countdown was
        // saved.
        if (app != null) {
            SparseArray<List<String>> phoneCache = app.getPhoneCache();
            if (phoneCache != null) {
                phoneCache.put(1, cachedPhones);
            }
        }
    }

    /**
     * 更新获取验证码控件
     * @param text
     * @param enabled
     */
    public void updateGetCodeButton(CharSequence text, boolean enabled) {
        // The null check covers calls made before buildLayout has created the button.
        if (getCodeButton != null) {
            getCodeButton.setText(text);
            getCodeButton.setEnabled(enabled);
        }
    }

    @SuppressLint("NewApi")
    private View buildLayout() {
        formLayout = new LinearLayout(this) {
        };
        formLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(getThemeDimenPixelSize(2131165884), 0,
                getThemeDimenPixelSize(2131165884), 0);

        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setPadding(getThemeDimenPixelSize(2131165884), 0, getThemeDimenPixelSize(2131165546), 0);

        backImage = new ImageView(this);
        // bindListeners gives this image tag 17, which makes onClick save the countdown and
        // finish.
        backImage.setId(2131296274);
        backImage.setImageDrawable(getDrawableRes(2131231470));
        backImage.setOnClickListener(this);
        final int dp8 = dpToPx(8);
        backImage.setPadding(dp8, dp8, dp8, dp8);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerLayout.addView(backImage, rowParams);

        TextView titleText = new TextView(this);
        titleText.setText(getString(2131559085));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165799));
        titleText.setTextColor(getColorRes(2131099908));
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerLayout.addView(titleText, rowParams);

        backButton = new ImageButton(this);

        RelativeLayout backPanel = new RelativeLayout(this);
        rowParams = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backPanel.addView(backButton, rowParams);

        rowParams = new RelativeLayout.LayoutParams(dpToPx(40), LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165935));
        formLayout.addView(headerLayout, linearParams);

        formLayout.addView(contentLayout);

        /*手机号布局*/
        phoneRow = new LinearLayout(this);
        phoneRow.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
        phoneRow.setBackgroundDrawable(getThemeDrawable(2131231564));
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);
        phoneRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView phoneText = new TextView(this);
        phoneText.setText(getString(2131558621));
        phoneText.setPadding(getThemeDimenPixelSize(2131165797), 0, 0, 0);
        phoneText.setTextColor(getColorRes(2131099902));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
        phoneText.setGravity(Gravity.CENTER_VERTICAL);

        // Each inflateView call yields a new view, so the phone, code and password fields are
        // separate EditTexts even though they come from the same layout and view id. setId then
        // gives the phone and code fields ids of their own.
        phoneEdit = (EditText) inflateView(2131427492).findViewById(2131296827);
        phoneEdit.setId(65);
        phoneEdit.setHint(getString(2131559083));
        phoneEdit.setHintTextColor(getColorRes(2131099901));
        phoneEdit.setBackgroundDrawable(getDrawableRes(2131230805));
        phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        phoneEdit.setSingleLine();
        phoneEdit.setTextColor(getColorRes(2131099902));
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
        phoneEdit.setOnClickListener(this);
        // The key listener routes Enter on this field to onKey, which moves on to the code field
        // and requests a code.
        phoneEdit.setOnKeyListener(this);
        phoneInputContainer = new RelativeLayout(this);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneInputContainer.addView(phoneEdit, rowParams);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f);
        phoneRow.addView(phoneInputContainer, linearParams);

        // 根据手机号输入，清除按钮和分割线显示和隐藏
        phoneClearLine = new View(this);
        phoneClearLine.setBackgroundDrawable(getDrawableRes(2131231199));
        phoneClearLine.setVisibility(View.GONE);
        clearPhoneButton = new ImageButton(this);
        clearPhoneButton.setBackgroundDrawable(getDrawableRes(2131231478));
        clearPhoneButton.setVisibility(View.GONE);
        phoneClearContainer = new RelativeLayout(this);
        phoneClearContainer.setClickable(true);
        phoneClearContainer.setAddStatesFromChildren(true);
        phoneClearContainer.setVisibility(View.GONE);
        rowParams = new RelativeLayout.LayoutParams(getThemeDimenPixelSize(2131165717), dpToPx(30));
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        phoneClearContainer.addView(clearPhoneButton, rowParams);
        linearParams = new LinearLayout.LayoutParams(dpToPx(40), RelativeLayout.LayoutParams.MATCH_PARENT);
        phoneRow.addView(phoneClearContainer, linearParams);

        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165800));
        contentLayout.addView(phoneRow, linearParams);
		
		/*获取验证码布局*/
        codeRow = new LinearLayout(this);
        codeRow.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
        codeRow.setBackgroundDrawable(getThemeDrawable(2131231564));
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView codeText = new TextView(this);
        codeText.setPadding(getThemeDimenPixelSize(2131165797), 0, 0, 0);
        codeText.setText(getString(2131558628));
        codeText.setTextColor(getColorRes(2131099902));
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
        codeText.setGravity(Gravity.CENTER_VERTICAL);

        // 获取验证码输入文本框
        codeEdit = (EditText) inflateView(2131427492).findViewById(2131296827);
        codeEdit.setId(81);
        codeEdit.setHint(getString(2131559084));
        codeEdit.setHintTextColor(getColorRes(2131099901));
        codeEdit.setBackgroundDrawable(getDrawableRes(2131230805));
        codeEdit.setGravity(Gravity.CENTER_VERTICAL);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        codeEdit.setSingleLine();
        codeEdit.setTextColor(getColorRes(2131099902));
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(2131165801));
        codeEdit.setOnClickListener(this);
        codeEdit.setOnKeyListener(this);
        codeInputContainer = new RelativeLayout(this);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        codeInputContainer.addView(codeEdit, rowParams);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f);
        codeRow.addView(codeInputContainer, linearParams);

        // The id matches the onClick case that calls requestSmsCode. The button text is replaced
        // by countdown text while a countdown runs and restored when it finishes.
        getCodeButton = new Button(this);
        getCodeButton.setId(2131296277);
        getCodeButton.setGravity(Gravity.CENTER);
        getCodeButton.setTextColor(getThemeColorStateList(2131099960));
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131166020));
        getCodeButton.setBackgroundDrawable(getThemeDrawable(2131231686));
        getCodeButton.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        getCodeButton.setText(getString(2131559428));

        linearParams = new LinearLayout.LayoutParams(getDimenPixelSize(2131165936), RelativeLayout.LayoutParams.MATCH_PARENT);
        linearParams.rightMargin = linearParams.topMargin = linearParams.bottomMargin = dpToPx(6);
        codeRow.addView(getCodeButton, linearParams);

        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165800));
        linearParams.topMargin = dpToPx(8);
        contentLayout.addView(codeRow, linearParams);
		
		/*密码布局*/
        passwordRow = new LinearLayout(this);
        passwordRow.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
        passwordRow.setBackgroundDrawable(getThemeDrawable(2131231564));
        passwordRow.setOrientation(LinearLayout.HORIZONTAL);
        passwordRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView passwordText = new TextView(this);
        passwordText.setPadding(getThemeDimenPixelSize(2131165797), 0, 0, 0);
        passwordText.setText(getString(2131559086));
        passwordText.setTextColor(getColorRes(2131099902));
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
        passwordText.setGravity(Gravity.CENTER_VERTICAL);

        // 密码
        passwordEdit = (EditText) inflateView(2131427492).findViewById(2131296827);
        passwordEdit.setHint(getString(2131559389));
        passwordEdit.setHintTextColor(getColorRes(2131099901));
        passwordEdit.setTextColor(getColorRes(2131099902));
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
        passwordEdit.setSingleLine();
        passwordEdit.setBackgroundDrawable(getDrawableRes(2131230805));
        passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // The field starts masked. The show-password toggle and the second watcher in
        // bindListeners switch it between the masked and visible variants.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setOnClickListener(this);
        passwordEdit.setOnKeyListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除刚输入的不允许字符
                if (s != null && s.length() > 0) {
                    if (StringUtils.isForbiddenChar(s.charAt(s.length() - 1) + "")) {
                        s.delete(s.length() - 1, s.length());
                        showToast(2131559337, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        RelativeLayout passwordInputContainer = new RelativeLayout(this);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        passwordInputContainer.addView(passwordEdit, rowParams);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f);
        passwordRow.addView(passwordInputContainer, linearParams);
        passwordLine = new View(this);
        passwordLine.setBackgroundDrawable(getDrawableRes(2131231199));
        linearParams = new LinearLayout.LayoutParams(getThemeDimenPixelSize(2131165717),
                getThemeDimenPixelSize(2131165800));
        passwordRow.addView(passwordLine, linearParams);
        // INVISIBLE rather than GONE, so the divider still takes its width in the row.
        passwordLine.setVisibility(View.INVISIBLE);
        // 显示密码
        showPasswordBox = new CheckBox(this);
        // Clicking the checkbox toggles it by itself, so onClick case 97 only reapplies the input
        // type to match.
        showPasswordBox.setId(97);
        showPasswordBox.setButtonDrawable(getDrawableRes(2131231893));
        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(30));

        linearParams.rightMargin = getThemeDimenPixelSize(2131165937);
        showPasswordBox.setVisibility(View.VISIBLE);
        showPasswordBox.setOnClickListener(this);
        showPasswordBox.setChecked(false);

        RelativeLayout passwordShowContainer = new RelativeLayout(this);
        // onClick case 113 handles taps on this container by flipping the checkbox itself, then
        // applying the same input-type change as case 97.
        passwordShowContainer.setId(113);
        passwordShowContainer.setBackgroundDrawable(getDrawableRes(2131230804));
        passwordShowContainer.setClickable(true);
        passwordShowContainer.setAddStatesFromChildren(true);
        passwordShowContainer.setOnClickListener(this);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        passwordShowContainer.addView(showPasswordBox, rowParams);
        linearParams = new LinearLayout.LayoutParams(dpToPx(60), RelativeLayout.LayoutParams.MATCH_PARENT);

        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165800));
        linearParams.topMargin = dpToPx(8);

        contentLayout.addView(passwordRow, linearParams);

        // 同意用户协议
        agreeButton = new Button(this);
        agreeButton.setBackgroundDrawable(getThemeDrawable(2131231016));
        // The image's selected state mirrors agreed; onClick keeps the two in step.
        agreeButton.setSelected(agreed);
        TextView agreeText = new TextView(this);
        agreeText.setText(StringUtils.toDisplayText(getThemeString(2131559420)));
        // The two bracketed phrases in the agreement text become links, matched in order to the
        // two listeners. The first opens the user agreement page and the second the privacy page,
        // each in WebPageActivity.
        StringUtils.linkifyText(agreeText, getThemeColor(2131099861), getThemeString(2131559420), new String[]{"《应用市场用户协议》", "《隐私政策》"},
                new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the tap when ViewUtils.isRepeatedClick(1000) reports a repeat.
                        if (ViewUtils.isRepeatedClick(1000)) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(CellPhoneNumRegisterActivity.this, WebPageActivity.class);
                        // The page address is BuildOption.SERVER_BASE, or the built-in fallback
                        // when that is null, followed by the page path. EXTRA_FROM is set to 12.
                        intent.putExtra("EXTRA_URL", (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://m.appmarket.example") + "/xieyi.html");
                        intent.putExtra("EXTRA_FROM", 12);
                        CellPhoneNumRegisterActivity.this.startActivity(intent);
                    }

                },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ViewUtils.isRepeatedClick(1000)) {
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(CellPhoneNumRegisterActivity.this, WebPageActivity.class);
                                intent.putExtra("EXTRA_URL", (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://m.appmarket.example") + "/yinsi.html");
                                intent.putExtra("EXTRA_FROM", 12);
                                CellPhoneNumRegisterActivity.this.startActivity(intent);
                            }
                        }
                });
        agreeText.setTextColor(getThemeColorStateList(2131099677));
        agreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165805));

        LinearLayout agreeContainer = new LinearLayout(this);
        // The id matches the onClick case that toggles agreed. The container is 45 dp wide and
        // overlays the left of the frame, covering the checkbox image. The text is offset by the
        // image width plus 3 dp so it appears beside the image.
        agreeContainer.setId(2131296507);
        agreeContainer.setOnClickListener(this);
        agreeContainer.setGravity(Gravity.LEFT | Gravity.CENTER);
        linearParams = new LinearLayout.LayoutParams(getDimenPixelSize(2131165803),
                getDimenPixelSize(2131165803));
        linearParams.rightMargin = dpToPx(2);
        agreeContainer.addView(agreeButton, linearParams);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setForegroundGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getDimenPixelSize(2131165803) + dpToPx(3);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        frameLayout.addView(agreeText, layoutParams);
        frameLayout.addView(agreeContainer, new FrameLayout.LayoutParams(dpToPx(45), RelativeLayout.LayoutParams.MATCH_PARENT));
        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165804));
        linearParams.topMargin = dpToPx(3);
        contentLayout.addView(frameLayout, linearParams);

        RelativeLayout buttonLayout = new RelativeLayout(this);
        buttonLayout.setGravity(Gravity.CENTER);
        nextButton = new Button(this);
        nextButton.setId(2131296275);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(getColorRes(2131100112));
        nextButton.setBackgroundDrawable(getThemeDrawable(2131231311));
        nextButton.setText(getString(2131559417));
        // Starts hidden and disabled; its click goes to checkAndProceed.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.GONE);
        rowParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165537));
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);

        registerButton = new TextView(this);
        registerButton.setId(49);
        registerButton.setGravity(Gravity.CENTER);
        registerButton.setTextColor(getThemeColorStateList(2131100019));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165556));
        registerButton.setBackgroundDrawable(getDrawableRes(2131230867));
        registerButton.setText("注册");
        registerButton.setGravity(Gravity.CENTER);
        // Starts disabled; updateRegisterButton enables it once every condition holds.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(this);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(2131165537));
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayout.addView(registerButton, rowParams);
        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        formLayout.addView(buttonLayout, linearParams);
        return formLayout;
    }

    @Override
    public void onClick(View view) {
        // Handles clicks in two passes, first by view id and then by tag. A case that returns
        // early skips the tag pass, which only the views given tags in bindListeners use.
        int id = view.getId();
        switch (id) {
            case 2131296277: {
                requestSmsCode();
            }

            break;
            case 49: {
                submitRegistration();
            }

            break;
            case 97: {
                // With an empty password field the input type is left alone.
                if (StringUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    return;
                } else {
                    //注意这里的密码如果动态改变就需要设置以下内容
                    if (showPasswordBox.isChecked()) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // After the input type changes, the cursor is put back at the end of the text.
                    CharSequence text = passwordEdit.getText().toString();
                    passwordEdit.setSelection(text.length());
                }
            }
            break;
            case 2131296507: {
                // Ticking goes through updateRegisterButton, so the button enables only if the
                // fields are valid too; unticking disables it directly.
                agreed = !agreed;
                agreeButton.setSelected(agreed);
                if (agreed) {
                    updateRegisterButton();
                } else {
                    registerButton.setEnabled(agreed);
                }
                break;
            }
            case 2131296275: {
                checkAndProceed();
                break;
            }
            case 113: {
                showPasswordBox.setChecked(!showPasswordBox.isChecked());
                if (StringUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    return;
                } else {
                    //注意这里的密码如果动态改变就需要设置以下内容
                    if (showPasswordBox.isChecked()) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    CharSequence text = passwordEdit.getText().toString();
                    passwordEdit.setSelection(text.length());
                }
                break;
            }
        }

        // These are the tags set in bindListeners. Tag 1 clears the phone field. Tag 17 saves and
        // closes at once. Tag 33 saves, then after 150 ms hides the keyboard and closes.
        Object oTab = view.getTag();
        if (oTab != null) {
            // Only Integer tags are expected here, since the tag is cast without a check.
            int tab = (Integer) oTab;
            switch (tab) {
                case 1:
                    if (phoneEdit != null) {
                        phoneEdit.setText(null);
                    }
                    break;

                case 17:
                    saveCountDown();
                    finish();
                    break;

                case 33: {
                    saveCountDown();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                            finish();
                        }
                    }, 150);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * When the list has entries, the phone must appear in it. An empty list skips that check, and
     * a null list stops with a toast. The code must then pass its format check, which shows a
     * toast on failure, before the password step is shown.
     */
    private void checkAndProceed() {
        if (cachedPhones == null) {
            showToast(getString(2131559386), Toast.LENGTH_SHORT);
            return;
        } else if (cachedPhones.size() > 0) {
            phoneNum = phoneEdit.getText().toString().trim();
            if (!cachedPhones.contains(phoneNum)) {
                showToast(getString(2131559385), Toast.LENGTH_SHORT);
                return;
            }
        }
        if (!isCodeValid(true)) {
            return;
        }
        showPasswordStep();
    }
    /**
     * 显示密码界面
     */
    private void showPasswordStep() {
        // Swaps the next button for the register button and hides the close image and the phone
        // and code rows. It shows and focuses the password row only if that row was hidden.
        nextButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        if (phoneRow != null && phoneRow.getVisibility() == View.VISIBLE) {
            phoneRow.setVisibility(View.GONE);
        }
        if (codeRow != null && codeRow.getVisibility() == View.VISIBLE) {
            codeRow.setVisibility(View.GONE);
        }
        if (passwordRow != null && passwordRow.getVisibility() != View.VISIBLE) {
            passwordRow.setVisibility(View.VISIBLE);
            passwordEdit.requestFocus();
        }
    }

    /**
     * Must run after buildLayout, since every view it touches is created there. The tags set here
     * drive the second pass of onClick.
     */
    private void bindListeners() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPhoneButton.setTag(1);
        backButton.setOnClickListener(this);
        backButton.setTag(33);
        backImage.setOnClickListener(this);
        backImage.setTag(17);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The phone field is set to numeric input whenever it gains focus.
                    phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The code field turns numeric when it gains focus, or on any focus change after
                // onKey set focusHandled. The flag is cleared in either case.
                if (hasFocus || focusHandled) {
                    focusHandled = false;
                    codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change refreshes phoneNum, shows or hides the clear controls, and
                // re-evaluates the register button.
                phoneNum = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNum)) {
                    phoneClearLine.setVisibility(View.GONE);
                    clearPhoneButton.setVisibility(View.GONE);
                    phoneClearContainer.setVisibility(View.GONE);
                } else {
                    phoneClearLine.setVisibility(View.VISIBLE);
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    phoneClearContainer.setVisibility(View.VISIBLE);
                }
                updateRegisterButton();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only to edits starting at position 0. When the text becomes exactly one
                // character, the variant follows the checkbox and the cursor moves to the end;
                // when it becomes empty, the field reverts to masked. For example, typing the
                // first letter with the box ticked shows it as plain text.
                if (start == 0) {
                    if (s.length() == 1) {
                        if (showPasswordBox.isChecked()) {
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        passwordEdit.setSelection(s.length());
                    } else if (s.length() == 0) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        // Watches incoming SMS through SmsCodeObserver on the activity handler and writes any code
        // found into the code field, which fires its watcher. It stays registered until onDestroy
        // unregisters it.
        smsCodeFetcher = new SmsCodeObserver(getHandler(), this);
        smsCodeFetcher.setListener(new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void onCodeFound(String code) {
                codeEdit.setText(code);
            }
        });
        smsCodeFetcher.register();
    }

    /**
     * Delegates to PasswordValidator. showToast decides whether a failure message appears;
     * updateRegisterButton always passes false, so typing never raises toasts.
     */
    private boolean isPhoneValid(boolean showToast) {
        String user = phoneEdit.getText().toString().trim();
        if (PasswordValidator.checkDigitsOnly(this, user, showToast)) {
            return true;
        }
        return false;
    }

    private boolean isCodeValid(boolean showToast) {
        String code = codeEdit.getText().toString().trim();
        if (PasswordValidator.checkPinFormat(this, code, showToast)) {
            return true;
        }
        return false;
    }

    private boolean isPasswordValid(boolean showToast) {

        String pwd = passwordEdit.getText().toString().trim();
        if (PasswordValidator.checkPasswordChars(this, pwd, showToast)) {
            return true;
        }
        return false;
    }

    /**
     * Enables the button only when phone, code and password pass the silent checks and agreed is
     * true, and returns that same result.
     */
    private boolean updateRegisterButton() {
        boolean phoneValid = isPhoneValid(false);
        boolean codeValid = isCodeValid(false);
        boolean passwordValid = isPasswordValid(false);
        if (phoneValid && codeValid && passwordValid && agreed) {
            registerButton.setEnabled(true);
            return true;
        } else {
            registerButton.setEnabled(false);
            return false;
        }
    }

    //获取短信验证码请求
    private void requestSmsCode() {
        // The phone is checked with a toast. Network-disabled mode stops the request before
        // anything else changes.
        if (!isPhoneValid(true)) {
            return;
        }
        if (MarketApplication.isNetworkDisabled()) {
            getMarketApplication().markNetworkDisabled(true);
            showToast(2131559322, Toast.LENGTH_SHORT);
            return;
        }
        // A fresh 59500 ms CountDown with 1000 ms steps is built now, but onResult starts it only
        // on success, so a failed request leaves the button usable.
        countDownTimer = new CountDown(this, countDownListener, 1, 59500, 1000, 2131559422) {

        };
        countDownTimer.setTimeColor(2131099894, 2131099894, 2131099894, 2131099894);
        if (cachedPhones == null) {
            cachedPhones = new ArrayList<>();
        }

        // The button stays disabled while the request runs. The failure branch re-enables it, and
        // on success the countdown keeps it disabled.
        getCodeButton.setEnabled(false);
        TaskExecutor.getInstance().execute(new RegisterRequestTask() {

            @Override
            public String[] requestResult() {
                Logger.e("cellPhone=" + phoneEdit.getText().toString().trim());
                return UcenterProtocolManager.getValidCode(CellPhoneNumRegisterActivity.this, phoneEdit.getText().toString().trim(), "0", "", "");
            }

            @Override
            public void onResult(String[] result) {
                // Only a successful result replaces codeResult.
                Logger.e("result[0]=" + result[0] + ", result[1]=" + result[1]);
                phoneNum = phoneEdit.getText().toString().trim();
                // Any result other than "200" shows the server message. Results "1" and "-29" also
                // drop the number from cachedPhones, so it no longer passes the membership checks.
                if (!String.valueOf(200).equals(result[0])) {
                    showToast(result[1], Toast.LENGTH_SHORT);
                    getCodeButton.setEnabled(true);
                    if (String.valueOf(result[0]).equals("1")) {
                        cachedPhones.remove(phoneNum);
                    }
                    if (String.valueOf(result[0]).equals("-29")) {
                        cachedPhones.remove(phoneNum);
                     }
                } else {
                    showToast(getString(2131559758), Toast.LENGTH_SHORT);

                    // On success the countdown starts, and the record takes the phone number and
                    // the server value. Its two time fields are filled only when saveCountDown
                    // runs.
                    countDownTimer.start();
                    if (cacheRecord == null) {
                        cacheRecord = new FileInfo();
                    }
                    cacheRecord.setName(phoneNum);
                    codeResult = result;
                    cacheRecord.setPath(codeResult[1]);
                    // The number is appended on each successful request.
                    cachedPhones.add(phoneNum);
                    Logger.e("服务器成功响应");
                }
            }
        });
    }

    //用密码和验证码注册请求
    private void submitRegistration() {
        // The number must be in cachedPhones. Unlike checkAndProceed, an empty list also fails
        // here, because contains returns false for it.
        if (cachedPhones == null) {
            showToast(getString(2131559386), Toast.LENGTH_SHORT);
            return;
        } else if (cachedPhones.size() >= 0) {
            phoneNum = phoneEdit.getText().toString().trim();
            if (!cachedPhones.contains(phoneNum)) {
                showToast(getString(2131559385), Toast.LENGTH_SHORT);
                return;
            }
        }
        if (MarketApplication.isNetworkDisabled()) {
            getMarketApplication().markNetworkDisabled(true);
            showToast(2131559322, Toast.LENGTH_SHORT);
            return;
        }
        // The three inputs are copied into fields before the task starts, so the background call
        // uses the values present at submit time.
        phoneNum = phoneEdit.getText().toString().trim();
        verifyCode = codeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // Dialog 14 is the cancellable progress dialog from onCreateDialog. Cancelling it reaches
        // AccountManager2.cancelRequests through onCancel.
        showManagedDialog(14);
        String uuid = StatsReporter.getPath();
        TaskExecutor.getInstance().execute(new RegisterRequestTask() {

            @Override
            public String[] requestResult() {
                Logger.e("cellPhone=" + phoneNum + ",validCode[1]=" + codeResult[1] + ",codeInputStr=" + verifyCode);
                // Sends codeResult[1], the value returned with the SMS code, together with the
                // typed code, the password and the StatsReporter path.
                return UcenterProtocolManager.registerTel(CellPhoneNumRegisterActivity.this, phoneNum, codeResult[1] ,
                        verifyCode, password, uuid);
            }

            @Override
            public void onResult(String[] result) {
                dismissManagedDialog(14);
                Logger.e("after register result[0]=" + result[0] + ",result[1]=" + result[1]);
                // On failure the server message is shown. Result "201" leaves the user on this
                // screen. Any other failure opens WapRegisterActivity with the same page data,
                // resets the stored record and closes this screen.
                if (!String.valueOf(200).equals(result[0])) {
                    showToast(result[1], Toast.LENGTH_SHORT);
                    if (!String.valueOf(result[0]).equals("201")) {
                        Parcelable data = CellPhoneNumRegisterActivity.this.getIntent().getParcelableExtra("PAGE_DATA");
                        int pageType = CellPhoneNumRegisterActivity.this.getIntent().getIntExtra("PAGE_TYPE", -1);
                        Intent intent = new Intent();
                        if (data != null) {
                            intent.putExtra("PAGE_DATA", data);
                            intent.putExtra("PAGE_TYPE", pageType);
                        }
                        intent.setClass(CellPhoneNumRegisterActivity.this, WapRegisterActivity.class);
                        startActivityForResult(intent, 14);
                        resetCacheRecord();
                        finish();
                    }
                } else {
                    // On success the result intent carries the registered number as login_account
                    // plus any incoming page data. It is returned with RESULT_OK, and the screen
                    // closes.
                    Intent intent = new Intent();

                    showToast(2131559421, Toast.LENGTH_SHORT);
                    Parcelable data = CellPhoneNumRegisterActivity.this.getIntent().getParcelableExtra("PAGE_DATA");
                    int pageType = CellPhoneNumRegisterActivity.this.getIntent().getIntExtra("PAGE_TYPE", -1);
                    if (data != null) {
                        intent.putExtra("PAGE_DATA", data);
                        intent.putExtra("PAGE_TYPE", pageType);
                    }
                    intent.setClass(CellPhoneNumRegisterActivity.this, CellPhoneNumRegisterActivity.class);
                    intent.putExtra("login_account", phoneNum);
                    setResult(Activity.RESULT_OK, intent);

                    EventLogger.getInstance(CellPhoneNumRegisterActivity.this).logEvent("LOGIN_WINDOW", 9);
                    finish();
                }
            }
        });
    }

    /**
     * 重置缓存信息
     */
    final void resetCacheRecord() {
        // Keeps the phone number but zeroes both time fields and the server value, then stores the
        // record. With size and modified at 0, restoreCountDown treats the record as expired.
        if (cacheRecord != null) {
            cacheRecord.setName(cacheRecord.getName());
            cacheRecord.setModified(0);
            cacheRecord.setSize(0);
            cacheRecord.setPath(null);
            if (app != null) {
                app.saveCacheRecord(cacheRecord);
            }
        }
    }

    private void cancelCountDown() {
        // Repeated calls do nothing once the field is null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown and unregisters the SMS observer registered in
        // bindListeners.
        super.onDestroy();
        cancelCountDown();
        if (smsCodeFetcher != null) {
            smsCodeFetcher.unregister();
        }
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public boolean hideKeyboard() {
        // Returns false when there is no input method manager, no focused view or no window token;
        // otherwise it returns the result of the hide call.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        final View view = getCurrentFocus();
        if (view == null) {
            return false;
        }
        final IBinder token = view.getWindowToken();
        if (token == null) {
            return false;
        }
        boolean stat = false;
        try {
            // A RuntimeException from the hide call is swallowed, and false is returned.
            stat = imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (RuntimeException e) {
        }
        return stat;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Ids 13, 14 and 16 each build a cancellable LoadingDialog with this activity as cancel
        // listener. They differ only in message, and 13 has none.
        switch (id) {
            case 13:
                LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(true);
                loadingDialog.setOnCancelListener(this);
                return loadingDialog;
            case 14:
                LoadingDialog progressDialog = new LoadingDialog(this);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.setMessage(getString(2131559419));
                return progressDialog;

            case 16:
                LoadingDialog loginDialog = new LoadingDialog(this);
                loginDialog.setCancelable(true);
                loginDialog.setOnCancelListener(this);
                loginDialog.setMessage(getString(2131559751));
                return loginDialog;
        }
        return super.onCreateDialog(id, args);
    }

    private void focusEdit(final EditText field, boolean isFocus) {
        // With isFocus true the field is focused in touch mode and the keyboard appears after 400
        // ms; with false the focus is cleared.
        if (field == null) {
            return;
        }
        if (isFocus) {
            field.setFocusableInTouchMode(true);
            field.requestFocus();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(field);
                }
            }, 400);
        } else {
            field.clearFocus();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling any of the loading dialogs cancels pending AccountManager2 requests.
        AccountManager2.cancelRequests();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter or D-pad centre on key release is handled. Every other key, and the
        // ACTION_DOWN half of these keys, falls through and returns false.
        boolean isLoginKey = (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode);
        if (isLoginKey && event.getAction() == KeyEvent.ACTION_UP) {
            if (v == phoneEdit) {
                if (countDownTimer != null) {
                    Logger.e("countDownRemainTime.getRemainMillisUntilFinished()=" + countDownTimer.getRemainMillisUntilFinished());
                }
                // With at least 2000 ms of countdown left, a code is already pending, so Enter
                // just moves focus to the code field without a new request.
                if (countDownTimer != null && countDownTimer.getRemainMillisUntilFinished() - 1000 >= 1000) {
                    codeEdit.requestFocus();
                    focusHandled = true;
                    return true;
                }
                // An invalid phone keeps focus and shows the validator's toast. A valid one moves
                // focus to the code field and requests a code.
                if (!isPhoneValid(true)) {
                    phoneEdit.requestFocus();
                } else {
                    phoneEdit.clearFocus();
                    codeEdit.requestFocus();
                    requestSmsCode();
                }
                focusHandled = true;
            } else if (v == codeEdit) {
                // Both branches return false, so the key event continues to default handling after
                // focus has moved.
                if (isCodeValid(true)) {
                    codeEdit.clearFocus();
                    passwordEdit.requestFocus();
                    return false;
                } else {
                    return false;
                }
            } else if (v == passwordEdit) {
                // The password is checked first, then the phone and code. Focus goes to the first
                // invalid field, and registration is submitted only when all are valid and the
                // agreement is ticked.
                if (!isPasswordValid(true)) {
                    return false;
                }
                if (!isPhoneValid(true)) {
                    focusEdit(phoneEdit, true);
                    return true;
                }
                if (!isCodeValid(true)) {
                    focusEdit(codeEdit, true);
                    return true;
                }
                if (agreed) {
                    submitRegistration();
                }
            }
        }
        return false;
    }

    /**
     * Runs requestResult on the background side of BackgroundTask and hands its array to onResult,
     * skipping both steps when the activity is finishing. The anonymous subclasses in
     * requestSmsCode and submitRegistration read result[0] as the status and result[1] as the
     * message or server value.
     */
    public abstract class RegisterRequestTask extends BackgroundTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground() {
            return fetchResult();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A finishing screen gets no onResult, so no views are updated after finish.
            if (isFinishing()) {
                return;
            }
            onResult(result);
        }

        public abstract String[] requestResult();

        public abstract void onResult(String[] result);

        protected String[] fetchResult() {
            // Returns null without calling requestResult when the activity is already finishing.
            if (isFinishing()) {
                return null;
            }
            return requestResult();
        }

        @Override
        protected boolean match(Object... params) {
            // Returns false for any params.
            return false;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press that the base class reports as outside the window closes the screen and consumes
        // the event; all other touches go to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideWindow(this, ev)) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public int getOrientation() {
        // Leaves the screen orientation unspecified.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
    @Override
    protected boolean allowsTranslucentStatus() {
        // Turns off the base class's translucent status bar for this screen.
        return false;
    }
}
