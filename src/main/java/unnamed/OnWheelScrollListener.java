/*
 * Callback pair that marks when scrolling on a wheel starts and when it finishes.
 */
package unnamed;

import com.priravan.market.ui.widget.wheelview.WheelView;

public interface OnWheelScrollListener {
  void onScrollingStarted(WheelView wheel);

  void onScrollingFinished(WheelView wheel);
}
