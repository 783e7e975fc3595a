/*
 * Holds an item view's context, bound data and position, and converts dp to pixels by density with
 * rounding: at density 1.5, 15 dp gives 22.5 + 0.5, truncated to 23.
 */
package unnamed;

import android.content.Context;

public abstract class BaseItemView<Data> {
    protected Context context;
    private Data data;
    private int position;

    public BaseItemView(Context context) {
        this.context = context;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }
}
