package unnamed;

import android.view.View;

/** Told of a click on an item of the title bar; the view's tag is its {@link ActionBarItem}. */
public interface ActionBarListener {
    void onActionItemClick(View view);
}
