/*
 * Decides event by event whether a touch should go to a target view.
 * BaseActivity.translateTouchToView converts the coordinates and reports whether the touch lies
 * inside the view. A gesture that starts inside is handed over once a move is more horizontal than
 * vertical, and from then on it is forwarded until up or cancel. Leaving the view while forwarding
 * sends a cancel; a true return means the target took the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.priravan.common.ui.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class TouchForwarder {
    private MotionEvent lastDownEvent = null;
    private boolean intercepting = false;
    private View targetView;
    
    public void setTargetView(View view) {
    	targetView = view;
    }
    
	public boolean forwardTouch(MotionEvent event) {
        if (targetView == null) {
        	return false;
        }
        // Serves as an out-parameter filled by translateTouchToView.
        AtomicBoolean touchInView = new AtomicBoolean(false);
        MotionEvent translated = BaseActivity.translateTouchToView(targetView, event, touchInView);
        // A null translation leaves all state unchanged.
        if (translated == null) {
            return false;
        }
        if (touchInView.get()) {
            // While forwarding, every event inside the view goes to the target, and up or cancel
            // ends the session before being delivered.
            if (intercepting) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    intercepting = false;
                    lastDownEvent = null;
                }
                targetView.onTouchEvent(translated);
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	// The down is only remembered, not forwarded, so the caller keeps handling it.
                	lastDownEvent = translated;
                	return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // An up or cancel with no remembered down is not forwarded.
                    if (lastDownEvent == null) {
                        return false;
                    }
                	lastDownEvent = null;
                	targetView.onTouchEvent(translated);
                	intercepting = false;
                	return true;
                case MotionEvent.ACTION_MOVE:
                    if (lastDownEvent == null) {
                        return false;
                    }
                    // Start forwarding once the gesture is more horizontal than vertical
                    if ((Math.abs(translated.getX() - lastDownEvent.getX()) > Math.abs(translated.getY() - lastDownEvent.getY()))) {
                    	intercepting = true;
                    	targetView.onTouchEvent(translated);
                	    return true;
                    }
                    else {
                        return false;
                    }
                default:
                	return false;
            }
        }
        // A touch outside the view forgets the down, so forwarding can start again only after a
        // new down inside.
        lastDownEvent = null;
        if (intercepting) {
            // The translated event is turned into a cancel so the target ends the gesture it was
            // receiving.
            translated.setAction(MotionEvent.ACTION_CANCEL);
            targetView.onTouchEvent(translated);
            intercepting = false;
            return true;
        } else {
    	    return false;
    	}
	}
}
