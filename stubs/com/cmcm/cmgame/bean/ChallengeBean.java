// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.bean;

import java.util.List;

/** Gson model of the challenge page list. */
public class ChallengeBean {
    private List<BannersBean> banners;
    private List<GamesBean> games;

    public List<BannersBean> getBanners() {
        return banners;
    }

    public List<GamesBean> getGames() {
        return games;
    }

    public static class BannersBean {
        private int page_id;

        public int getPage_id() {
            return page_id;
        }
    }

    public static class GamesBean {
        private int page_id;

        public int getPage_id() {
            return page_id;
        }
    }
}
