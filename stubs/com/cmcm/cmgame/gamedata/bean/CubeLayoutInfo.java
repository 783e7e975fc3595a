// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.JsonObject;

/** Gson model of one card slot of the game list: its id, its view kind and its raw description. */
public class CubeLayoutInfo {
    private String id;
    private String view;
    private JsonObject desc;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public JsonObject getDesc() {
        return desc;
    }
}
