package unnamed;

import android.app.Activity;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;

/** Opens the page a launch names (the market's {@link LaunchManager}), with where it came from. */
public class LaunchDispatcher {

    private static final LaunchDispatcher INSTANCE = new LaunchDispatcher();

    public static LaunchDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(LaunchBaseInfo info, Activity activity, int fromType, String extra) {
        LaunchManager.getInstance().launch(info, activity, fromType, extra);
    }
}
