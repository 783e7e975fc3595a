package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.common.util.CommonUtils;

/**
 * Shows a touch on a target view: the target is pressed while a finger that went down on it stays down.
 */
public class TouchEffectHelper {

    public TouchEffectHelper(Context context) {
    }

    public void handleTouch(MotionEvent ev, View target) {
        if (target == null || ev == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.setPressed(CommonUtils.inRangeOfView(target, ev, true));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.setPressed(false);
                break;
            default:
                break;
        }
    }
}
