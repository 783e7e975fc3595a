/*
 * Drives frame-by-frame animation of a GestureImageView on its own thread. While animating, each
 * pass asks the current FrameUpdater to advance by the milliseconds since the last frame, redraws
 * the view and waits for that draw. When the updater returns false or pause() is called, the
 * thread sleeps on its own monitor until play() or finish() calls notifyAll.
 */
package unnamed;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public class AnimationThread extends Thread {

    private FrameUpdater updater;
    private boolean running = false;
    private boolean animating = false;
    private long lastTime = -1;
    private GestureImageView view;

    public AnimationThread(GestureImageView view, String threadName) {
        super(threadName);
        this.view = view;
    }

    public void run() {
        running = true;
        while (running) {
            while (animating && updater != null) {
                long time = System.currentTimeMillis();
                // lastTime is reset by play(), so the first step after a pause or a new updater is
                // not charged with the idle time.
                animating = updater.update(view, time - lastTime);
                view.redraw();
                lastTime = time;
                while (animating) {
                    try {
                        if(view.waitForDraw(32))
                        {
                        	break;
                        }
                    } catch (InterruptedException e) {
                        animating = false;
                    }
                }
            }
            synchronized (this) {
                try {
                    if (running) wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public synchronized void finish() {
        running = false;
        animating = false;
        notifyAll();
    }

    public void setUpdater(FrameUpdater updater) {
        if (animating) {
            pause();
        }
        this.updater = updater;
        play();
    }

    public synchronized void play() {
        lastTime = System.currentTimeMillis();
        animating = true;
        notifyAll();
    }

    public void pause() {
        animating = false;
    }
}
