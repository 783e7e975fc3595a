/*
 * Builds a list row for a point record that asks for a phone number, with an input row on top and
 * the base holder view below it. The typed text is copied into the record's name when the field
 * loses focus, and bindData puts it back, so the entry survives the row being rebound. Submitting
 * validates the number and sends it with the record id from a background task. Depending on the
 * reply, it then updates the record and refreshes the list adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.regex.Pattern;

/**
 * 手机号提交
 */
public class PhoneVerifyItem extends AbstractInfoHolder<PointRecord> {

    private InputRow phoneInput;

    private LinearLayout rootLayout;
    
    /**
     * This list's adapter must be a BaseAdapter, because it is cast to one to refresh the rows
     * after a submit.
     */
    private AbsListView listView;

    public PhoneVerifyItem(MarketBaseActivity activity, AbsListView listView, PointRecord data) {
        super(activity, data);
        this.listView = listView;
        buildLayout();
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundDrawable(ThemeDrawables
                .wrapDrawable(getActivity().getThemeDrawable(R.drawable.comset_list_bg_1)));
        
        int lrPadding = getActivity().getDimenPixelSize(R.dimen.multiple_list_padding_left);
        rootLayout.setPadding(lrPadding, 0, lrPadding, 0);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        phoneInput = new InputRow(getActivity());
        phoneInput.setClickListener(new InputRow.ClickListener() {
            @Override
            public void onClick() {
                submitPhone();
            }
        });
        // Keeps the draft in the record's name field, which bindData reads back into the input.
        phoneInput.setFocusLostListener(new InputRow.FocusLostListener() {
            @Override
            public void onFocusLost() {
                getInfo().setName(phoneInput.getInputText());
            }
        });
        rootLayout.addView(phoneInput.getRoot(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View v = buildView();
        rootLayout.addView(v);
    }
    
    /**
     * Checks run in order: empty input, not exactly 11 digits, network off; only the first one
     * that fails shows a toast. For example, 10 digits fail the pattern and 12345678901 passes.
     */
    protected void submitPhone() {
        if (StringUtils.isEmpty((CharSequence) phoneInput.getInputText())) {
            getActivity().showToast((CharSequence) getActivity().getThemeString(R.string.tel_null_hint), Toast.LENGTH_SHORT);
        } else if (!Pattern.matches("^\\d{11}$", phoneInput.getInputText())) {
            getActivity().showToast((CharSequence) getActivity().getThemeString(R.string.tel_wrong_hint), Toast.LENGTH_SHORT);
        } else if(MarketApplication.isNetworkDisabled()) {
            getActivity().showToast((CharSequence) getActivity().getThemeString(R.string.prize_network_not_valiable), Toast.LENGTH_SHORT);
        } else {
            StatsReporter.reportEvent(39190529L);
            // The dialog cannot be cancelled, so it stays up until the task dismisses it after a
            // reply.
            final LoadingDialog alertDialog = new LoadingDialog(getActivity());
            alertDialog.setCancelable(false);
            alertDialog.setMessage(R.string.prize_submiting);
            alertDialog.show();
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    final ResultStateInfo info = new ResultStateInfo();
                    SubmitTelProtocol protocol = new SubmitTelProtocol(getActivity());
                    protocol.setPath(StatsReporter.getPath());
                    // Only a result of 200 counts as an answer; info is filled from the response,
                    // and its state chooses the outcome.
                    if (200 == protocol.setInputs(getInfo()
                            .getRecordId(),
                            phoneInput.getInputText()).setCallbackArgs(info).execute()) {
                        // State 0 stores the number as the record's phone; state 2 shows the
                        // returned message and sets status 1. Both then refresh the adapter
                        // through postToUi.
                        if (info.getState() == 0) {
                            getInfo().setPhone(phoneInput.getInputText().toString());
                            getActivity().postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                                }
                            });
                        } else if (info.getState() == 2) {
                            getActivity().showToast((CharSequence) info.getMessage(), Toast.LENGTH_SHORT);
                            getInfo().setStatus(1);
                            getActivity().postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                                }
                            });
                        } else {
                            // Any other state only shows the returned message and leaves the
                            // record unchanged.
                            getActivity().showToast((CharSequence) info.getMessage(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        getActivity().showToast((CharSequence) getActivity().getThemeString(R.string.prize_submit_fail),
                                Toast.LENGTH_SHORT);
                    }

                    // Reached after every reply and after a failed result, so the dialog closes on
                    // each of these paths.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
        }

    }

    public void bindData() {
        if (getInfo() == null)
            return;

        // The title includes the record's count; the input text is restored from the name field
        // that is filled on focus loss.
        phoneInput
                .setTitle(getActivity().formatThemeString(R.string.prize_fill_phone, getInfo()
                        .getCount()));

        bindType(getInfo().getType());
        setValue(TextValues.toText(getInfo().getSize()));
        
        phoneInput.setSubtitle(getActivity().getThemeString(R.string.prize_charge_phone_hint));
        phoneInput.setFooter(getActivity().getThemeString(R.string.prize_phone_charge_tip));
        phoneInput.setInputText(getInfo().getName());
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

}
