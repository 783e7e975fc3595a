// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import java.util.List;

/** Gson model of a card that holds further card slots. */
public class TabStubDescInfo extends BaseCardDescInfo {
    private String title;
    private List<CubeLayoutInfo> data;

    public String getTitle() {
        return title;
    }

    public List<CubeLayoutInfo> getData() {
        return data;
    }
}
