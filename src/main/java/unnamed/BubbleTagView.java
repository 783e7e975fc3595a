package unnamed;

import android.content.Context;

import com.priravan.common.ui.widget.TagView;

/**
 * Other name of {@link TagView}, the tab or action item with a bubble, as some screens call it.
 */
public class BubbleTagView extends TagView {

    public BubbleTagView(Context context, int style, boolean hasIcon) {
        super(context, style, hasIcon);
    }
}
