// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/** Gson model of one game, with the list position and show type the app sets on it. */
public class GameInfo implements Cloneable {
    private String gameId;
    private String name;
    private String iconUrl;
    private String iconUrlSquare;
    private String slogan;
    private String gameType;
    private int type;
    private List<String> typeTagList;
    private H5Game h5Game;
    private H5Extend h5Extend;
    private transient int showType;
    private transient Point point;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The square icon, or the plain one when the game has none. */
    public String getIconUrlSquare() {
        return iconUrlSquare != null ? iconUrlSquare : iconUrl;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public int getType() {
        return type;
    }

    public List<String> getTypeTagList() {
        return typeTagList;
    }

    public H5Game getH5Game() {
        return h5Game;
    }

    public void setH5Game(H5Game h5Game) {
        this.h5Game = h5Game;
    }

    public H5Extend getH5Extend() {
        return h5Extend;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    @Override
    public GameInfo clone() {
        try {
            GameInfo copy = (GameInfo) super.clone();
            copy.typeTagList = typeTagList == null ? null : new ArrayList<>(typeTagList);
            copy.h5Game = h5Game == null ? null : h5Game.clone();
            copy.point = point == null ? null : new Point(point);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Per-game ad slot ids that override the app-wide ones. */
    public static class H5Extend {
        private String rewardVideoID;
        private String fullVideoID;
        private String expressInteractionID;

        public String getRewardVideoID() {
            return rewardVideoID;
        }

        public String getFullVideoID() {
            return fullVideoID;
        }

        public String getExpressInteractionID() {
            return expressInteractionID;
        }
    }
}
