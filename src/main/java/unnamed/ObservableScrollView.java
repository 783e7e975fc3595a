/*
 * A horizontal scroll container with no scrollbar or fading edges that reports every scroll
 * position change to a single optional listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
  
  private ScrollListener callbacks;


  public ObservableScrollView(Context context) {
    super(context);
    this.setHorizontalScrollBarEnabled(false);
    this.setHorizontalFadingEdgeEnabled(false);
  }
  
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      // With no listener set, scroll changes are handled only by HorizontalScrollView.
      if (callbacks != null) {
        callbacks.onScrolled(l, t, oldl, oldt);
      }
  }
  
  @Override
  public int computeVerticalScrollRange() {
      return super.computeVerticalScrollRange();
  }

  /**
   * Only one listener is held: a new call replaces the old one, and null stops the callbacks.
   */
  public void setCallbacks(ScrollListener listener) {
      callbacks = listener;
  }
  
  @Override
  public void draw(Canvas canvas) {
    super .draw(canvas);
  }
  
  public interface ScrollListener {
    /**
     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
     * previous ones, passed on unchanged from onScrollChanged.
     */
    void onScrolled(int l, int t, int oldl, int oldt);
  }
}
