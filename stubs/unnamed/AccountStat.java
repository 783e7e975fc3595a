// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: its account statistics, which go to no server here: each report is logged.
package unnamed;

import android.util.Log;

/** One account event of the SDK: the page or step, the action code (1 shown, 2-4 taps, 5 success, 6 failure) and details. */
public class AccountStat {

    public void report(String page, int action, String message, String extra) {
        Log.i("gamesdk_account_stat", page + " action=" + action + " msg=" + message + " extra=" + extra);
    }
}
