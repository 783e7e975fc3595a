/*
 * Sends one picture file as the raw body of an HTTP POST and reads the reply back as UTF-8 text.
 * The address is read from DataPref on each call, and the token is added as the TOKEN query
 * parameter. Any failure yields null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.priravan.market.persist.DataPref;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Uploads the user's new avatar picture to the user centre's avatar address, with the user's
 * token; answers the server's JSON reply, or null when the upload failed or was cancelled.
 */
public class AvatarUploader {

    private final Context context;

    private AvatarUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AvatarUploader from(Context context) {
        return new AvatarUploader(context);
    }

    public String upload(String userToken, File file, RequestCanceller canceller, boolean png) {
        String url = DataPref.getInstance(context).getAvatarUploadUrl();
        // With no configured address, no request is made at all.
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpPost post = new HttpPost(Uri.parse(url).buildUpon().appendQueryParameter("TOKEN", userToken)
                .build().toString());
        // The file is the whole body, labelled PNG or JPEG by the flag.
        post.setEntity(new FileEntity(file, png ? "image/png" : "image/jpeg"));
        try {
            HttpResponse response = new DefaultHttpClient().execute(post);
            // Any status other than 200 returns null without reading the body.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            // After an error, aborting releases the connection. A request that is already aborted
            // is left alone.
            if (!post.isAborted()) {
                post.abort();
            }
            return null;
        }
    }
}
