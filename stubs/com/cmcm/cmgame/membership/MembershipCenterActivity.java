// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.membership;

import android.app.Activity;

/** The membership centre; the stand-in shows nothing. */
public class MembershipCenterActivity extends Activity {
}
