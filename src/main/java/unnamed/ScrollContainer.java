package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** The clean page's vertical column: its parts stacked, the scrolling ones registered as scroll children. */
public class ScrollContainer extends LinearLayout {
    private final List<View> scrollChildren = new ArrayList<View>();

    public ScrollContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addScrollChild(View child) {
        scrollChildren.add(child);
    }
}
