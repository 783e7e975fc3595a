/*
 * Declares the calls a tabbed page container answers: selection and id lookups, its tab bar,
 * lifecycle and refresh events, key releases, tab highlighting and scrolling to top.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public interface PageController {
	
	int getSelection();
	long getItemId2(int position);
	long getRootUiNode();
	long getPageId(int position);
	
	View getTabBar();
	
	void onDestroy2();	
	void onStart();
	void onResume2();
	void onRefresh();
	void onStop();
	void onHide();
	void refresh();
    boolean onKeyUp(int keyCode, KeyEvent event);
    void setTabSelected(int position, boolean onOrOff);
	void scrollToTop(int position);
}
