/*
 * Builds a read-only prize summary row: a centered title, a framed row with a phone label and a
 * status text, a multi-line body, and then the base holder view at a fixed height. bindData fills
 * these views from the record and chooses the status and body by the record's use state. The
 * highlighted flag only selects one of two backgrounds.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class SummaryItem extends AbstractInfoHolder<PrizeUserDataInfo> {

    private TextView titleView;

    private TextView bodyView;

    private TextView statusView;

    /**
     * Reassigned before each addView, so every child gets a new params object; the field ends up
     * holding the last one.
     */
    private LinearLayout.LayoutParams sharedParams;

    private LinearLayout rootLayout;

    /**
     * Read only in buildLayout, so it must be set before that call, as the constructor does.
     */
    private boolean highlighted;

    public SummaryItem(MarketBaseActivity activity, AbsListView listView,
            PrizeUserDataInfo data, boolean highlighted) {
        super(activity, data);
        this.highlighted = highlighted;
        buildLayout();
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        if (highlighted) {
            rootLayout.setBackgroundDrawable(ThemeDrawables.wrapDrawable(getActivity()
                    .getThemeDrawable(R.drawable.comset_list_bg_1)));
        } else {
            rootLayout.setBackgroundDrawable(ThemeDrawables.wrapDrawable(getActivity()
                    .getThemeDrawable(R.drawable.bg_comset_list_alpha)));
        }

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        int lrPadding = getActivity().getDimenPixelSize(R.dimen.multiple_list_padding_left);
        rootLayout.setPadding(lrPadding, 0, lrPadding, 0);

        titleView = new TextView(getActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165646));
        titleView.setTextColor(getActivity().getThemeColor(R.color.description_color));
        titleView.setSingleLine();

        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        // The inherited paddingPx gives the title top spacing only.
        titleView.setPadding(0, paddingPx, 0, 0);
        rootLayout.addView(titleView, sharedParams);

        LinearLayout statusRow = new LinearLayout(getActivity());
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.setBackgroundDrawable(ThemeDrawables.wrapDrawable(getActivity().getThemeDrawable(
                R.drawable.bg_phone_check)));

        TextView mobileNoTitle = new TextView(getActivity());
        mobileNoTitle.setText(getActivity().formatThemeString(R.string.prize_phone_template, ""));
        mobileNoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPixelSize(2131165652));
        mobileNoTitle.setTextColor(getActivity().getThemeColor(R.color.main_title_color));

        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sharedParams.leftMargin = getActivity().dpToPx(8);
        statusRow.addView(mobileNoTitle, sharedParams);

        statusView = new TextView(getActivity());
        statusView.setSingleLine();
        statusView.setPadding(getActivity().dpToPx(4), 0, getActivity().dpToPx(4), 0);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPixelSize(2131165652));
        statusView.setTextColor(getActivity().getThemeColor(2131099857));

        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sharedParams.gravity = Gravity.CENTER_VERTICAL;
        statusRow.addView(statusView, sharedParams);

        // The status row has the fixed summary_status_height and a top margin that separates it
        // from the title.
        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().getDimenPixelSize(R.dimen.summary_status_height));
        sharedParams.topMargin = getActivity().getDimenPixelSize(R.dimen.multiple_list_top_margin);
        rootLayout.addView(statusRow, sharedParams);

        bodyView = new TextView(getActivity());
        // An extra of 0 with a multiplier of 1.3 spreads the body's lines apart.
        bodyView.setLineSpacing(0f, 1.3f);
        bodyView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.summary_content_text_size));
        bodyView.setTextColor(getActivity().getThemeColor(R.color.packet_color));
        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(bodyView, sharedParams);

        // The base holder view is added last, under the body, at the fixed multiple_status_height.
        View v = buildView();
        sharedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().getThemeDimenPixelSize(R.dimen.multiple_status_height));
        rootLayout.addView(v, sharedParams);
    }

    public void bindData() {
        if (getInfo() == null)
            return;

        // The title uses the same template as the phone input row, filled with the record's count.
        setTitle(getActivity()
                .formatThemeString(R.string.prize_fill_phone, getInfo().getCount()));
        
        bindType(getInfo().getType());
        setValue(TextValues.toText(getInfo().getSize()));

        String content;
        // Use state 1: the status shows a fixed text and the body names R.string.flow for type 1
        // and R.string.chargecard for every other type. Any other use state: the status shows the
        // telephone and the body a fixed notice.
        if (getInfo().getUseState() == 1) {
            setStatus(getActivity().getThemeString(R.string.prize_charge_des_tel));
            content = getActivity().formatThemeString(
                    R.string.prize_charge_tel_content,
                    getActivity().getThemeString(
                            getInfo().getType() == 1 ?
                            R.string.flow : R.string.chargecard));

        } else {
            setStatus(TextValues.toText(getInfo().getTelephone()));
            content = getActivity().getThemeString(R.string.prize_charge_sensitive_content);
        }
        
        setBody(content);
    }

    private void setTitle(CharSequence content) {
        // This and the other setters skip the update when the view has not been built.
        if (titleView != null) {
            titleView.setText(content);
        }
    }

    private void setBody(CharSequence content) {
        if (bodyView != null) {
            bodyView.setText(content);
        }
    }

    private void setStatus(CharSequence content) {
        if (statusView != null) {
            statusView.setText(content);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }
}
