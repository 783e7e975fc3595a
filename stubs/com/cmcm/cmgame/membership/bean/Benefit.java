// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.membership.bean;

/** One membership benefit and how many of it are left. */
public class Benefit {
    private int num;

    public int getNum() {
        return num;
    }
}
