package unnamed;

import android.view.View;

import com.priravan.market.ui.CleanTmsActivity;

/** Starts the result block's two light sweeps once its views are laid out. */
public class LightAnimationTask implements Runnable {
    private final CleanTmsActivity activity;
    private final View front;
    private final View back;

    public LightAnimationTask(CleanTmsActivity activity, View front, View back) {
        this.activity = activity;
        this.front = front;
        this.back = back;
    }

    @Override
    public void run() {
        CleanTmsActivity.blurBitmapAndUpdateAlpha(activity, front, back);
    }
}
