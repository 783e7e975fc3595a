package unnamed;

import android.view.View;

/** Told of a tap on a title bar item (onTitleItemTap) and on its back arrow (onTitleBack). */
public interface TabSelectListener {
    void onTitleItemTap(View view);

    void onTitleBack();
}
