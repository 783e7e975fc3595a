// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import java.util.List;

/** Gson model of a ranking card: a title and the ranked game ids. */
public class RankCardDescInfo extends BaseCardDescInfo {
    private String title;
    private List<String> data;

    public String getTitle() {
        return title;
    }

    public List<String> getData() {
        return data;
    }
}
