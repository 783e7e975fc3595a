package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The market's icon view under the names the Weibo login dialog calls: a resource shown until a picture comes. */
public class IconView extends com.priravan.market.ui.widget.IconView {

    public IconView(Context context) {
        super(context);
    }

    public void setImageSource(Integer resId) {
        setDefaultResource(resId);
    }

    public void setDrawable(Drawable drawable, boolean animate) {
        setContentDrawable(drawable, animate);
    }
}
