/*
 * Shows cooperative channel content as sections, with one header per group and child rows drawn as
 * news or video cards, plus banners. Items and banners are loaded page by page through
 * PacketAssistProtocol. For each child row, getNonHeaderItemViewType refines the base type into
 * one of five card types. getItemHolder then maps that type to a holder class, reusing a recycled
 * holder only when it is the same class. Banners whose position is outside the current sections
 * are moved to the last section. When the cooperate id is 1, each group's own source id is used in
 * place of the adapter-wide one.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.CooperateChannelInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.net.protocol.PacketAssistProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.CooperateChannelSectionHeaderHolder;
import com.priravan.market.ui.holder.CooperateNewsLineImgHolder;
import com.priravan.market.ui.holder.CooperateNewsOneImgHolder;
import com.priravan.market.ui.holder.CooperateNewsThreeImgHolder;
import com.priravan.market.ui.holder.CooperateVideoMultiLineHolder;
import com.priravan.market.ui.holder.CooperateVideoSingleLineHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;

import java.util.List;

public class PacketCooperateAdapter extends
        MarketSectionListAdapter<CooperateChannelInfo, CooperateChannelGroupInfo, Void> {

    /**
     * Card types returned by getNonHeaderItemViewType and matched in getItemHolder;
     * getNonHeaderItemViewTypeCount adds five to the base count for them.
     */
    public static final int TYPE_NEWS_PIC_ONE = 30;
    public static final int TYPE_NEW_PIC_THREE = 31;
    public static final int TYPE_VIDEO_LINE_ONE = 32;
    public static final int TYPE_VIDEO_LINE_THREE = 33;
    public static final int TYPE_NEW_PIC_LINE = 34;
    /**
     * Source id handed to every card holder; the value 1 makes getItemHolder read the id from each
     * group instead.
     */
    protected int mCooperateId;

    public PacketCooperateAdapter(MarketBaseActivity context, List<CooperateChannelGroupInfo> list, ListView listView, PageGroup pageGroup, int cooperateId) {
        // Delegates with a null banner list, so no banners are appended at construction.
        this(context, list, null, listView, pageGroup, cooperateId);
    }

    public PacketCooperateAdapter(MarketBaseActivity context, List<CooperateChannelGroupInfo> list, List<BannerInfo> bannerList, ListView listView, PageGroup pageGroup, int cooperateId) {
        super(context, list, listView, pageGroup);
        mCooperateId = cooperateId;
        if (bannerList != null) {
            appendBannerData(bannerList);
        }
    }

    @Override
    public List<CooperateChannelGroupInfo> getData() {
        return super.getData();
    }

    @Override
    protected int getMoreSectionData(List<CooperateChannelGroupInfo> addList, int startIndex, int limit) {
        return 0;
    }

    @Override
    protected int getMoreSectionDataAndBanner(List<CooperateChannelGroupInfo> addList, List<BannerInfo> addBannerList, int startIndex, int limit) {
        PacketAssistProtocol dataProtocol = new PacketAssistProtocol(getActivity());
        dataProtocol.setPath(PathAnalysis.getPath());
        // One request fills addBannerList and addList in place and returns whatever request()
        // yields; the other two output slots are left null.
        return dataProtocol.setInput(startIndex, limit, 0).setOutput(null, addBannerList, null, addList).request();
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    public SectionHeaderHolder<CooperateChannelGroupInfo> getPinnedHeaderHolder() {

        // The pinned header is built on an empty group, given zero height and set to GONE, so the
        // base class gets a holder but nothing pinned is drawn.
        CooperateChannelSectionHeaderHolder header = new CooperateChannelSectionHeaderHolder(getActivity(), new CooperateChannelGroupInfo(), this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        header.getRootView().setLayoutParams(params);
        header.getRootView().setVisibility(View.GONE);
        return header;
    }

    @Override
    protected void refreshBannerPosition(List<BannerInfo> addList) {
        if (addList == null) {
            return;
        }
        // A null section list counts as zero sections.
        int sectionCount = mSections == null ? 0 : mSections.size();
        // 超出分组范围或已在底部的banner统一放到最后一组
        for (BannerInfo banner : addList) {
            // With 3 sections, a banner at position 5 moves to position 2 and is flagged for the
            // bottom; with no sections its position becomes -1.
            if (banner.getPosition() >= sectionCount || banner.isShowInBottom()) {
                banner.setPosition(sectionCount - 1);
                banner.setShowInBottom(true);
            }
        }
    }

    @Override
    protected long getBannerClickNode(int bannerId, int position) {
        // Banner slots 0 through 4 each map to their own click node; any other slot returns 0.
        switch (position) {
            case 0:
                return 55705605L;
            case 1:
                return 55705606L;
            case 2:
                return 55705607L;
            case 3:
                return 55705608L;
            case 4:
                return 55705609L;
        }
        return 0;
    }

    @Override
    protected boolean hasBannerInfo() {
        return true;
    }

    @Override
    protected int getBannerSelfClickNode() {
        return 55705605;
    }

    @Override
    protected int getBannerFourIconClickNode(int position) {
        return 55705610;
    }

    @Override
    protected int getNonHeaderItemViewTypeCount() {
        int count = super.getNonHeaderItemViewTypeCount();
        // Five extra types, one for each card type declared above.
        return count + 5;
    }

    @Override
    protected int getNonHeaderItemViewType(int section, int groupPosition, int childPosition) {
        int viewType = super.getNonHeaderItemViewType(section, groupPosition, childPosition);
        // Only base type 3 is refined, and other types pass through unchanged. Channel type 1
        // picks a news card by news type (1 one image, 3 three images, 2 line), and channel type 2
        // picks a video card by its column flag (1 single, 2 multi). For example, a channel of
        // type 1 with news type 3 yields 31, while an unmatched subtype or a missing news or video
        // object leaves the type at 3.
        if (viewType == 3) {
            Object item = getItem(section, groupPosition, childPosition);
            if (item instanceof CooperateChannelInfo) {
                CooperateChannelInfo channelInfo = (CooperateChannelInfo) item;
                if (channelInfo.getType() == 1) {
                    CooperateNewsInfo newsInfo = channelInfo.getNewsInfo();
                    if (newsInfo != null) {
                        if (newsInfo.getType() == 1) {
                            viewType = TYPE_NEWS_PIC_ONE;
                        } else if (newsInfo.getType() == 3) {
                            viewType = TYPE_NEW_PIC_THREE;
                        } else if (newsInfo.getType() == 2) {
                            viewType = TYPE_NEW_PIC_LINE;
                        }
                    }
                } else if (channelInfo.getType() == 2) {
                    CooperateVideoLineInfo videoLineInfo = channelInfo.getVideoInfo();
                    if (videoLineInfo != null) {
                        if (videoLineInfo.getIsSingleColum() == 1) {
                            viewType = TYPE_VIDEO_LINE_ONE;
                        } else if (videoLineInfo.getIsSingleColum() == 2) {
                            viewType = TYPE_VIDEO_LINE_THREE;
                        }
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    protected ImageItem getItemHolder(int section, int groupPosition,
                                      int childPosition, ImageItem item) {
        Object itemObj = getItem(section, groupPosition, childPosition);
        if (!(itemObj instanceof CooperateChannelInfo)) {
            return null;
        }
        CooperateChannelInfo channelInfo = (CooperateChannelInfo) itemObj;
        ImageItem holder = null;
        int viewType = getNonHeaderItemViewType(section, groupPosition, childPosition);
        // mCooperateId为1时使用分组自身的来源
        int cooperateId = mCooperateId == 1 ? ((CooperateChannelGroupInfo) getData().get(groupPosition)).getCooperateFrom() : mCooperateId;
        // Each case reuses the recycled holder only if it is the matching class, otherwise it
        // builds a new one. It then records the section and calls setupHolder. A type with no
        // case, such as an unrefined 3, gives a null holder.
        switch (viewType) {
            case TYPE_NEWS_PIC_ONE:
                CooperateNewsOneImgHolder newsOneImgHolder = null;
                if (item instanceof CooperateNewsOneImgHolder) {
                    newsOneImgHolder = (CooperateNewsOneImgHolder) item;
                    newsOneImgHolder.setData(channelInfo.getNewsInfo(), cooperateId);
                } else {
                    newsOneImgHolder = new CooperateNewsOneImgHolder(
                            getActivity(), channelInfo.getNewsInfo(), this, cooperateId, 1);
                }
                newsOneImgHolder.setPosition(section);
                newsOneImgHolder.setupHolder();
                holder = newsOneImgHolder;
                break;
            case TYPE_NEW_PIC_LINE:
                CooperateNewsLineImgHolder newsLineImgHolder = null;
                if (item instanceof CooperateNewsLineImgHolder) {
                    newsLineImgHolder = (CooperateNewsLineImgHolder) item;
                    newsLineImgHolder.setData(channelInfo.getNewsInfo(), cooperateId);
                } else {
                    newsLineImgHolder = new CooperateNewsLineImgHolder(
                            getActivity(), channelInfo.getNewsInfo(), this, cooperateId, 1);
                }
                newsLineImgHolder.setPosition(section);
                newsLineImgHolder.setupHolder();
                holder = newsLineImgHolder;
                break;
            case TYPE_NEW_PIC_THREE:
                CooperateNewsThreeImgHolder newsThreeImgHolder = null;
                if (item instanceof CooperateNewsThreeImgHolder) {
                    newsThreeImgHolder = (CooperateNewsThreeImgHolder) item;
                    newsThreeImgHolder.setData(channelInfo.getNewsInfo(), cooperateId);
                } else {
                    newsThreeImgHolder = new CooperateNewsThreeImgHolder(
                            getActivity(), channelInfo.getNewsInfo(), this, cooperateId, 1);
                }
                newsThreeImgHolder.setPosition(section);
                newsThreeImgHolder.setupHolder();
                holder = newsThreeImgHolder;
                break;
            case TYPE_VIDEO_LINE_ONE:
                CooperateVideoSingleLineHolder singleLineHolder = null;
                if (item instanceof CooperateVideoSingleLineHolder) {
                    singleLineHolder = (CooperateVideoSingleLineHolder) item;
                    singleLineHolder.setData(channelInfo.getVideoInfo(), cooperateId);
                } else {
                    singleLineHolder = new CooperateVideoSingleLineHolder(
                            getActivity(), channelInfo.getVideoInfo(), this, cooperateId, 1);
                }
                singleLineHolder.setPosition(section);
                singleLineHolder.setupHolder();
                holder = singleLineHolder;
                break;
            case TYPE_VIDEO_LINE_THREE:
                CooperateVideoMultiLineHolder multiLineHolder = null;
                if (item instanceof CooperateVideoMultiLineHolder) {
                    multiLineHolder = (CooperateVideoMultiLineHolder) item;
                    multiLineHolder.setData(channelInfo.getVideoInfo(), cooperateId);
                } else {
                    multiLineHolder = new CooperateVideoMultiLineHolder(
                            getActivity(), channelInfo.getVideoInfo(), this, cooperateId, 1);
                }
                multiLineHolder.setPosition(section);
                multiLineHolder.setupHolder();
                holder = multiLineHolder;
                break;
        }
        return holder;
    }

    @Override
    protected ImageItem getSectionHeader(int section, int groupPosition,
                                         ImageItem item) {
        CooperateChannelSectionHeaderHolder headerHolder = null;
        // A recycled header of the same class is rebound to the group; otherwise a new one is
        // created.
        if (item instanceof CooperateChannelSectionHeaderHolder) {
            headerHolder = (CooperateChannelSectionHeaderHolder) item;
            headerHolder.setData(getData().get(groupPosition));
        } else {
            headerHolder = new CooperateChannelSectionHeaderHolder(
                    getActivity(), getData().get(groupPosition), this, 1);
        }
        headerHolder.setPosition(section);
        headerHolder.setupHolder();
        return headerHolder;
    }

    @Override
    public Object getItemInner(int section, int groupPosition, int childPosition) {
        if (getData() != null) {
            // The child comes from the group at groupPosition; a null data list yields null
            // instead.
            return getData().get(groupPosition).getChildItem(childPosition);
        }
        return null;
    }

    @Override
    protected int getSectionItemCount(int section) {
        // The section index is used directly as a group index, so sections and groups must line up
        // one to one.
        return getData().get(section).size();
    }

}
