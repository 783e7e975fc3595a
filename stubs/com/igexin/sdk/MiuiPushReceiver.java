// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: it starts nothing and receives no push.
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A manifest component of the SDK; it ignores what it receives. */
public class MiuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
