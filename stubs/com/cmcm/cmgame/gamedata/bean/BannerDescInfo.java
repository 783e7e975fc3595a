// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import java.util.List;

/** Gson model of a banner card: its scale such as "16:9" and its banners. */
public class BannerDescInfo extends BaseCardDescInfo {
    private String scale;
    private List<Data> data;

    public String getScale() {
        return scale;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String target;

        public String getTarget() {
            return target;
        }
    }
}
