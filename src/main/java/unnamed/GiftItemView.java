/*
 * App list row extended with a gift panel: title, start date, gift size, a percent line with a
 * highlighted span, a progress bar and an action button. The constructor inflates the gift part
 * once and appends it to rootLayout. getImageKey later fills it from the data's GiftInfo, and
 * updateButton sets the button's text and enabled state, and whether the count label or the
 * alternate view shows, from GiftManager checks and the gift's remaining code. Taps on the row
 * open GiftDetailActivity, taps on the button go to the registered OnButtonClickListener, and any
 * other view falls back to the base class.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GiftItemView extends AppInfoItemView<AppGiftInfo>
{
    /** 状态监听器 */
    private GiftManager statusChecker;

    /** 主标题控件 */
    private TextView labelView;

    /** 按钮 */
    private TextView buttonView;

    /** 时间控件 */
    private TextView subtitleView;

    /** 赠送数量控件 */
    private TextView sizeView;

    /** 进度条 */
    private MarketProgressBar giftProgressBar;

    /** 已领取数量文本控件 */
    private TextView progressLabel;

    /** 半圆背景 */
    private View altProgressView;

    /** 百分比文本控件 */
    private TextView percentView;

    /** 按钮点击监听器 */
    private OnButtonClickListener buttonListener;

    public interface OnButtonClickListener
    {
        void onButtonClick(GiftItemView view);
    }

    public GiftItemView(MarketBaseActivity activity, AppGiftInfo data, ListItemController parentAdapter, AppInfo appInfo)
    {
        this(activity, data, parentAdapter, appInfo, false);
    }

    public GiftItemView(MarketBaseActivity activity, AppGiftInfo data, ListItemController parentAdapter, AppInfo appInfo, boolean isSearch)
    {
        super(activity, data, parentAdapter, appInfo, isSearch);
        statusChecker = GiftManager.getInstance(activity);
        // Builds the gift panel; it relies on the super constructor having created bodyView and
        // rootLayout.
        getCachedKey();
    }

    private void getCachedKey()
    {
        // Adds 12 dp of vertical padding and centres the R.id.round view vertically.
        bodyView.setPadding(0, activity.dpToPx(12.0f), 0, activity.dpToPx(12.0f));
        ((RelativeLayout.LayoutParams)bodyView.findViewById(R.id.round)
                .getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        LinearLayout rightLayout = (LinearLayout)getActivity().inflateView(
                R.layout.item_app_item_gift_part);
        // The panel and its button share this listener, and onClick tells them apart by view id.
        rightLayout.setOnClickListener(this);

        labelView = (TextView)rightLayout.findViewById(R.id.title);
        buttonView = (TextView)rightLayout.findViewById(R.id.button);
        buttonView.setOnClickListener(this);
        subtitleView = (TextView)rightLayout.findViewById(R.id.subtitle);
        sizeView = (TextView)rightLayout.findViewById(R.id.left);
        progressLabel = (TextView)rightLayout.findViewById(R.id.right);
        altProgressView = rightLayout.findViewById(R.id.gift_bottom);
        percentView = (TextView)rightLayout.findViewById(R.id.middle);

        giftProgressBar = new MarketProgressBar(getActivity());
        giftProgressBar.setProgressBackgroundResource(R.drawable.progress_bg_gift_item);
        // The bar is made in code, 110 dp wide and one button-height tall, inside R.id.buttons; it
        // copies its parent's pressed state.
        giftProgressBar.setInitialProgress(0);
        giftProgressBar.setProgressResource(R.drawable.progress_gift_item);
        giftProgressBar.setDuplicateParentStateEnabled(true);
        RelativeLayout layout = (RelativeLayout)rightLayout.findViewById(R.id.buttons);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity()
                .dpToPx(110.0f), getActivity().getDimenPixelSize(R.dimen.width_button));
        layout.addView(giftProgressBar, params);

        rootLayout.addView(rightLayout);

    }

    @Override
    protected View inflateBody()
    {

        // The body is a single title line, cut off with an ellipsis at the end.
        titleView = new TextView(getActivity());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(
                R.dimen.size_text_large));
        titleView.setTextColor(getActivity().getThemeColor(R.color.text_light));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return titleView;
    }

    public void setListener(OnButtonClickListener listener)
    {
        this.buttonListener = listener;
    }

    public void setSubtitle(CharSequence text)
    {
        if (null != subtitleView)
        {
            subtitleView.setText(text);
        }
    }

    public void setSize(CharSequence text)
    {
        if (null != sizeView)
        {
            sizeView.setText(text);
        }
    }

    public void setGiftProgress(float progress)
    {
        if (null != giftProgressBar)
        {
            giftProgressBar.setProgress(progress);
        }
    }

    public void setPercent(CharSequence text)
    {
        if (null != percentView)
        {
            percentView.setText(text);
        }
    }

    public void setButtonText(CharSequence text)
    {
        if (null != buttonView)
        {
            buttonView.setText(text);
        }
    }

    /**
     * Changes only whether the button is enabled; its visibility stays as it is.
     */
    public void setStatusVisible(boolean visible)
    {
        if (null != buttonView)
        {
            buttonView.setEnabled(visible);
        }
    }

    public void setProgressLabel(CharSequence text)
    {
        if (null != progressLabel)
        {
            progressLabel.setText(text);
        }
    }

    /**
     * true shows the count label and hides the alternate view; false does the reverse.
     */
    private void setLabelVisible(boolean visible)
    {
        if (visible)
        {
            if (null != progressLabel)
            {
                progressLabel.setVisibility(View.VISIBLE);
            }
            if (null != altProgressView)
            {
                altProgressView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (null != progressLabel)
            {
                progressLabel.setVisibility(View.GONE);
            }
            if (null != altProgressView)
            {
                altProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void getImageKey()
    {
        // The label is hidden or filled according to StringUtils.b on its text.
        if (StringUtils.b((CharSequence)getData().getLabel()))
        {
            labelView.setVisibility(View.GONE);
        }
        else
        {
            labelView.setText(getData().getLabel());
            labelView.setVisibility(View.VISIBLE);
        }

        GiftInfo giftInfo = getData().getGiftInfo();
        if (null != giftInfo)
        {
            setSubtitle(giftInfo.getStartDate());
            setSize(getActivity().getThemeString(R.string.gift_size, giftInfo.getIconUrl()));
            String temp = getActivity().getThemeString(R.string.gift_percent,
                    giftInfo.getShareText() + "/" + giftInfo.getShareUrl());
            // The span from just after the first full-width colon (U+FF1A) up to the first slash
            // is coloured with tag_normal. With no colon, indexOf gives -1 and the span starts at
            // 0.
            setPercent(StringUtils.a(temp, getActivity().getThemeColor(R.color.tag_normal),
                    temp.indexOf("\uff1a") + 1, temp.indexOf("/")));
            setProgressLabel(statusChecker.buildGiftCountText(giftInfo.getSortOrder(),
                    getActivity()));
            try
            {
                // getShareText over getShareUrl, times 100, truncated: 3 over 400 gives 0.75, so
                // 0. Because 3 is above zero, the bar gets 1 instead, so any claim stays visible.
                // Text that will not parse is logged, and the bar keeps its value;
                // Integer.parseInt also rejects text such as "3.0" that the float parse accepts.
                int percent = (int)(Float.parseFloat(giftInfo.getShareText())
                        / Float.parseFloat(giftInfo.getShareUrl()) * 100.0f);
                setGiftProgress(Integer.parseInt(giftInfo.getShareText()) > 0 && percent == 0 ? 1
                        : percent);
            }
            catch (NumberFormatException e)
            {
                Logger.e(e);
            }
            // Runs even when the parsing above failed; a null argument only redraws from the
            // stored gift.
            updateButton(null);

        }
    }

    

    private void updateButton(GiftInfo gift)
    {
        GiftInfo giftInfo = getData().getGiftInfo();
        // A passed gift with the same title and a price other than 2 updates the stored remaining
        // code and detail URL before the state is chosen.
        if (null != gift)
        {
            if (giftInfo.getTitle().equals(gift.getTitle()) && gift.getPrice() != 2)
            {
                giftInfo.setRemaining(gift.getRemaining());
                giftInfo.setDetailUrl(gift.getDetailUrlValue());
            }
        }
        // The bar and percent are made visible again each time, because codes 2 and 3 hide them.
        giftProgressBar.setVisibility(View.VISIBLE);
        percentView.setVisibility(View.VISIBLE);
        // Checks run in order: a dialog gift (disabled, downloading), another gift (disabled,
        // downloaded), then the remaining code. Codes 1, 5 and 4 show the detail URL value,
        // enabled; 0 shows it disabled; 2 shows wait and 3 expired, both of which hide the bar and
        // percent, put cycle text in the size view and show the count label. Any other code leaves
        // the button as it was.
        if (null != statusChecker && statusChecker.hasDialogGift(giftInfo))
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(false);
                buttonView.setText(getActivity().getThemeString(R.string.downloading));
            }
            setLabelVisible(false);
        }
        else if (null != statusChecker && statusChecker.hasOtherGift(giftInfo))
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(false);
                buttonView.setText(getActivity().getThemeString(R.string.downloaded));
            }
            setLabelVisible(false);
        }

        else if (null != statusChecker && giftInfo.getRemaining() == 1)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(true);
                buttonView.setText(giftInfo.getDetailUrlValue());
            }
            setLabelVisible(false);
        }
        else if (null != statusChecker && giftInfo.getRemaining() == 5)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(true);
                buttonView.setText(giftInfo.getDetailUrlValue());
            }
            setLabelVisible(false);
        }

        else if (null != statusChecker && giftInfo.getRemaining() == 0)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(false);
                buttonView.setText(giftInfo.getDetailUrlValue());
            }
            setLabelVisible(false);
        }

        else if (null != statusChecker && giftInfo.getRemaining() == 4)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(true);
                buttonView.setText(giftInfo.getDetailUrlValue());
            }
            setLabelVisible(false);
        }

        else if (null != statusChecker && giftInfo.getRemaining() == 2)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(true);
                buttonView.setText(getActivity().getString(R.string.wait_desc));
            }
            giftProgressBar.setVisibility(View.INVISIBLE);
            sizeView.setText(getActivity().getThemeString(R.string.gift_cycle,
                    giftInfo.getImageUrl()));
            percentView.setVisibility(View.INVISIBLE);
            setLabelVisible(true);
        }

        else if (null != statusChecker && giftInfo.getRemaining() == 3)
        {
            if (null != buttonView)
            {
                buttonView.setEnabled(true);
                buttonView.setText(getActivity().getString(R.string.expired));
            }
            giftProgressBar.setVisibility(View.INVISIBLE);
            sizeView.setText(getActivity().getThemeString(R.string.gift_cycle,
                    giftInfo.getImageUrl()));
            percentView.setVisibility(View.INVISIBLE);
            setLabelVisible(true);
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // A row tap opens the gift detail with request type 4.
            case R.id.root:
            {
                StatsReporter.reportClick(25165871L);
                Intent intent = new Intent();
                intent.setClass(getActivity(), GiftDetailActivity.class);
                intent.putExtra(GiftDetailActivity.INFO_EXTRA, getData().getGiftInfo());
                intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 4);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.button:
            {
                // With no listener registered, a button tap does nothing.
                if (null != buttonListener)
                {
                    buttonListener.onButtonClick(this);
                }
                break;
            }
            default:
            {
                super.onClick(v);
                break;
            }
        }
    }

    @Override
    public long getStatId(int code)
    {
        // Codes 0 to 3 map to this row's own statistic ids; other codes go to the base class.
        switch (code)
        {
            case 0:
            {
                return 25165871L;
            }
            case 1:
            {
                return 25165872L;
            }
            case 2:
            {
                return 25165874L;
            }
            case 3:
            {
                return 25165873L;
            }
            default:
            {
                return super.getStatId(code);
            }
        }
    }

    /**
     * Both update hooks are empty.
     */
    @Override
    public void beginUpdate()
    {

    }

    @Override
    public void endUpdate()
    {
        
    }

}
