// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.report;

import android.util.Log;

import java.util.List;

/** Reports game shows and clicks; the stand-in has no report server, so it logs them. */
public class GameReporter {
    private static final GameReporter INSTANCE = new GameReporter();

    public static GameReporter getInstance() {
        return INSTANCE;
    }

    public void reportShow(String gameId, String keyword, List<String> typeTags, String page, String section,
            String version, int column, int row) {
        log("show", gameId, keyword, typeTags, page, section, version, column, row);
    }

    public void reportClick(String gameId, String keyword, List<String> typeTags, String page, String section,
            String version, int column, int row) {
        log("click", gameId, keyword, typeTags, page, section, version, column, row);
    }

    private static void log(String action, String gameId, String keyword, List<String> typeTags, String page,
            String section, String version, int column, int row) {
        Log.d("gamesdk_report", action + " " + gameId + " page=" + page + " section=" + section + " version="
                + version + " at " + column + "," + row + " tags=" + typeTags + " keyword=" + keyword);
    }

    public static class ReportData {
        public String page;
        public String section;
        public String version;
        public int column;
        public int row;

        public ReportData(String page, String section, String version, int column, int row) {
            this.page = page;
            this.section = section;
            this.version = version;
            this.column = column;
            this.row = row;
        }
    }
}
