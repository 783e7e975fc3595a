/*
 * Batch request that only sets its action name; body building and parsing come from BatchProtocol.
 */
package unnamed;

import android.content.Context;

public class UseGiftsCombTask extends BatchProtocol {

    public UseGiftsCombTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "usertask/getUseGigtsComb";
    }
}
