// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: it starts nothing.
package com.xiaomi.mipush.sdk;

import android.app.IntentService;
import android.content.Intent;

/** A manifest component of the SDK; it ignores what it receives. */
public class MessageHandleService extends IntentService {
    public MessageHandleService() {
        super("MessageHandleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
