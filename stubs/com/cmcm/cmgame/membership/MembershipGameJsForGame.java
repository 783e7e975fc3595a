// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.membership;

import com.cmcm.cmgame.activity.BaseH5GameActivity;

/** The game page's membership bridge; the stand-in offers no calls. */
public class MembershipGameJsForGame {
    public MembershipGameJsForGame(BaseH5GameActivity activity) {
    }
}
