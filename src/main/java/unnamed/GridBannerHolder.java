/*
 * Banner row of app icon cards filled from an ItemList. getKey walks six slots, binding and
 * showing each card that has an item and hiding the parent of each card whose slot is empty.
 * Picture loading follows the AppSettings picture setting through shouldShowImage. onShow and
 * initViews are empty, so the inherited icon load and cancel never run from them.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid视图广告位
 * 
 */
public class GridBannerHolder extends AsyncIconHolder<ItemList> implements ItemView
{

    /** 广告条目 */
    private RelativeLayout          rootView;

    /** 显示的View集合 */
    private List<AppIconCard>       cards = new ArrayList<AppIconCard>();

    /** 列表控制器 */
    private ListItemController listController;

    public GridBannerHolder(MarketBaseActivity activity, ItemList data, ListItemController parentAdapter)
    {
        super(activity, data);
        this.listController = parentAdapter;
    }

    @Override
    public View getRootView()
    {
        return rootView;
    }

    public void getKey()
    {
        if (getData() == null)
        {
            return;
        }
        // Always six slots, so cards must hold at least six entries.
        int count = 6;
        for (int i = 0; i < count; i++)
        {
            AppIconCard card = cards.get(i);
            Titems item = getData().getItem(i);
            if (null != item)
            {
                card.setItem(item);
                card.show();
                card.bindData();
                card.getRootView().setVisibility(View.VISIBLE);
                // The parent is shown again in case an earlier bind with an empty slot hid it.
                ViewGroup parent = (ViewGroup)card.getRootView().getParent();
                if (parent != null)
                {
                    parent.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // For an empty slot the card's parent is hidden, not the card; it is shown
                // again when an item returns.
                ViewGroup parent = (ViewGroup)card.getRootView().getParent();
                if (parent != null)
                {
                    parent.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected boolean shouldShowImage()
    {
        // Images load only when the user setting allows pictures.
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    

    @Override
    public void onShow()
    {

    }

    

    @Override
    public void initViews()
    {

    }
}
