package unnamed;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;

/**
 * Other name of {@link MarketMultipleThemeProgressBar} (progress with its text in the centre);
 * the members its callers use under other names pass on to the ones that do the same.
 */
public class CenterProgressBar extends MarketMultipleThemeProgressBar {

    public CenterProgressBar(MarketBaseActivity activity) {
        super(activity);
    }

    /** Moves to the given rate (0..1), smoothly when animate is set. */
    public void applyProgress(float progress, boolean animate) {
        setProgress(progress, animate);
    }

    public void setProgressFraction(float progress, boolean animate) {
        setProgress(progress, animate);
    }

    /** Moves to progress out of the current max. */
    public void setScaledProgress(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    /** Ends the running animation so the target progress shows at once. */
    public void resetAnimation() {
        nonStopToProgress();
    }
}
