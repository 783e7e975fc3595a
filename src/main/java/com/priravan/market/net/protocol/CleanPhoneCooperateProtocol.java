/*
 * Inherits all request and response handling from PacketAssistProtocol, changing only the protocol
 * key to CLEAN_COOPERATE_INFO.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class CleanPhoneCooperateProtocol extends PacketAssistProtocol {

    private static final String KEY = "CLEAN_COOPERATE_INFO";

    public CleanPhoneCooperateProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
