/*
 * Builds, in code, a vertical form block. It holds a centered title, a subtitle, a labelled
 * single-line phone-type input box, a footer note and, unless a subclass turns it off, a
 * full-width action button. It exposes the root for the caller to add to a layout. The constructor
 * builds every view first and only then attaches the focus listener, because that listener is set
 * on inputView, which must already exist. Callers fill the text through the setters and read the
 * typed value with getInputText. Button taps and loss of input focus go to whichever ClickListener
 * and FocusLostListener are set at the moment of the event.
 */
package unnamed;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class InputRow {
    /**
     * Supplies the context for every view and the theme lookups for sizes, colors, strings and
     * drawables; every child view is built against it.
     */
    private MarketBaseActivity activity;

    /**
     * Scratch holder reused by buildViews and buildActionButton; each child is given a freshly
     * created instance, so after construction the field only holds the last one assigned.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Read only when the button is tapped, so it can be set or replaced at any time after
     * construction; null makes taps do nothing.
     */
    private ClickListener clickListener;
    /**
     * Read only when the input loses focus, so it can be set at any time after construction; null
     * means focus loss is ignored.
     */
    private FocusLostListener focusListener;

    // 外层容器
    private LinearLayout root;

    // 标题
    private TextView titleView;

    // 子标题
    private TextView subtitleView;

    // 输入框外层
    private LinearLayout inputRow;

    // 输入框
    private EditText inputView;

    // 尾部说明
    private TextView footerView;

    // 尾部按钮
    private TextView actionView;

    /**
     * All view work happens here at once; nothing is attached to a window, so the caller must add
     * getRoot() to its own hierarchy.
     */
    public InputRow(MarketBaseActivity activity) {
        this.activity = activity;
        buildViews();
        // Fires on every focus change of the input but reports only losses; gaining focus is
        // ignored, and nothing is called when no FocusLostListener is set.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                if (!hasFocus) {
                    if (focusListener != null) {
                        focusListener.onFocusLost();
                    }
                }
            }
            }
        };
        inputView.setOnFocusChangeListener(listener);
    }

    /**
     * Adds children to root in a fixed top-to-bottom order (title, subtitle, input row, footer,
     * optional button), and that order is what appears on screen. Text sizes come from theme
     * dimensions as raw pixels (COMPLEX_UNIT_PX), so they are not scaled a second time.
     */
    private void buildViews() {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_title_size));
        titleView.setTextColor(activity.getThemeColor(R.color.text_title));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        root.addView(titleView, layoutParams);

        subtitleView = new TextView(activity);
        subtitleView.setLineSpacing(0, 1.2f);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_subtitle_size));
        subtitleView.setTextColor(activity.getThemeColor(R.color.text_subtitle));
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = activity.getThemeDimenPixelSize(R.dimen.vertical_spacing_small);
        root.addView(subtitleView, layoutParams);

        inputRow = new LinearLayout(activity);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        // The framed box background goes on the row rather than on the EditText, so the label and
        // the typed text sit inside one framed area.
        inputRow.setBackgroundDrawable(DrawableUtils2.copyOf(activity.getThemeDrawable(R.drawable.inputbox_bg)));
        // Fixed label at the left of the box; it is not kept in a field, so its text cannot be
        // changed after construction.
        TextView label = new TextView(activity);
        label.setText(activity.getThemeString(R.string.zip_name));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_detail_input_box_size));
        label.setTextColor(activity.getThemeColor(R.color.text_detail_input_box_key));
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.leftMargin = activity.dpToPx(8.0f);
        inputRow.addView(label, layoutParams);

        inputView = new EditText(activity);
        // Removing the EditText's own background leaves only the row's framed background visible
        // around the field.
        inputView.setBackgroundDrawable(null);
        inputView.setSingleLine();
        // Phone input type brings up a phone-style keypad instead of the full keyboard.
        inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        inputView.setPadding(activity.dpToPx(4.0f), 0, activity.dpToPx(4.0f), 0);
        inputView.setHint(activity.getThemeString(R.string.zip_hint));
        inputView.setHintTextColor(activity.getThemeColor(R.color.text_detail_default));
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_detail_input_box_size));
        inputView.setTextColor(activity.getThemeColor(R.color.text_detail_input_box_key));
        // MATCH_PARENT width makes the field take all space left after the label inside the
        // horizontal row; the right margin keeps text off the box's right edge.
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin =  activity.getThemeDimenPixelSize(R.dimen.horizontal_spacing_normal);
        inputRow.addView(inputView, layoutParams);
        // The row's height is fixed to the theme's normal list item height instead of wrapping its
        // content, so the box keeps the same height whatever the text size.
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, activity.getThemeDimenPixelSize(R.dimen.list_item_normal_height));
        layoutParams.topMargin =  activity.getThemeDimenPixelSize(R.dimen.vertical_spacing_small);
        root.addView(inputRow, layoutParams);

        footerView = new TextView(activity);
        footerView.setLineSpacing(0, 1.2f);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_detail_input_intro));
        footerView.setTextColor(activity.getThemeColor(R.color.text_detail_input_intro));
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin =  activity.getThemeDimenPixelSize(R.dimen.vertical_spacing_small);
        root.addView(footerView, layoutParams);

        // showActionButton is overridable and runs here, inside the constructor, so an override
        // must not read subclass fields, which are not yet assigned at that point.
        if (showActionButton()) {
            buildActionButton();
        }

        //根布局参数设置
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Appended last, below the footer; when no ClickListener is set the tap is consumed and
     * nothing else happens.
     */
    private void buildActionButton() {
        actionView = new TextView(activity);
        actionView.setGravity(Gravity.CENTER);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.text_button_size));
        actionView.setTextColor(activity.getThemeColor(R.color.text_button));
        actionView.setBackgroundDrawable(
                DrawableUtils2.copyOf(activity
                .getThemeDrawable(R.drawable.button_bg)));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onActionClick();
                }
            }
        });
        actionView.setText(activity.getThemeString(R.string.zip_button_name));
        // Button height comes from the theme and there is no top margin, so the button sits
        // directly under the footer.
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, activity.getThemeDimenPixelSize(R.dimen.button_height));
        root.addView(actionView, layoutParams);
    }

    /**
     * Root carries MATCH_PARENT layout params in both directions; a parent that adds it may
     * replace them.
     */
    public LinearLayout getRoot() {
        return root;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setFocusLostListener(FocusLostListener listener) {
        this.focusListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setInputText(CharSequence input) {
        if (inputView != null) {
            inputView.setText(input);
        }
    }

    /**
     * Returns a new String snapshot of the field's text; null only if inputView is unset, which
     * buildViews rules out once construction finishes.
     */
    public String getInputText() {
        String str = null;
        if (inputView != null) {
            str = inputView.getText().toString();
        }
        return str;
    }

    public void setFooter(CharSequence footer) {
        if (footerView != null) {
            footerView.setText(footer);
        }
    }

    /**
     * Returning false in a subclass leaves actionView null, and setClickListener then has no
     * visible effect.
     */
    protected boolean showActionButton() {
        return true;
    }

    /**
     * Callback for the input field losing focus; see the constructor for when it fires.
     */
    public interface FocusLostListener {
        void onFocusLost();
    }

    /**
     * Callback for taps on the action button.
     */
    public interface ClickListener {
        void onActionClick();
    }
}
