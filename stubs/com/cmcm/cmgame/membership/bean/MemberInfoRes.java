// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.membership.bean;

import com.cmcm.cmgame.bean.RespCommon;
import com.google.gson.annotations.SerializedName;

/** Gson model of the membership answer, stamped with the uid the app sets on arrival. */
public class MemberInfoRes {
    @SerializedName("resp_common")
    private RespCommon respCommon;
    private boolean vip;
    private boolean first;
    private Base base;
    private Benefit[] toolBenefits;
    private transient long uid;

    public RespCommon getRespCommon() {
        return respCommon;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFirst() {
        return first;
    }

    public Base getBase() {
        return base;
    }

    public Benefit[] getToolBenefits() {
        return toolBenefits;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** The membership level and when it ends. */
    public static class Base {
        private int level;
        private long deadline;

        public int getLevel() {
            return level;
        }

        public long getDeadline() {
            return deadline;
        }
    }
}
