// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

/** Gson model of the phone sign-in answer. */
public class LoginInfoBean {
    @SerializedName("resp_common")
    private RespCommon respCommon;

    public RespCommon getRespCommon() {
        return respCommon;
    }
}
