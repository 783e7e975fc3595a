/*
 * Activity shown as a centred dialog that offers one-tap registration, through the AuthnHelper SSO
 * SDK, for the phone number passed in EXTRA_SEC_PHONE_NUM. The login button only responds while
 * the agreement checkbox is ticked. Tapping it shows a non-cancelable loading dialog, requests a
 * token, and on success passes the token JSON to UcenterProtocolManager.registerSMS. A 200 result
 * ends the activity with RESULT_OK; every other outcome shows an error toast and opens
 * AccountTransactionsActivity. Usage statistics are sent on a background task when the dialog
 * appears and when login is tapped.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import java.util.concurrent.atomic.AtomicBoolean;

import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.persist.DataPrefBranch;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.OnlineAnalysis;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor;

public class MarketCmccRegisterDialog extends MarketBaseActivity implements
    DialogInterface.OnCancelListener, android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private int currentDialogId;
  private TextView loginButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = inflateView(R.layout.authorization_register_dialog_layout);
    // Width comes from the center_dialog_w dimension and height wraps the content, with the view
    // centred in the window.
    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(),
        FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    setContentView(view, params);

    final String tel = getIntent().getStringExtra("EXTRA_SEC_PHONE_NUM");
    if (StringUtils.isEmpty(tel)) {
      finish();
    }

    findViewById(R.id.title_quit).setOnClickListener(this);
    ((TextView) findViewById(R.id.cell_num)).setText("+86 " + tel);
    loginButton = (TextView) findViewById(R.id.btn_login);
    loginButton.setOnClickListener(this);
    findViewById(R.id.btn_change_login).setOnClickListener(this);

    CheckBox agree = (CheckBox) findViewById(R.id.cb_agree);
    agree.setText(getString(R.string.agree));
    agree.setOnCheckedChangeListener(this);
    // Initial clickability and background mirror the checkbox state; onCheckedChanged keeps them
    // in step afterwards.
    loginButton.setClickable(agree.isChecked());
    loginButton
        .setBackgroundDrawable(getThemeDrawable(agree.isChecked() ? R.drawable.round_high_rect_theme_bg
            : R.drawable.round_high_rect_no_theme_bg));

    TextView oauthTermTx = (TextView) findViewById(R.id.cmcc_term_text);
    String agreeText = getString(R.string.register);
    SpannableString sp = new SpannableString(agreeText);
    // The whole register string becomes one clickable span that opens the terms page in
    // WebPageActivity; updateDrawState keeps it grey and without underline.
    sp.setSpan(new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(getThemeColor(R.color.market_detail_text_gray));
        ds.setUnderlineText(false);
      }

      public void onClick(View widget) {
        Logger.debug("onTextClick........");
        Intent intent = new Intent(MarketCmccRegisterDialog.this, WebPageActivity.class);
        String signmentUrl = "http://wap.cmpassport.com/resources/html/contract.html";
        intent.putExtra("EXTRA_URL", signmentUrl);
        intent.putExtra("EXTRA_TITLE", "中国移动服务认证条款");
        startActivity(intent);
      }
    }, 0, agreeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A transparent highlight hides the tap flash, and LinkMovementMethod is needed for the span
    // to receive clicks at all.
    oauthTermTx.setHighlightColor(Color.TRANSPARENT);
    oauthTermTx.append(sp);
    oauthTermTx.setMovementMethod(LinkMovementMethod.getInstance());

    reportRegisterStat(1);
  }

  /**
   * Builds and sends one OnlineAnalysis event on TaskExecutor instead of the calling thread; type
   * 1 is sent when the dialog appears and type 2 when login is tapped.
   */
  private void reportRegisterStat(final int type) {
    TaskExecutor.execute(new Runnable() {

      @Override
      public void run() {
          new OnlineAnalysis(MarketApplication.getAppContext())
              .setInput("BK_CMCC_AUTHOR_REGISTER", type)
              .send();
      }
    });
  }

  public int getDialogWidth() {
    return getDimenPixelSize(R.dimen.center_dialog_w);
  }

  @Override
  public void showManagedDialog(int id) {
    super.showManagedDialog(id);

    // Recorded after showing, so timeoutRunnable can dismiss whichever managed dialog was shown
    // last.
    currentDialogId = id;
  }

  @Override
  public Dialog onCreateDialog(int id, Bundle args) {
    switch (id) {
      // Id 20 is the login progress dialog: back and outside touches cannot dismiss it, and its
      // cancel listener routes to onCancel, which aborts the protocol call.
      case 20:
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        dialog.setMessage(getString(R.string.login_sign_on));
        return dialog;
    }
    return super.onCreateDialog(id, args);
  }

  /**
   * Shows the generic registration error toast, then opens AccountTransactionsActivity with
   * register type 1.
   */
  private void onRegisterFailed(String[] result) {
    showToast(getString(R.string.register_error_not_full), Toast.LENGTH_SHORT);
    Intent intent = new Intent(this, AccountTransactionsActivity.class);
    intent.putExtra("EXTRA_REGISTER_TYPE", 1);
    startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_quit:
        finish();
        break;
      case R.id.btn_change_login:
        Intent intent1 = new Intent();
        intent1.setClass(this, CellPhoneNumRegisterActivity.class);
        startActivityForResult(intent1, 14);
        finish();
        break;
      case R.id.btn_login:

        // The progress dialog is shown before the SDK call and dismissed at the end of the token
        // callback on every branch.
        showManagedDialog(20);
        final DataPrefBranch prefs = DataPrefBranch.getInstance(this);
        String appKey = prefs.getCmccAppkey();
        String appId = prefs.getCmccAppId();

        final AuthnHelper authn = AuthnHelper.getInstance(getApplicationContext());
        reportRegisterStat(2);
        AuthnHelper.setDebugMode(false);
        // Gives the SDK 10000 ms, that is 10 seconds, to return a token.
        authn.setOverTime(10000L);
        final String path = StatsReporter.getPath();
        authn.loginAuth(appId, appKey, new TokenListener() {
          public void onGetTokenComplete(org.json.JSONObject jsonObject) {
            // the response carries the auth token, so only its presence is logged
            Logger.e("CMCC onGetTokenComplete hasToken=" + (jsonObject != null && jsonObject.has("token")));
            if (jsonObject != null) {
              if (jsonObject.has("token")) {
                // Stores the request time in whole seconds; the integer division truncates, so
                // 12345678 ms becomes 12345.
                prefs.setCmccTmsReq(System.currentTimeMillis() / 1000l);
                String[] result = UcenterProtocolManager
                    .registerSMS(MarketCmccRegisterDialog.this, null, null,
                        timeoutRunnable, new AtomicBoolean(false), path, jsonObject);
                // result[0] is a status code held as text, and result[1] is the message toasted on
                // success; a null result or any code other than 200 counts as failure.
                if (result != null && Integer.parseInt(result[0]) == 200) {
                  showToast(result[1], Toast.LENGTH_SHORT);
                  Intent intent = new Intent();
                  setResult(RESULT_OK, intent);
                  finish();
                } else {
                  onRegisterFailed(result);
                }
              } else {
                // A response without a token, like the null response below, is reported with the
                // placeholder code -1.
                onRegisterFailed(new String[] {
                    "-1", ""
                });
              }
            } else {
              onRegisterFailed(new String[] {
                  "-1", ""
              });
            }

            dismissManagedDialog(20);
          }
        });
        break;
    }
  }

  /**
   * Passed to registerSMS; when run, it cancels the protocol request, closes the last shown
   * managed dialog and shows a long timeout toast.
   */
  private Runnable timeoutRunnable = new Runnable() {

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
      UcenterProtocolManager.cancelProtocol();
      dismissManagedDialog(currentDialogId);
      showToast(R.string.login_connection_timeout, Toast.LENGTH_LONG);
    }
  };

  @Override
  public void onCancel(DialogInterface dialog) {
    UcenterProtocolManager.cancelProtocol();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    loginButton.setClickable(isChecked);
    loginButton
        .setBackgroundDrawable(getThemeDrawable(isChecked ? R.drawable.round_high_rect_theme_bg
            : R.drawable.round_high_rect_no_theme_bg));
  }

  @Override
  public boolean isTranslucentStatusEnabled() {
    return false;
  }
}
