package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The edit bar at the bottom of a list of the Go manage page: a row of buttons (getBar() adds
 * them); a tap tells the listener which one. The bar shows while items are ticked.
 */
public class BottomBarView extends LinearLayout {
    /** Told of the button tapped (its index). */
    public interface OnButtonClickListener {
        void onButtonClick(int index);
    }

    /** The bar's row of buttons. */
    public class ButtonBar {
        public ButtonBar addButton(String text) {
            final int index = getChildCount();
            Button button = new Button(getContext());
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick(index);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            return this;
        }
    }

    private final ButtonBar bar = new ButtonBar();
    private OnButtonClickListener listener;

    public BottomBarView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ButtonBar getBar() {
        return bar;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** Shows the bar, its buttons enabled or not. */
    public void setBarEnabled(boolean enabled) {
        setVisibility(VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled || i > 0);
        }
    }

    public void setBarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setItemEnabled(int index, boolean enabled) {
        if (index < getChildCount()) {
            getChildAt(index).setEnabled(enabled);
        }
    }
}
