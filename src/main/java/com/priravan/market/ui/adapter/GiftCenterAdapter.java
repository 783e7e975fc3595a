/*
 * Lists gift entries in a ListView, loads them page by page from GiftCenterProtocol, and opens
 * GiftDetailActivity when a row is tapped. Only gifts whose adapter position is 10 or 11 belong to
 * this list. A header with a title and a more link is added to the first 11 entry, either at the
 * top of the list or right after a 10 entry. Each page request stores the server's has-more
 * answer, and that answer then gates the base class's own paging check. Clicks on the header's
 * more text reach onClick and are passed on to the registered onGiftMoreListener.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftCenterProtocol;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.GiftInfoHolder;

import java.util.List;

public class GiftCenterAdapter extends GiftAdapter implements View.OnClickListener {

    /**
     * Server's last answer on whether more pages exist. Starts true, is replaced by the
     * constructor argument, and is overwritten after every getMoreData call.
     */
    private boolean isHasMore = true;

    /**
     * View ids given to programmatically built header and footer views, so that RelativeLayout
     * rules and the shared click handler can refer to them.
     */
    private static final int ID_GIFT_RECOMMEND_HEADER = 131074;

    private static final int ID_GIFT_RECOMMEND = 131076;

    private static final int ID_GIFT_MORE_RIGHT = 131077;

    private static final int ID_GIFT_MORE_DOWN = 131078;

    private static final int ID_GIFT_TOP_VIEW = 131079;

    /**
     * Sent as the first input of every GiftCenterProtocol request; stays null until
     * setLocalGameInfos is called.
     */
    private List<String> mLocalGameInfos;

    /**
     * Receives onMore whenever a click reaches onClick; may be null, in which case clicks are
     * ignored.
     */
    private onGiftMoreListener onAddListener;

    public GiftCenterAdapter(MarketBaseActivity context, List<? extends GiftInfo> data,
            ListView listView, String path, int pageno, int pageSize, boolean isHasMore) {
        super(context, data, listView, path, pageno, pageSize);
        // The flag is kept locally and also given to the base class, so both paging checks start
        // from the same value; the observer is started only after that.
        this.isHasMore = isHasMore;
        setHasMore(isHasMore);
        startObtainGiftObsever();
    }

    @Override
    protected int getMoreData(List<GiftInfo> outGifts, List<BannerInfo> outBanner,
            int startIndex, int pageSize) {
        GiftCenterProtocol protocol = new GiftCenterProtocol(getActivity());
        // A refresh started by a click drops the path for exactly one request: the flag is cleared
        // here, so the next page load sends mPath again.
        if (clickRefreshed == true) {
            clickRefreshed = false;
        } else {
            protocol.setPath(mPath);
        }

        // The request fills outGifts in place, and its result code is returned to the caller
        // unchanged; outBanner is left untouched.
        int retCode = protocol.setInput(mLocalGameInfos, startIndex, pageSize).setOutput(outGifts).request();
        // Read after the request so that the next isHasMore call reflects this page's answer.
        this.isHasMore = protocol.isHasMore();
        LogUtils.e("-------isHasMore------" + isHasMore);
        return retCode;
    }

    @Override
    protected boolean isHasMore(int count, int startIndex) {
        // Both conditions must hold: the server must report more data and the base class's count
        // check must pass. Once the server says no, false is returned whatever the count.
        if (this.isHasMore) {
            return super.isHasMore(count, startIndex);
        }
        return isHasMore;
    }

    @Override
    protected void reserveGift(GiftInfo info, int position, int stateBeforeClick,
            String orderNo) {
        // A null info is ignored; otherwise the reservation is passed to the shared GiftManager
        // together with the gift's type.
        if (info != null) {
            GiftManager.getInstance(getActivity()).reserveGift(
                    info.getGiftType(), info, 1, getActivity(), 0);
        }
    }

    @Override
    protected void obtainGiftInfo(GiftInfo info, int position, boolean fromLow, String orderNo) {
        // info must be non-null, because its gift type is read before the call is passed to
        // GiftManager.
        GiftManager.getInstance(getActivity()).obtainGiftInfo(info.getGiftType(), info, fromLow, orderNo, getActivity(), 0);
    }

    @Override
    public int getGifiItemOpNode(int type) {
        // Adapter positions 10 and 11 have their own operation nodes for path tracking; any other
        // type falls back to the base mapping.
        switch (type) {
            case 10:
                return 43974657;
            case 11:
                return 43974662;
        }
        return super.getGifiItemOpNode(type);

    }

    @Override
    public int getGifiOpNode(int nodeType, int adapterType) {
        // For adapter types 10 and 11, only node types 1, 2, 3 and 5 have nodes; any other node
        // type breaks out and yields 0, so adapterType 11 with nodeType 4 returns 0. Other adapter
        // types go to the base class.
        switch (adapterType) {
            case 10:
                switch (nodeType) {
                    case 1:
                        return 43974658;
                    case 2:
                        return 43974659;
                    case 3:
                        return 43974660;
                    case 5:
                        return 43974661;
                }
                break;
            case 11:
                switch (nodeType) {
                    case 1:
                        return 43974663;
                    case 2:
                        return 43974664;
                    case 3:
                        return 43974665;
                    case 5:
                        return 43974666;
                }
                break;
            default:
                return super.getGifiOpNode(nodeType, adapterType);
        }
        return 0;
    }

    @Override
    public void giftDataChanage(int giftType) {

    }

    public void setLocalGameInfos(List<String> mLocalGameInfos) {
        this.mLocalGameInfos = mLocalGameInfos;
    }

    public void setOnMoreListener(onGiftMoreListener l) {
        onAddListener = l;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions outside mItems are ignored.
        if (position >= 0 && position < mItems.size()) {
            GiftInfo clickItem = mItems.get(position);
            // The click is recorded for ad statistics, and the item's operation node is appended
            // to the navigation path, before the detail page opens.
            AdsAnalyze.getInstance().clicked(clickItem);
            PathAnalysis.append(getGifiItemOpNode(((GiftInfo) clickItem).getAdapterPos()));
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.GIFT_INFO, (Parcelable) getData().get(position));
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 5);
            intent.putExtra("ENTER_GIFT_TYPE", 1);
            intent.putExtra("EXTRA_BACK2PARENT", true);
            // While the main activity is alive, the detail page opens with NEW_TASK; otherwise
            // MULTIPLE_TASK is added, so a separate task is always created.
            if (MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getActivity().startActivity(intent);
        }
    }

    protected ImageItem getHolder(int position, ImageItem convertView) {
        Object object = getItem(position);
        // Items that are not gifts get no holder, and null is returned.
        if (!(object instanceof GiftInfo)) {
            return null;
        }
        GiftInfo data = (GiftInfo) object;
        GiftInfoHolder holder = null;
        // A recycled GiftInfoHolder is rebound through setData. Only a newly built holder gets
        // this adapter as its operation click listener; a recycled one keeps the listener it was
        // given when it was created.
        if (convertView instanceof GiftInfoHolder) {
            holder = (GiftInfoHolder) convertView;
            holder.setData(data);
        } else {
            holder = new GiftInfoHolder(getActivity(), this, data);
            holder.setOnOperationClickListener(this);
        }
        // Position and title size are applied on every bind, whether the holder was recycled or
        // new.
        holder.setPosition(position);
        holder.setTitleSize(0, getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        setupHolder(position, holder, data);
        return holder;
    }

    protected void setupHolder(int position, GiftInfoHolder holder, GiftInfo data) {
        super.setupHolder(position, holder, data);
        // clearMoreView runs on every bind, before the header decision, so each binding starts
        // from the holder's cleared state.
        holder.clearMoreView();

        // The header marks the first entry of the 11 group: for adapter positions [10, 10, 11, 11]
        // only index 2 gets it, and for [11, 11] only index 0.
        if (position == 0) {
            if (data.getAdapterPos() == 11) {
                holder.setTopView(getRcmdTopView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            GiftInfo pre = (GiftInfo) getItem(position - 1);
            if (pre != null && data.getAdapterPos() == 11 && pre.getAdapterPos() == 10) {
                holder.setTopView(getRcmdTopView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // The icon box is forced to a square of half_row_list_icon_side pixels, with the size
        // change placed between the holder's block and unblock of layout requests.
        holder.blockLayoutRequest();
        ViewGroup.LayoutParams params = holder.getIconLayout().getLayoutParams();
        params.width = params.height = getActivity().getThemeResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
        holder.getIconLayout().setLayoutParams(params);
        holder.unblockLayoutRequest();
    }

    private View getRcmdTopView() {
        // A new header is built on every call, so each holder that is bound gets its own view
        // tree.
        RelativeLayout topView = new RelativeLayout(getActivity());
        RelativeLayout inTopView = new RelativeLayout(getActivity());
        int padding = getActivity().getDimensionPixel(R.dimen.gift_center_rcmd_lr_margin);
        // Padding is set on the left, top and right only; the inner row also gets 7dp side margins
        // inside its parent.
        inTopView.setPadding(padding, padding, padding, 0);
        inTopView.setId(ID_GIFT_RECOMMEND_HEADER);
        TextView title = new TextView(getActivity());
        title.setText("热门礼包");
        title.setTextColor(getActivity().getThemeColor(R.color.gift_center_rcmd_hot));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_17_pt));

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        inTopView.addView(title, titleParams);

        TextView more = new TextView(getActivity());
        more.setId(ID_GIFT_MORE_RIGHT);
        more.setText("更多礼包");
        // The right-aligned more text sends its click to onClick, which passes it on to
        // onGiftMoreListener.
        more.setOnClickListener(this);
        more.setTextColor(getActivity().getThemeColor(R.color.gift_center_rcmd_more));
        more.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        inTopView.addView(more, moreParams);
        RelativeLayout.LayoutParams inTopViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inTopViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        inTopViewParams.rightMargin =inTopViewParams.leftMargin= getActivity().dip2px(7);
        topView.addView(inTopView, inTopViewParams);
        return topView;
    }

    private View getRcmdBtmView() {
        // Builds a bottom more link that is centered, hidden with GONE and placed below the view
        // with id ID_GIFT_RECOMMEND.
        RelativeLayout btmView = new RelativeLayout(getActivity());
        btmView.setPadding(0, 0, 0, getActivity().dip2px(5));

        TextView more = new TextView(getActivity());
        more.setId(ID_GIFT_MORE_DOWN);
        more.setText("更多礼包");
        more.setOnClickListener(this);
        more.setGravity(Gravity.CENTER);
        more.setVisibility(View.GONE);
        more.setTextColor(getActivity().getThemeColor(R.color.gift_center_rcmd_more));
        more.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
        int padding = getActivity().getDimensionPixel(R.dimen.gift_center_rcmd_more_margin);
        more.setPadding(0, padding, 0, padding);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.BELOW, ID_GIFT_RECOMMEND);
        btmView.addView(more, moreParams);

        return btmView;
    }

    @Override
    protected boolean isCurrentListAdapter(GiftInfo data) {
        // Only adapter positions 10 and 11 are accepted; null input and -1 both give false.
        if (data == null || data.getAdapterPos() == -1) {
            return false;
        }

        if (data.getAdapterPos() != 10 && data.getAdapterPos() != 11) {
            return false;
        }

        return true;
    }

    public interface onGiftMoreListener {
        public void onMore();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not inspected, so every click delivered here triggers onMore;
        // nothing happens when no listener is set.
        if (onAddListener != null) {
            onAddListener.onMore();
        }
    }
}
