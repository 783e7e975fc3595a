/*
 * Callback that receives the wheel and the index of an item the user clicked.
 */
package unnamed;

import com.priravan.market.ui.widget.wheelview.WheelView;

public interface OnWheelClickListener {
  void onItemClicked(WheelView wheel, int itemIndex);
}
