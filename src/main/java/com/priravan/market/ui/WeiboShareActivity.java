/*
 * Posts a status the user has edited to a share URL kept in AppSettings, then shows the outcome.
 * onCreate reads the share URL, the text and the icon URLs and fills the editor. onClick checks
 * the stored token's time window and then either runs a ShareTask through TaskRunner or sends the
 * user to WeiboDialogActivity to authorize. postShare, reached through invokePostShare, sends the
 * form and reports one code through sendResult; handleMessage maps the code in msg.what to a
 * status text, authorization, retry or finish. Every local failure reports 21320, the code handled
 * as the retry case.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.WeiboDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarWrapper;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.BackListener;
import unnamed.ErrorRetryTask;
import unnamed.FinishTask;
import unnamed.HttpClients;
import unnamed.MarketBaseActivity;
import unnamed.ShareTask;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.ViewStyler;
import unnamed.WeiboToken;

public class WeiboShareActivity extends MarketBaseActivity implements View.OnClickListener
{

    /**
     * Source of the primary and backup share URLs and of the stored token.
     */
    private AppSettings     weiboManager;
    private EditText           contentEdit;
    private TextView           statusView;
    private WeiboToken            shareConfig;
    private String             text;
    private String             iconUrl;
    private String             shareUrl;
    private Intent             intent;
    /**
     * Set by loadShareArgs when neither icon URL is usable; the backup share URL is then used and
     * the url field is left out of the form.
     */
    private boolean            useBackupUrl = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        weiboManager = AppSettings.getInstance(this);

        ActionBarWrapper actionBar = getActionBarWrapper();
        actionBar.setTitle(getStringById(2131361794));
        actionBar.setBackListener(new BackListener(this));

        loadShareArgs();
    }

    private void postShare()
    {
        // Without a URL no request is made; 21320 is reported at once.
        if (shareUrl == null || StringUtils.isEmpty(shareUrl))
        {
            sendResult(21320);
            return;
        }
        final HttpPost request = new HttpPost(shareUrl);
        final HttpClient client = HttpClients.createClient(this);
        if (client == null)
        {
            sendResult(21320);
            return;
        }
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        try
        {
            data.add(new BasicNameValuePair("access_token", shareConfig.getAccessToken()));
            data.add(new BasicNameValuePair("status", contentEdit.getText().toString()));
            // Only the primary share URL gets the url field; the backup one gets just the token
            // and the status.
            if (!useBackupUrl)
            {
                data.add(new BasicNameValuePair("url", iconUrl));
            }
            // The form is encoded as UTF-8, so non-ASCII status text is sent intact.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data, "UTF-8");
            request.setEntity(entity);

            AppLogger.info("request =================>>");
            AppLogger.info("Weibo_Share_URL= " + shareUrl);
            AppLogger.info("status= " + contentEdit.getText().toString());
            AppLogger.info("iconUrl= " + iconUrl);
            AppLogger.info("request <<=================");

            // client.execute blocks until the reply arrives, so postShare must not run on the UI
            // thread.
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            AppLogger.info("response =================>>");
            AppLogger.info("Weibo_Share_ statusCode= " + statusCode);

            // A non-200 reply reports the body's error_code; an empty body reports the local
            // failure code.
            if (200 != statusCode)
            {
                String responseBody = readResponseBody(response);
                if (!StringUtils.isEmpty(responseBody))
                {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    // getInt throws JSONException when error_code is absent or not a number; the
                    // handler below turns that into 21320.
                    int errCode = jsonObj.getInt("error_code");
                    AppLogger.warn("Weibo_Share_ errCode= " + errCode);

                    sendResult(errCode);
                }
                else
                {
                    sendResult(21320);
                }
            }
            else
            {
                // Success reports 200 itself, which handleMessage treats as done.
                sendResult(statusCode);
            }
            AppLogger.info("response <<=================");

        }
        catch (ClientProtocolException e)
        {
            // Protocol, I/O and JSON errors all collapse into 21320, so handleMessage posts
            // ErrorRetryTask.
            sendResult(21320);
        	AppLogger.error(e);
        }
        catch (IOException e)
        {
            sendResult(21320);
        	AppLogger.error(e);
        }
        catch (JSONException e)
        {
            sendResult(21320);
        	AppLogger.error(e);
        }
    }
    /**
     * Reads the whole entity, unzipping it when Content-Encoding contains gzip in any letter case.
     * The result stays empty if reading fails, and postShare then reports 21320.
     */
    private String readResponseBody(HttpResponse response)
    {
        HttpEntity entity = response.getEntity();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String jsonString = "";
        try
        {
            InputStream inputStream = entity.getContent();
            InputStream in;
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1)
            {
                in = new GZIPInputStream(inputStream);
            }
            else
            {
                in = inputStream;
            }
            // Copies in 512-byte chunks until read returns -1, appending only the rc bytes each
            // read delivered.
            byte[] buffer = new byte[512];
            while (true)
            {
                int rc = in.read(buffer);
                if (rc == -1)
                    break;
                outputStream.write(buffer, 0, rc);
            }
            // Decodes with the platform default charset.
            jsonString = new String(outputStream.toByteArray());
        }
        catch (IllegalStateException e)
        {
            AppLogger.error(e);
        }
        catch (IOException e)
        {
            AppLogger.error(e);
        }
        return jsonString;
    }

    /**
     * Icon choice: ICON_RAW_URL first, then ICON_URL. For example, with ICON_RAW_URL absent and
     * ICON_URL set, iconUrl takes ICON_URL and the primary share URL stays; with both absent, the
     * backup URL is used.
     */
    private void loadShareArgs()
    {
        shareUrl = weiboManager.getWeiboShareUrl();

        intent = getIntent();
        text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String url = intent.getStringExtra("ICON_URL");
        iconUrl = intent.getStringExtra("ICON_RAW_URL");
        if (iconUrl == null || StringUtils.isEmpty(iconUrl))
        {
            if (url != null && !StringUtils.isEmpty(url))
            {
                iconUrl = url;
            }
            else
            {
                if (iconUrl == null || StringUtils.isEmpty(iconUrl))
                {
                    shareUrl = weiboManager.getWeiboBackupShareUrl();
                    useBackupUrl = true;
                    AppLogger.warn("use sina weibo backup share url");
                }
            }
        }

        shareConfig = weiboManager.getWeiboToken();
        // contentEdit is assigned in createContentView, which has to run before onCreate reaches
        // this call.
        contentEdit.setText(text);
    }

    @Override
    protected void handleMessage(Message msg)
    {
        // Every result re-enables the editor that onClick disabled, whatever the code.
        contentEdit.setEnabled(true);
        int statusCode = msg.what;
        // 200 shows the success text and closes the screen one second later through FinishTask.
        if (200 == statusCode)
        {
            statusView.setText(getStringById(2131362170));
            postDelayed(new FinishTask(this), 1000);
        }
        else if (((statusCode >= 10001) && (statusCode <= 10024))
                || ((statusCode >= 20014) && (statusCode <= 20015))
                || ((statusCode >= 20005) && (statusCode <= 20007))
                || statusCode == 20022
                || statusCode == 20031
                || statusCode == 20032
                || statusCode == 20104
                || statusCode == 20109)
        {
            // The ranges are inclusive, so for example 10001 through 10024 and 20005 through 20007
            // all show this one text.
            statusView.setText(getStringById(2131362172));
        }
        else if (statusCode == 20008)
        {
            statusView.setText(getStringById(2131362173));
        }
        else if (statusCode == 20012
                || statusCode == 20013)
        {
            statusView.setText(getStringById(2131362174));
        }
        else if (statusCode == 20016)
        {
            statusView.setText(getStringById(2131362175));
        }
        else if (statusCode == 20019
                || statusCode == 20111)
        {
            statusView.setText(getStringById(2131362176));
        }
        else if (statusCode == 20003)
        {
            statusView.setText(getStringById(2131362177));
        }
        else if (statusCode == 20017 || statusCode == 20018
                || statusCode == 20020 || statusCode == 20021)
        {
            statusView.setText(getStringById(2131362178));
        }
        else if ((statusCode == 21315) || (statusCode == 21332)
                || (statusCode == 21319))
        {
            // These three codes send the user to authorize again, and this screen finishes.
            openWeiboDialog();
        }
        else if (statusCode == 21320)
        {
            // Waits 1000 ms and then runs ErrorRetryTask. A code matched by no branch changes no
            // text.
            postDelayed(new ErrorRetryTask(this), 1000);
        }
    }

    @Override
    public void onClick(View v)
    {
        String weiboContent = contentEdit.getText().toString();
        // The token counts as valid only when both values are non-zero and at most windowMillis
        // has passed since the last share time. For example, with a window of 60000 a share 60000
        // ms ago still passes, but one 61000 ms ago opens the dialog.
        long windowMillis = shareConfig.getWindowMillis();
        long uid = shareConfig.getLastShareTime();
        if (StringUtils.isEmpty(weiboContent))
        {
            statusView.setText(getStringById(2131362173));
        }
        // Without a still valid token the user has to authorize again
        if (windowMillis == 0 || uid == 0 || System.currentTimeMillis() - uid > windowMillis)
        {
            openWeiboDialog();
            return;
        }
        // The editor stays disabled until handleMessage receives the result.
        contentEdit.setEnabled(false);
        statusView.setText(getStringById(2131362171));
        TaskRunner.execute(new ShareTask(this));
    }

    /**
     * Copies the launching intent, so the dialog activity gets the same text and icon extras, then
     * closes this screen.
     */
    private void openWeiboDialog()
    {
        showToast(getStringById(2131362179), Toast.LENGTH_LONG);

        Intent dialogIntent = new Intent(intent);
        dialogIntent.setClass(this, WeiboDialogActivity.class);
        startActivity(dialogIntent);
        finish();
    }

    @Override
    public View createContentView()
    {
        // Wires the editor and the status view and makes this activity the click listener of the
        // button that starts the share.
        View view = inflateLayout(2130903106);
        contentEdit = (EditText) view.findViewById(2131296594);
        ViewStyler.applyStyle(contentEdit, 2130837973);
        statusView = (TextView) view.findViewById(2131296595);
        view.findViewById(2131296519).setOnClickListener(this);

        return view;
    }
    
    /**
     * Static entry points that expose the status view and postShare to callers holding an
     * activity.
     */
    public static TextView getStatusView(WeiboShareActivity weiboShareActivity)
    {
        return weiboShareActivity.statusView;
    }

    public static void invokePostShare(WeiboShareActivity weiboShareActivity)
    {
        weiboShareActivity.postShare();
    }

    /**
     * The title bar's back arrow closes the screen. Declared here, this member class is the
     * BackListener that onCreate builds; it shadows the imported interface it implements.
     */
    private static class BackListener implements unnamed.BackListener
    {
        private final WeiboShareActivity activity;

        BackListener(WeiboShareActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onBack()
        {
            activity.finish();
        }
    }
}
