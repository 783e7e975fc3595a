// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.bean;

import java.util.List;

/** Gson model of the challenge task statistics. */
public class ChallengeStatBean {
    private RespCommon resp_common;
    private StatsBean stats;

    public RespCommon getResp_common() {
        return resp_common;
    }

    public StatsBean getStats() {
        return stats;
    }

    public static class StatsBean {
        private List<ScenesBean> scenes;

        public List<ScenesBean> getScenes() {
            return scenes;
        }

        public static class ScenesBean {
            private int id;
            private int total_unreward_task_count;

            public int getId() {
                return id;
            }

            public int getTotal_unreward_task_count() {
                return total_unreward_task_count;
            }
        }
    }
}
