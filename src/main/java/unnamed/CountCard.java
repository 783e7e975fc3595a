/*
 * Card holder that inflates count_card and shows a title plus a count line. setInfoText formats
 * the number into the total_count_ string and does nothing until inflateCardView has found
 * infoView. SubjectCommentCountCard is the same card, bound to a SubjectCommentList.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class CountCard<Data> extends CardHolder<Data> {

    public CountCard(MarketBaseActivity activity, Data data) {
        super(activity, data, null);
    }

    @Override
    public void setInfoText(int value) {
        // Returns quietly when called before inflateCardView has run.
        if (infoView == null)
            return;
        infoView.setText(getActivity6().getString(R.string.total_count_
                , value));
    }

    @Override
    protected View inflateCardView() {
        rootView = findViewById2(R.layout.count_card);
        titleView = (TextView) rootView.findViewById(R.id.count_title);
        infoView = (TextView) rootView.findViewById(R.id.count_info);
        // The info text takes the theme's app_info_text colour.
        infoView.setTextColor(getActivity6().getThemeColor(R.color.app_info_text));
        return rootView;
    }

    public static class SubjectCommentCountCard extends CountCard<SubjectCommentList> {

        public SubjectCommentCountCard(MarketBaseActivity activity, SubjectCommentList data) {
            super(activity, data);
        }
    }
}
