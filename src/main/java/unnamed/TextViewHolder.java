/*
 * Exposes an item's content object together with its text views.
 */
package unnamed;

import android.widget.TextView;

public interface TextViewHolder {
    public Object getContent();

    public TextView[] getTextViews();
}
