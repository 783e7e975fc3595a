// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.report;

import android.util.Log;

import java.util.List;

/** The SDK's game-list click report (the name is the SDK's own). The stand-in has no report server: it logs. */
public class do_ {
    private static final do_ INSTANCE = new do_();

    public static do_ a() {
        return INSTANCE;
    }

    public void b(String gameId, String keyword, List<String> typeTags, String page, String section, String version,
            int x, int y) {
        Log.d("gamesdk_report", "click " + gameId + " page=" + page + " section=" + section + " version=" + version
                + " at " + x + "," + y + " tags=" + typeTags + " keyword=" + keyword);
    }

    /** Where a game was started from, handed on with the launch. */
    public static class do__2 {
        public final String page;
        public final String section;
        public final String version;
        public final int x;
        public final int y;

        public do__2(String page, String section, String version, int x, int y) {
            this.page = page;
            this.section = section;
            this.version = version;
            this.x = x;
            this.y = y;
        }
    }
}
