/*
 * Contract for a page view: supplies root view, builds views, reacts when shown.
 */
package unnamed;

import android.view.View;

public interface PageRootView {
	public View getRootView();
	
	public void initViews();
	
	public void onShow();
}
