// Stand-in for the Huawei HMS push SDK, which no registry serves: it starts nothing.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A manifest component of the SDK; it ignores what it receives. */
public class PushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
