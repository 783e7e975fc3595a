// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.JsonObject;

import java.util.List;

/** Gson model of the ad pool configuration: one entry per ad slot. */
public class CmGameAdConfig {
    private List<JsonObject> adConfig;

    public List<JsonObject> getAdConfig() {
        return adConfig;
    }
}
