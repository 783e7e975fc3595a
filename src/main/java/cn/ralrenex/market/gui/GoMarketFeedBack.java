/*
 * Runs a feedback form that takes a contact and a message and sends them off the UI thread.
 * checkAndSend checks the trimmed contact (non-empty, at most 30 characters) and then the trimmed
 * message (non-empty, at most 140 characters). It flags the first failing field with an error
 * background, a shake and a toast. When both pass, it disables the submit button, shows a progress
 * dialog and starts a FeedbackThread. The static accessors let that thread and the FeedbackHandler
 * reach the activity's fields. closeInstance works through a static reference that onCreate sets
 * and onDestroy clears.
 */
package cn.ralrenex.market.gui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.Animations;
import unnamed.ClickLogger;
import unnamed.DialogHelper;
import unnamed.FeedbackHandler;
import unnamed.FeedbackThread;
import unnamed.HistoryLoader;
import unnamed.MarketPreferences;

public class GoMarketFeedBack extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The currently created screen, or null when none exists, so closeInstance can reach it
     * without holding a reference.
     */
    private static GoMarketFeedBack instance;
    private Button submitButton;
    private Button cancelButton;
    private EditText contactEdit;
    private EditText contentEdit;
    private TextView hintText;
    private RelativeLayout bottomLayout;
    private LinearLayout rootLayout;
    private HistoryLoader historyLoader;
    private MarketPreferences preferences;
    /**
     * Side padding in pixels, taken from 8 dip in onCreate; it stays 0 until then.
     */
    private int padding = 0;
    private Handler handler = new FeedbackHandler(this);

    // Accessors used by the worker thread and the handler.
    public static HistoryLoader getHistoryLoader(GoMarketFeedBack back) {
        return back.historyLoader;
    }

    public static MarketPreferences getPreferences(GoMarketFeedBack back) {
        return back.preferences;
    }

    /**
     * Finishes the live screen and hides the soft keyboard through the contact field's window
     * token; it does nothing when no screen is registered.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.finish();
            InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService("input_method");
            if (inputMethodManager != null && instance.contactEdit != null) {
                inputMethodManager.hideSoftInputFromWindow(instance.contactEdit.getWindowToken(), 0);
            }
        }
    }

    public static Handler getHandler(GoMarketFeedBack back) {
        return back.handler;
    }

    public static LinearLayout getRootLayout(GoMarketFeedBack back) {
        return back.rootLayout;
    }

    public static Button getSubmitButton(GoMarketFeedBack back) {
        return back.submitButton;
    }

    public static RelativeLayout getBottomLayout(GoMarketFeedBack back) {
        return back.bottomLayout;
    }

    public static Button getCancelButton(GoMarketFeedBack back) {
        return back.cancelButton;
    }

    public void playErrorAnimation(View view) {
        // The shake's strength is half of what getDimen returns for that resource.
        view.setAnimation(Animations.shake(getDimen(2131230736) / 2));
    }

    /**
     * Side padding always comes from the padding field and bottom padding is always 0. Callers
     * pass 0 as topPadding for the contact field and the padding field for the message field.
     */
    public void setEditBackground(EditText editText, int backgroundRes, int topPadding) {
        editText.setBackgroundResource(backgroundRes);
        editText.setPadding(this.padding, topPadding, this.padding, 0);
    }

    public void sendFeedback(String contact, String content) {
        // The progress dialog is shown before the thread starts, so it is on screen while the send
        // runs.
        String clientInfo = ClickLogger.getClientInfo();
        showProgressDialog(2131296682, 2131361802);
        new FeedbackThread(this, clientInfo, content, contact).start();
    }

    @Override
    public int getPageId() {
        return 9437184;
    }

    /**
     * Needs preferences to be assigned first, because the contact field is pre-filled from the
     * saved contact. onCreate does this before calling initViews.
     */
    public void initViews() {
        this.rootLayout = (LinearLayout) findViewById(2131492961);
        this.rootLayout.setBackgroundDrawable(DialogHelper.getDrawable(getThemeResources(), 2130837538, null));
        this.bottomLayout = (RelativeLayout) findViewById(2131492965);
        this.contactEdit = (EditText) findViewById(2131492963);
        this.contactEdit.requestFocus();
        this.contactEdit.setText(this.preferences.getContact());
        this.contactEdit.setOnFocusChangeListener(this);
        this.contentEdit = (EditText) findViewById(2131492964);
        this.contentEdit.setOnFocusChangeListener(this);
        this.hintText = (TextView) findViewById(2131492962);
        this.submitButton = (Button) findViewById(2131492971);
        this.submitButton.setOnClickListener(this);
        this.cancelButton = (Button) findViewById(2131492972);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Checks run in order: contact missing, contact too long, message missing, message too long.
     * Only the first failure is reported. For example, a 31-character contact is cleared and
     * refocused with the limit 30 in the toast, while a 30-character contact goes on to the
     * message check.
     */
    public void checkAndSend() {
        String contact = this.contactEdit.getText().toString().trim();
        if (contact != null && !TextUtils.isEmpty(contact)) {
            if (contact.length() > 30) {
                this.contactEdit.setText("");
                this.contactEdit.requestFocus();
                setEditBackground(this.contactEdit, 2130837534, 0);
                playErrorAnimation(this.contactEdit);
                Toast.makeText(this, getString(2131296704, Integer.valueOf(30)), Toast.LENGTH_LONG).show();
            } else {
                String content = this.contentEdit.getText().toString().trim();
                if (content != null && !TextUtils.isEmpty(content)) {
                    // Unlike an empty message, an over-long message keeps its text, so the user
                    // can shorten it.
                    if (content.length() > 140) {
                        this.contentEdit.requestFocus();
                        setEditBackground(this.contentEdit, 2130837534, this.padding);
                        playErrorAnimation(this.contentEdit);
                        Toast.makeText(this, getString(2131296706, Integer.valueOf(140)), Toast.LENGTH_LONG).show();
                    } else if (1 != 0) {
                        // Disabled before sending so further taps cannot start a second send while
                        // this one runs.
                        this.submitButton.setEnabled(false);
                        sendFeedback(contact, content);
                    }
                } else {
                    this.contentEdit.setText("");
                    this.contentEdit.requestFocus();
                    setEditBackground(this.contentEdit, 2130837534, this.padding);
                    playErrorAnimation(this.contentEdit);
                    Toast.makeText(this, 2131296705, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            this.contactEdit.setText("");
            this.contactEdit.requestFocus();
            setEditBackground(this.contactEdit, 2130837534, 0);
            playErrorAnimation(this.contactEdit);
            Toast.makeText(this, 2131296703, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Submit logs a click event under its own id and then validates; cancel just finishes.
        switch (view.getId()) {
            case 2131492963:
                this.hintText.setVisibility(View.GONE);
                break;
            case 2131492971:
                ClickLogger.logClick(9437185);
                checkAndSend();
                break;
            case 2131492972:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Registered before anything else. requestWindowFeature must come before any content is
        // set, so it precedes setContentView.
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(layoutInflater.inflate(2130903053, null));
        // 8 dip converted to pixels for the current screen density.
        this.padding = DialogHelper.dipToPx((Context) this, 8);
        this.historyLoader = new HistoryLoader(this);
        this.preferences = MarketPreferences.getInstance(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after destruction so closeInstance does not finish a dead screen.
        instance = null;
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        switch (view.getId()) {
            case 2131492963:
                setEditBackground(this.contactEdit, 2130837532, 0);
                break;
            case 2131492964:
                setEditBackground(this.contentEdit, 2130837532, this.padding);
                this.contentEdit.setPadding(this.padding, this.padding, this.padding, this.padding);
                break;
            default:
                break;
        }
    }
}
