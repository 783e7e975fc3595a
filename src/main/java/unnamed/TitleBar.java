package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain title bar: an icon, then the title. A screen that frames its page with it (the Weibo login dialog) also gets
 * a left and a right button around them, a message line, its content and a bottom strip below.
 */
public class TitleBar extends LinearLayout {

    /** Told when the left or the right button of the bar is tapped. */
    public interface OnTitleBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private final LinearLayout row;
    private final ImageView icon;
    private final TextView title;
    private ImageView leftButton;
    private ImageView rightButton;
    private IconView iconView;
    private TextView message;
    private FrameLayout content;
    private View bottom;
    private OnTitleBarClickListener clickListener;

    public TitleBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        row.setPadding(pad, 0, pad, 0);
        icon = new ImageView(context);
        row.addView(icon);
        title = new TextView(context);
        title.setSingleLine(true);
        title.setPadding(pad, 0, 0, 0);
        row.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    /** The bar's icon as an IconView, which takes a picture loaded later; it stands in the plain icon's place. */
    public IconView getIconView() {
        if (iconView == null) {
            iconView = new IconView(getContext());
            icon.setVisibility(GONE);
            row.addView(iconView, row.indexOfChild(icon));
        }
        return iconView;
    }

    /** Sizes from dimension resources: the bar's height, the buttons' and icon's side, the padding of the bar. */
    public void setDimensions(int heightRes, int buttonSizeRes, int paddingRes) {
        int height = getResources().getDimensionPixelSize(heightRes);
        int side = getResources().getDimensionPixelSize(buttonSizeRes);
        int pad = getResources().getDimensionPixelSize(paddingRes);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        row.setPadding(pad, 0, pad, 0);
        if (iconView != null) {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        }
        getLeftButton().setLayoutParams(new LinearLayout.LayoutParams(side, side));
        getRightButton().setLayoutParams(new LinearLayout.LayoutParams(side, side));
    }

    public void setLeftButtonDrawable(int resId) {
        getLeftButton().setImageResource(resId);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButtonDrawable(int resId) {
        getRightButton().setImageResource(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        clickListener = listener;
    }

    /** Shows a line of text under the bar. */
    public void showMessage(CharSequence text) {
        if (message == null) {
            fitRow();
            message = new TextView(getContext());
            message.setGravity(Gravity.CENTER);
            addView(message, indexOfChild(row) + 1,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        message.setText(text);
    }

    /** Puts the page under the bar and its message line. */
    public void setContent(View view) {
        if (content == null) {
            fitRow();
            content = new FrameLayout(getContext());
            int index = message != null ? indexOfChild(message) + 1 : indexOfChild(row) + 1;
            addView(content, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        content.removeAllViews();
        content.addView(view);
    }

    /** A strip under the content with the given picture. */
    public void setBottomDrawable(Drawable drawable) {
        if (bottom == null) {
            bottom = new View(getContext());
            addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        bottom.setBackgroundDrawable(drawable);
    }

    /** Once more than the bar is shown, the bar row keeps its own height instead of the whole. */
    private void fitRow() {
        if (row.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
            row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private ImageView getLeftButton() {
        if (leftButton == null) {
            leftButton = new ImageView(getContext());
            leftButton.setVisibility(GONE);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onLeftClick();
                    }
                }
            });
            row.addView(leftButton, 0);
        }
        return leftButton;
    }

    private ImageView getRightButton() {
        if (rightButton == null) {
            rightButton = new ImageView(getContext());
            rightButton.setVisibility(GONE);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRightClick();
                    }
                }
            });
            row.addView(rightButton);
        }
        return rightButton;
    }
}
