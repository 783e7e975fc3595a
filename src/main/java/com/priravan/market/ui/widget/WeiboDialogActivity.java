/*
 * Shows a login dialog for a Weibo account inside the title bar and exchanges the typed name and
 * password for an access token. setupDialog styles the title bar and installs the form from
 * buildContentView. validateAndLogin checks the inputs, locks them and starts a LoginRequestTask.
 * requestLogin sends the HTTP POST, stores the token from the JSON reply and reports the result as
 * a MsgCode value. handleMessage turns that value into a status message, re-enables the inputs on
 * a login or bind error, or opens WeiboShareActivity on success, and the ImageCallback methods
 * load a picture into the title bar icon.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.WeiboShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.ImageCallback;
import unnamed.AppSettings;
import unnamed.TitleBar;
import unnamed.StringUtils;
import unnamed.HttpClients;
import unnamed.ViewStyler;
import unnamed.ErrorToastTask;
import unnamed.TitleBarClickListener;
import unnamed.LoginStateTask;
import unnamed.LoginRequestTask;
import unnamed.ShareStartTask;
import unnamed.IconView;
import unnamed.TaskRunner;
import unnamed.SessionManager;
import unnamed.BaseActivity;
import unnamed.DrawableFactory;
import unnamed.WeiboToken;
import unnamed.ImageLoader;

public class WeiboDialogActivity extends BaseActivity implements ImageCallback
{
    /**
     * Launch intent, kept so that a successful login can forward its extras to WeiboShareActivity.
     */
    private Intent intent;

    /**
     * Source of the login URL template and the background image URL; assigned in setupDialog, so
     * it is null before onCreate has run.
     */
    private AppSettings appSettings;

    private TitleBar actionBar;

    private EditText userNameInput;

    private EditText passwordInput;

    /**
     * Built only when a login returns HTTP 200, then saved through AppSettings; it stays null
     * after a failed or pending login.
     */
    private WeiboToken weiboToken;

    /**
     * Title bar icon; onResume and onImageLoaded both change it, so it must be fetched in
     * setupDialog before either can run.
     */
    private IconView iconView;

    // Accessors used by the helper tasks and listeners living in another package.
    public static void accessValidateAndLogin(WeiboDialogActivity activity)
    {
        activity.validateAndLogin();
    }

    /**
     * Lets an outside task run the blocking network login; callers should use a worker thread,
     * since requestLogin runs an HTTP request.
     */
    public static void accessRequestLogin(WeiboDialogActivity activity,
            String userName, String password)
    {
        activity.requestLogin(userName, password);
    }

    /**
     * Starts the background image load, whose result comes back through onImageLoaded.
     */
    public static void accessFetchBackgroundImage(WeiboDialogActivity activity)
    {
        activity.fetchBackgroundImage();
    }

    public static TitleBar accessTitleBar(WeiboDialogActivity activity)
    {
        return activity.actionBar;
    }

    public static EditText accessUserNameInput(WeiboDialogActivity activity)
    {
        return activity.userNameInput;
    }

    public static EditText accessPasswordInput(WeiboDialogActivity activity)
    {
        return activity.passwordInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setupDialog must run before the intent is stored, but the intent is only read later in
        // handleMessage, so this order has no effect on it.
        setupDialog();
        intent = getIntent();
    }

    private void setupDialog()
    {
        appSettings = AppSettings.getInstance(this);
        actionBar = getTitleBar();
        iconView = actionBar.getIconView();
        iconView.setImageSource(Integer.valueOf(2130837710));
        // Title bar sizes are passed as resource ids, and the TitleBar resolves them.
        actionBar.setDimensions(2131231080, 2131231079, 2131230756);
        actionBar.setLeftButtonDrawable(2130837621);
        actionBar.setRightButtonDrawable(2130837652);
        actionBar.setTextColor(getResColor(2131165288));
        actionBar.setTitle(getResString(2131362010));
        getWindow().setBackgroundDrawable(getResDrawable(2130837536));
        actionBar.showMessage((CharSequence) getResString(2131362163));
        // buildContentView assigns both input fields, so the click listener attached below only
        // ever sees non-null fields.
        actionBar.setContent(buildContentView());
        actionBar.setBottomDrawable(getResDrawable(2130837537));
        actionBar.setOnTitleBarClickListener(new TitleBarClickListener(this));
    }

    private View buildContentView()
    {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        userNameInput = new EditText(this);
        ViewStyler.setCursorDrawable(userNameInput, 2130837973);
        // The ids are required because the RelativeLayout.BELOW rules further down find their
        // anchor views by id.
        userNameInput.setId(R.id.user_name_input);
        userNameInput.setHint(getResString(2131362164));
        userNameInput.setHintTextColor(getResColor(2131165287));
        userNameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixels(2131230757));
        userNameInput.requestFocus();
        userNameInput.setBackgroundDrawable(getResDrawable(2130837654));
        userNameInput.setSingleLine();
        // The same padding value is reused for the password field and, except on the left edge,
        // for the tips text.
        int padding = getDimenPixels(2131231081);
        userNameInput.setPadding(padding, padding, padding, padding);

        passwordInput = new EditText(this);
        ViewStyler.setCursorDrawable(passwordInput, 2130837973);
        passwordInput.setId(R.id.password_input);
        passwordInput.setHint(getResString(2131362165));
        passwordInput.setHintTextColor(getResColor(2131165287));
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixels(2131230757));
        passwordInput.setSingleLine();
        passwordInput.setBackgroundDrawable(getResDrawable(2130837654));
        // The password variation masks the typed characters; the text class keeps a plain
        // keyboard.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_VARIATION_NORMAL);
        passwordInput.setPadding(padding, padding, padding, padding);

        TextView tipsText = new TextView(this);
        tipsText.setText(getResString(2131362166));
        tipsText.setTextColor(getResColor(2131165289));
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixels(2131230757));
        tipsText.setPadding(0, padding, padding, padding);

        RelativeLayout.LayoutParams userNameLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // One margin value serves both as the gap above the password field and as the padding
        // around the whole form.
        int contentMargin = getDimenPixels(2131230756);
        relativeLayout.addView(userNameInput, userNameLayoutParams);

        RelativeLayout.LayoutParams passwordLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.addRule(RelativeLayout.BELOW,
                R.id.user_name_input);
        passwordLayoutParams.topMargin = contentMargin;
        relativeLayout.addView(passwordInput, passwordLayoutParams);

        RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.addRule(RelativeLayout.BELOW, R.id.password_input);
        // CENTER_IN_PARENT is combined with BELOW, so the tips text is centred horizontally while
        // still sitting under the password field.
        tipsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(tipsText, tipsLayoutParams);

        relativeLayout.setPadding(contentMargin, contentMargin, contentMargin,
                contentMargin);

        // When an account is already bound, the login state task starts as soon as the form is
        // built, before the view is attached.
        if (SessionManager.getInstance(this).isWeiboBound())
        {
            TaskRunner.execute(new LoginStateTask(this));
        }

        return relativeLayout;
    }

    private void validateAndLogin()
    {
        // trim means input made only of spaces counts as empty, and the field is then cleared and
        // focused again.
        String userName = userNameInput.getText().toString().trim();
        if (userName == null || StringUtils.isEmpty((CharSequence) userName))
        {
            userNameInput.setText("");
            userNameInput.requestFocus();
            actionBar.showMessage((CharSequence) getString(2131362087));
        }
        else
        {
            String password = passwordInput.getText().toString().trim();
            if (password == null || StringUtils.isEmpty((CharSequence) password))
            {
                passwordInput.setText("");
                passwordInput.requestFocus();
                actionBar.showMessage((CharSequence) getString(2131362088));
            }
            else
            {
                // Both fields are disabled so the credentials cannot change while the request
                // runs; only the bind and login error branches of handleMessage re-enable them.
                actionBar.showMessage((CharSequence) getResString(2131362167));
                userNameInput.setEnabled(false);
                passwordInput.setEnabled(false);
                TaskRunner.execute(new LoginRequestTask(this, userName, password));
            }
        }
    }

    private void requestLogin(String userName, String password)
    {
        // Starts as empty so the length log near the end of the try block also works on branches
        // that never read a body.
        String responseContent = "";
        HttpClient defaultHttpClient = HttpClients.createHttpClient(this);
        String weiboLogin = appSettings.getWeiboLoginUrl();
        // With no configured URL no request is made and a parse error is reported instead.
        if (!StringUtils.isEmpty((CharSequence) weiboLogin))
        {
            try
            {
                // Both values are URL-encoded before they are inserted; for example the name "a b"
                // becomes "a+b" and "&" becomes "%26", so neither can break the query.
                String encodeUserName = URLEncoder.encode(userName, "UTF-8");
                String encodePassword = URLEncoder.encode(password, "UTF-8");
                // The template receives the encoded name first and the encoded password second, in
                // the order of its format specifiers.
                String requestUrl = String.format(weiboLogin, encodeUserName,
                        encodePassword);

                AppLogger.debug("request =================>>");
                AppLogger.debug("Weibo login URL= " + weiboLogin);
                AppLogger.debug("request <<=================");

                HttpPost httpPost = new HttpPost(requestUrl);
                HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();

                AppLogger.debug("response =================>>");
                AppLogger.debug("Weibo login httpcode= " + statusCode);
                if (HttpStatus.SC_OK == statusCode)
                {
                    responseContent = readResponseBody(httpResponse);
                    // If readResponseBody failed it returns an empty string, so this constructor
                    // throws a JSONException and the request ends as a login error.
                    JSONObject responseObject = new JSONObject(responseContent);
                    weiboToken = new WeiboToken();
                    weiboToken.setAccessToken(responseObject.getString("access_token"));
                    long expiresTime = responseObject.getLong("expires_in");
                    // The reply gives the lifetime in seconds and the token stores milliseconds:
                    // 3600 becomes 3,600,000.
                    weiboToken.setExpiresIn(expiresTime * 1000L);
                    // The current time is recorded as the issue time next to the lifetime so that
                    // later code can work out when the token ends.
                    weiboToken.setIssuedTime(System.currentTimeMillis());
                    AppSettings.getInstance(this).saveWeiboToken(weiboToken);
                    sendEmptyMessage(MsgCode.WEIBO_LOGIN_SUCCESS);
                }
                else if (HttpStatus.SC_BAD_REQUEST == statusCode)
                {
                    responseContent = readResponseBody(httpResponse);
                    JSONObject responseObject = new JSONObject(responseContent);
                    // Only this one error code in a 400 reply is reported as a bind error; every
                    // other 400 code is a plain login error.
                    if (21325 == responseObject.getInt("error_code"))
                    {
                        sendEmptyMessage(MsgCode.WEIBO_BIND_ERROR);
                    }
                    else
                    {
                        sendEmptyMessage(MsgCode.WEIBO_LOGIN_ERROR);
                    }
                }
                else
                {
                    sendEmptyMessage(MsgCode.WEIBO_LOGIN_ERROR);
                }

                AppLogger.debug("Weibo login response content length= "
                        + responseContent.length());
                AppLogger.debug("response <<=================");

            }
            catch (UnsupportedEncodingException e)
            {
                AppLogger.error(e);
            }
            catch (ClientProtocolException e)
            {
                AppLogger.error(e);
            }
            catch (IOException e)
            {
                sendEmptyMessage(MsgCode.WEIBO_PARSE_ERROR);
                AppLogger.error(e);
            }
            catch (JSONException e)
            {
                sendEmptyMessage(MsgCode.WEIBO_LOGIN_ERROR);
                AppLogger.error(e);
            }
            catch (IllegalStateException e)
            {
                sendEmptyMessage(MsgCode.WEIBO_PARSE_ERROR);
                AppLogger.error(e);
            }
            catch (IllegalArgumentException e)
            {
                sendEmptyMessage(MsgCode.WEIBO_LOGIN_ERROR);
                AppLogger.error(e);
            }
        }
        else
        {
            sendEmptyMessage(MsgCode.WEIBO_PARSE_ERROR);
        }
    }

    /**
     * Reads the whole entity body into memory in 512-byte chunks and returns it as a string, or
     * returns an empty string after logging a read error.
     */
    private String readResponseBody(HttpResponse httpResponse)
    {
        HttpEntity entity = httpResponse.getEntity();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            InputStream inputStream = entity.getContent();
            // Unwrap gzip-encoded responses
            Header encoding = httpResponse.getFirstHeader("Content-Encoding");
            // The header test is case-insensitive and matches on a substring, so a value such as
            // "x-gzip" is also unwrapped.
            if (encoding != null
                    && encoding.getValue().toLowerCase().indexOf("gzip") > -1)
            {
                inputStream = new GZIPInputStream(inputStream);
            }

            byte[] buf = new byte[512];

            int readLength = -1;
            while (true)
            {
                readLength = inputStream.read(buf);
                if (readLength == -1)
                {
                    // The bytes are decoded with the platform default charset because no charset
                    // is given here.
                    return new String(byteArrayOutputStream.toByteArray());
                }
                byteArrayOutputStream.write(buf, 0, readLength);
            }
        }
        catch (IllegalStateException e)
        {
            AppLogger.error(e);
        }
        catch (IOException e)
        {
            AppLogger.error(e);
        }
        return "";
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The icon is set again on every resume, so a binding completed on another screen shows up
        // when the dialog comes back.
        if (SessionManager.getInstance(this).isWeiboBound())
        {
            iconView.setImageSource(Integer.valueOf(2130837870));
        }
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MsgCode.WEIBO_BIND_ERROR:
                actionBar.showMessage((CharSequence) getResString(2131362168));
                // The inputs are re-enabled so the user can correct the credentials and send
                // again.
                userNameInput.setEnabled(true);
                passwordInput.setEnabled(true);
                break;
            case MsgCode.WEIBO_LOGIN_ERROR:
                actionBar.showMessage((CharSequence) getResString(2131362169));
                userNameInput.setEnabled(true);
                passwordInput.setEnabled(true);
                break;
            case MsgCode.WEIBO_PARSE_ERROR:
                // The parse error leaves the inputs disabled and hands off to the error toast task
                // after one second.
                postDelayed(new ErrorToastTask(this), 1000);
                break;
            case MsgCode.WEIBO_LOGIN_SUCCESS:
                actionBar.showMessage((CharSequence) getResString(2131362077));
                // Copying the launch intent keeps its extras for the share screen and only changes
                // the target class.
                Intent shareIntent = new Intent(intent);
                shareIntent.setClass(this, WeiboShareActivity.class);
                // The one-second delay leaves the success message on screen briefly before the
                // share screen starts.
                postDelayed(new ShareStartTask(this, shareIntent), 1000);
                break;
            default:
                break;
        }
    }

    private void fetchBackgroundImage()
    {
        // The URL comes from the settings and is passed unchecked to the loader with this activity
        // as callback.
        String bigPicUrl = appSettings.getWeiboImageUrl();
        ImageLoader.getInstance(this).load(bigPicUrl, this);
    }

    @Override
    public Drawable createDefaultDrawable(Object data)
    {
        return DrawableFactory.createDrawable(data);
    }

    @Override
    public Drawable loadImage(Object data)
    {
        // The cache key is the decimal hash code of the data, so equal URLs share one cache entry.
        String cacheKey = String.valueOf(data.hashCode());
        Drawable drawable = ImageLoader.getCachedDrawable(this, cacheKey, false);
        if (drawable == null)
        {
            // The data is cast to String, so it must be the URL passed by fetchBackgroundImage;
            // only a cache miss leads to a download.
            drawable = ImageLoader.downloadDrawable(this, cacheKey, (String) data, false);
        }
        return drawable;
    }

    @Override
    public boolean shouldLoad(Object data)
    {
        // Every request is accepted, with no filtering by data.
        return true;
    }

    @Override
    public void onImageLoaded(Object data, Drawable drawable)
    {
        iconView.setDrawable(drawable, true);
    }

    /**
     * Values for Message.what sent by requestLogin and read by handleMessage; they only have to be
     * distinct from each other within this handler.
     */
    private static final class MsgCode
    {
        public static final int WEIBO_LOGIN_SUCCESS = 20120103;

        public static final int WEIBO_LOGIN_ERROR = 20120102;

        public static final int WEIBO_BIND_ERROR = 20120101;

        public static final int WEIBO_PARSE_ERROR = 20120104;
    }

}
