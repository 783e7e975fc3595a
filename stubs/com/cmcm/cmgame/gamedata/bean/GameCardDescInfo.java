// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Gson model of a game grid card: a title, an action and the ids of its games. */
public class GameCardDescInfo extends BaseCardDescInfo {
    private String title;
    private ActionInfo action;
    private List<String> data;
    private transient Map<String, Point> gamePoints;

    public String getTitle() {
        return title;
    }

    public ActionInfo getAction() {
        return action;
    }

    public List<String> getData() {
        return data;
    }

    public void putGamePoint(String gameId, Point point) {
        if (gamePoints == null) {
            gamePoints = new HashMap<>();
        }
        gamePoints.put(gameId, point);
    }

    public Point getGamePoint(String gameId) {
        return gamePoints == null ? null : gamePoints.get(gameId);
    }

    /** The title row's action: shown as "text" or as "icon", opening target. */
    public static class ActionInfo {
        private String type;
        private String text;
        private String icon;
        private String target;

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public String getTarget() {
            return target;
        }
    }
}
