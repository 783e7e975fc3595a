/*
 * Builds one list row where the user types a phone number for a prize and sends it to the server.
 * The constructor builds the views once: a vertical LinearLayout holding a PrizePhoneLayout and
 * the bottom bar from createBottomLayout. setupHolder then fills the title, texts and the draft
 * number from the current MyPrizeDataInfo. The submit button runs submitTelephone, which checks
 * the input locally, sends the request on a background executor, and refreshes the owning list's
 * adapter when the server result changes the data.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.MyPrizeDataInfo;
import com.priravan.market.model.ResultStateInfo;
import com.priravan.market.net.protocol.tms.SubmitTelProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.PrizePhoneLayout;
import com.priravan.market.util.StringFormatUtils;

import java.util.regex.Pattern;

/**
 * 可输入手机号的状态。
 * 
 */
public class PrizePhoneEditHolder extends PrizeBaseHolder<MyPrizeDataInfo> {
    /**
     * The list that hosts this row. Its adapter must be a BaseAdapter, because the submit result
     * casts it to one and calls notifyDataSetChanged.
     */
    private AbsListView    listView;
    private LinearLayout   mRootView;
    private PrizePhoneLayout phoneLayout;

    public PrizePhoneEditHolder(MarketBaseActivity activity,
            AbsListView listView, MyPrizeDataInfo data) {
        super(activity, data);
        this.listView = listView;
        // initView runs after super so that getActivity is available to every view it builds.
        initView();
    }

    private void initView() {
        mRootView = new LinearLayout(getActivity());
        // AbsListView.LayoutParams are used because the root is handed to a list as its item view.
        mRootView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mRootView.setBackgroundDrawable(GraphicUtils
                .getRepeatDrawble(getActivity().getThemeDrawable(
                        R.drawable.bg_list_item)));
        int paddingLeft = getActivity().getDimensionPixel(
                R.dimen.list_icon_padding_left);
        mRootView.setPadding(paddingLeft, 0, paddingLeft, 0);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        
        phoneLayout = new PrizePhoneLayout(getActivity());
        phoneLayout.setOnSubmitClickListerner(new PrizePhoneLayout.OnSubmitClickListerner() {
            
            @Override
            public void onSubmit() {
                submitTelephone();
            }
        });
        // Copies the typed text into the data's temporary number whenever the field loses focus.
        // setupHolder writes that value back into the field, so the typed text survives a rebind
        // of this row.
        phoneLayout.setOnLoseFocusListerner(new PrizePhoneLayout.OnLoseFocusListerner() {
            
            @Override
            public void onLoseFocus() {
                getData().setTempTelephone(phoneLayout.getTxtNumber());
            }
        });
        
        mRootView.addView(phoneLayout.getRootView(),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        
        View bottomLayoutView = createBottomLayout();
        mRootView.addView(bottomLayoutView);
    }

    /**
     * Checks run in order, and each failed check shows a toast and returns: empty text, then
     * anything that is not exactly 11 digits, then no network. Only after all three pass does it
     * show a progress dialog and queue the request on UnimportantTaskExecutor.
     */
    protected void submitTelephone() {
        if (StringUtils.isEmpty(phoneLayout.getTxtNumber())) {
            getActivity().showToastSafe(getActivity().getThemeString(R.string.immediately_register_cellphone_input_hint), Toast.LENGTH_SHORT);
            return;
        }
        // 其中\d{11}表示数字，^\d{11}$表示由11个数字组成的字符串
        if (!Pattern.matches("^\\d{11}$", phoneLayout.getTxtNumber())) {
            getActivity().showToastSafe(getActivity().getThemeString(R.string.cellphone_num_incorrect), Toast.LENGTH_SHORT);
            return;
        }

	    if (MarketApplication.isNetworkDisabled()) {
	        getActivity().showToastSafe(getActivity().getThemeString(R.string.network_retry), Toast.LENGTH_SHORT);
	        return;
	    }

        // Appends a path marker before the request. protocol.setPath below then sends the path
        // gathered so far along with it.
        PathAnalysis.append(39190529L);
        final MarketProgressDialog progressDlg = new MarketProgressDialog(getActivity());
        // The dialog is not cancelable, so back cannot close it mid-request. The background task
        // dismisses it after every outcome.
        progressDlg.setCancelable(false);
        progressDlg.setText(R.string.waiting);
        progressDlg.show();
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread. The result in out is read only when request() returns
                // 200; any other return shows the generic submit-failure toast.
                ResultStateInfo out = new ResultStateInfo();
                SubmitTelProtocol protocol = new SubmitTelProtocol(
                        getActivity());
                protocol.setPath(PathAnalysis.getPath());
                if (200 == protocol.setInput(
                        getData().getUserGiftId(),
                        phoneLayout.getTxtNumber())
                        .setOutput(out)
                        .request()) {
                    // Status 0 stores the submitted number as the telephone, then posts
                    // notifyDataSetChanged to the UI thread, where adapter changes must be made.
                    if (out.getStatus() == 0) {
                        getData().setTelephone(phoneLayout.getTxtNumber().toString());
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                            }
                        });
                    } else if (out.getStatus() == 2) {
                        // Status 2 shows the server message and sets the data status to 1 before
                        // posting the refresh, so the redrawn list sees the new status.
                        getActivity().showToastSafe(out.getMessage(), Toast.LENGTH_SHORT);
                        getData().setStatus(1);
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Any other status only shows the server message and leaves the data and
                        // the input unchanged.
                        getActivity().showToastSafe(out.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    getActivity().showToastSafe(getActivity().getThemeString(R.string.prize_phone_number_submit_fail), Toast.LENGTH_SHORT);
                }
                
                if( null != progressDlg ) {
                    progressDlg.dismiss();
                }
            }
        });
    }

    /**
     * Returns without touching the views when the data is null. The title formats the card value
     * into the phone-title string.
     */
    public void setupHolder() {
        MyPrizeDataInfo data = getData();

        if (null == data) {
            return;
        }
        
        phoneLayout.setTxtTitle(getActivity().getThemeString(R.string.dlg_myprize_phone_title, data.getCardValue()));
        
        setBottomLeftText(data.getPrFrom());
        setBottomRightText(StringFormatUtils.getNoneNullString(data.getCreateTime()));
        
        phoneLayout.setTxtContent(getActivity().getThemeString(R.string.dlg_prize_phone_content));
        phoneLayout.setTxtDescribe(getActivity().getThemeString(R.string.dlg_prize_phone_describe));
        phoneLayout.setTxtNumber(getData().getTempTelephone());
    }

    @Override
    public View getRootView() {
        return mRootView;
    }
    
    
}
