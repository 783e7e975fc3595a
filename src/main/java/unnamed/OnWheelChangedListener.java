/*
 * Callback that a wheel widget calls with its old and new value when the value changes.
 */
package unnamed;

import com.priravan.market.ui.widget.wheelview.WheelView;

public interface OnWheelChangedListener {
  void onValueChanged(WheelView wheel, int oldValue, int newValue);
}
