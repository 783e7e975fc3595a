/*
 * Serves a list of apps and banners, optionally with an extra header row at position 0 when the
 * FeatureHeaderHolder reports needShow(). In that case every other position is shifted down by one
 * before it reaches the superclass. Item objects and content view types are memoized per position
 * in two sparse arrays. Both arrays are emptied whenever app data or banner data is replaced,
 * because positions then move. Download-recommendation data for type 34 banners is kept in a map
 * by banner id and re-applied to incoming banner lists before the superclass receives them.
 */
package com.priravan.market.ui.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.FeatureHeaderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FeaturedListAdapter extends AppInfoListAdapter {

    /**
     * Content view type returned for the header row; getItemViewTypeCount reserves one extra type
     * for it.
     */
    public static final int VIEW_TYPE_ADS = 0x2B;
    
    private FeatureHeaderHolder mFeatureHeaderHolder;
    
    private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(3);
    
    /**
     * Maps a banner id to the last DownloadRecommInfo received for it, so a banner list loaded
     * again can have its type 34 state restored.
     */
    private Map<String, DownloadRecommInfo> mBannerDownRecommInfoCache = new HashMap<String, DownloadRecommInfo>();

    /**
     * With this constructor the header holder stays null, so the adapter never adds a header row
     * and positions pass straight through.
     */
    public FeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> data,
            List<BannerInfo> bannerData,
            ListView listView, PageGroup pageGroup) {
        super(activity, data, bannerData, listView, pageGroup,null);

        mShowViewTypes.clear();
        mShowItems.clear();
    }

    public FeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> data,
            List<BannerInfo> bannerData,
            ListView listView, 
            FeatureHeaderHolder featureHeaderHolder) {
        super(activity, data, bannerData, listView);
        
        mFeatureHeaderHolder = featureHeaderHolder;

        mShowViewTypes.clear();
        mShowItems.clear();
    }
    
    public FeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> data,
            List<BannerInfo> bannerData,
            ListView listView, 
            FeatureHeaderHolder featureHeaderHolder,PageGroup pageGroup) {
        super(activity, data, bannerData, listView,pageGroup,null);
        
        mFeatureHeaderHolder = featureHeaderHolder;

        mShowViewTypes.clear();
        mShowItems.clear();
    }
    
    public FeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> data,
            List<BannerInfo> bannerData,
            ListView listView, 
            FeatureHeaderHolder featureHeaderHolder,
            PageGroup pageGroup, int listMode ) {
        super(activity, data, bannerData, listView, pageGroup, listMode);
        
        mFeatureHeaderHolder = featureHeaderHolder;

        mShowViewTypes.clear();
        mShowItems.clear();
    }

    @Override
    protected CharSequence getCenterInfoText(int row, AppInfo itemData) {
        return AppManager.getDownloadSizeText(getActivity(),
                itemData.getAppSize(), itemData.getAid(),
                itemData.getPackageName(), itemData.getAppVersionCode());
    }

    
    @Override
    protected void clickRefresh() {
        super.clickRefresh();
    }

    /**
     * Types 0 to 4 each map to their own node constant; any other type falls back to the
     * superclass value.
     */
    @Override
    public int getBannerClickNode( int position,int type) {
        switch (type) {
        case 0:
            return 0x11000B;
        case 1:
            return 0x11000C;
        case 2:
            return 0x11000D;
        case 3:
            return 0x11000E;
        case 4:
            return 0x11000F;
        default:
            return super.getBannerClickNode(position, type);
        }
    }
    
    private View mHeaderView = null;
    
    /**
     * The field is written and the list refreshed on the UI thread; from any other thread the same
     * two steps are posted to it.
     */
    public void setHeaderView(final View adsView) {
        if(getActivity().getUIThreadId() == android.os.Process.myTid()) {
           mHeaderView = adsView;
           notifyDataSetChanged();
        } else {
            getActivity().post(new Runnable() {
                
                @Override
                public void run() {
                    mHeaderView = adsView;
                    notifyDataSetChanged();
                }
            });
        }
    }
    
    @Override
    protected void refreshBannerPosition(List<BannerInfo> bannerDataInfos,
                                         int postion,boolean needUpdate) {
        // postion and needUpdate are not read; only the banners' own positions and the current row
        // count matter.
        if( bannerDataInfos == null )
            return;
        // lastPosition grows by one for each banner placed inside the list, because every placed
        // banner lengthens it.
        int rowCount = mItems == null? 0: mItems.size();
        List<BannerInfo> duplicatedBanners = new ArrayList<BannerInfo>();
        int lastPosition = rowCount;
        for( BannerInfo bannerDataInfo: bannerDataInfos ) {
            if( bannerDataInfo == null )
              continue;
            if( bannerDataInfo.getPosition() > lastPosition ) { 
                duplicatedBanners.add( bannerDataInfo );
            } else {
                lastPosition++;
            }
        }
        
        // banners beyond the list end are appended after the placed ones
        int realIndexUpdate = rowCount+bannerDataInfos.size()-duplicatedBanners.size();
        // Example: 10 rows and banners at 3, 15 and 5. Banner 3 fits (last becomes 11), 15 is past
        // 11 and is set aside, and 5 fits (last becomes 12). The start is 10+3-1 = 12, so banner
        // 15 moves to 12. Null entries are skipped in the scan but still counted in the list size.
        for( BannerInfo info:duplicatedBanners ) {
            info.setPosition( realIndexUpdate++ );
        }
        
    }
    
    /**
     * Only acts when the item at this position is already cached and is the same banner by id. It
     * then copies the new type and recomputes the cached view type from info.
     */
    public void updateCacheData( int position,BannerInfo info ) {
        Object o = mShowItems.get(position);
        if( o instanceof SingleColumnsBanner ){
            SingleColumnsBanner b1 = (SingleColumnsBanner) o;
            if( b1.getId().equals( info.getId() )){
                b1.setType( info.getType() );
                mShowViewTypes.put(position, getViewTypeByDownloadRecommendData(info));
            }
        }
    }
    
    
    @Override
    public void OnDownRecommendRefresh(int postion,long id,DownloadRecommInfo downRecom) {
        // getItem fills the item cache if needed; only type 34 banners take the data, which is
        // also stored by id for later banner reloads.
        Object data = getItem(postion);
        if( data instanceof SingleColumnsBanner ) {
            SingleColumnsBanner sdata = (SingleColumnsBanner) data;
            if( sdata.getType() == 34 ) {
                sdata.getAppInfo().setDownRecInfo( downRecom );
                mBannerDownRecommInfoCache.put( sdata.getId() , downRecom);
            }
        }
    }

    
    private SparseIntArray mShowViewTypes = new SparseIntArray();
    private SparseArray<Object> mShowItems = new SparseArray<Object>();
    
    @Override
    public Object getItem(int position) {
        // SparseArray.get returns null both for a missing key and for a stored null, so a null
        // item is recomputed on every call.
        Object ret = mShowItems.get( position );
        if( ret == null ) {
           ret = getItemInner(position);
           mShowItems.append(position, ret);      
        }
        
        return ret;
    }
    
    /**
     * With the header shown, position 0 yields the ads list and position 5 yields superclass item
     * 4.
     */
    private Object getItemInner(int position) {
        if( mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow() ) {
            return super.getItem( position );
        } else {
            if (position == 0) {
                return mDataAds;
            }
            return super.getItem(position-1);
        } 
    }
    
    @Override
    public long getItemId( int position ) {
        // With the header shown, position 0 has id 0. The position equal to the item count (minus
        // one when mHeaderView is set) uses the position itself as id. All other positions go to
        // the superclass unshifted.
        if( mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow() ) {
            return super.getItemId( position );
        } else {
            if (position == 0) 
                return 0;
            else if( position == (getItemCount()-(mHeaderView == null?0:1) ) ) {
                return position;
            }
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        if( mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow() ) {
            return super.getItemCount();
        } else {
            // The header adds exactly one row to the superclass count.
            int count = super.getItemCount();
            return count + 1;
        }
    }

    @Override
    protected int getItemViewTypeCount() {
        // The extra type is always counted, even when the header is hidden, so VIEW_TYPE_ADS
        // always has a slot.
        int n = super.getItemViewTypeCount();
        n +=1;
        return n; 
    }

    @Override
    protected int getContentItemViewType(int position) {
        // -1 marks a position with no cached type yet; a computed type of -1 would therefore be
        // computed again on each call.
        int type = mShowViewTypes.get(position, -1);
        if( type == -1 ) {
            type = getContentItemViewTypeInner( position );
            mShowViewTypes.append(position, type);
        }
        
        return type;
    }
    
    private int getContentItemViewTypeInner( int position ) { 
        if (mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow()) {
            return super.getContentItemViewType( position );
        } else {
            if( position == 0 ) {
                return VIEW_TYPE_ADS;
            }
            // Rows after the header ask the superclass for the row one above, e.g. position 3
            // gives superclass type 2.
            int result = super.getContentItemViewType(position-1);
            return result; 
        }
    }

    @Override
    protected CharSequence getCenterRightInfoText(int row, AppInfo itemData) {
        return  itemData.getDownloadNumber()+
         getActivity().getThemeString(R.string.downloadnums);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if( mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow() ) {
            return super.getItemView(position, convertView, parent);
        } else {
            if( position == 0 ) {
                // The header row always returns mHeaderView, ignoring convertView. setHeaderView
                // must have supplied it before the list draws. It is sized to the list's measured
                // width and the holder's current height.
                int height = mFeatureHeaderHolder.getCurrentHeight();
                AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), 
                                                                height
                                                               );
                mHeaderView.setLayoutParams(lp);
                mHeaderView.setPadding(0, 0, 0, 0);
                return mHeaderView;
            } 
            return super.getItemView(position,convertView, parent);
        }
    }

    
    @Override
    protected int getItemLimit() {
        if( mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow() ) {
            return super.getItemLimit();
        }
        // One extra item is allowed for the header row.
        return super.getItemLimit() + 1;
    }

    @Override
    protected void setDataInner(List<? extends AppInfo> dataInfo) {
        // Caches are cleared before the new data lands so no old position is served. Banner
        // positions are then recomputed against the new row count.
        mShowViewTypes.clear();
        mShowItems.clear();
        super.setDataInner(dataInfo);
        refreshBannerPosition(getBannerInfos(), 0, false);

   
    }

    @Override
    protected void setBannerDataInner(List<BannerInfo> bannerDataInfos,
                                      int position,boolean needUpdate) {
        mShowViewTypes.clear();
        mShowItems.clear();
        // Cached recommendation data is applied to the banners before the superclass stores them,
        // so they arrive already switched to type 34.
        updateBannerDataAfterCacheRefresh(bannerDataInfos);
        super.setBannerDataInner(bannerDataInfos, position,needUpdate);

        
    }
    
    public void updateBannerDataAfterCacheRefresh( final List<BannerInfo> bannerDataInfos ) {
        // Nothing to restore when the cache or the incoming list is empty.
        if( mBannerDownRecommInfoCache == null || mBannerDownRecommInfoCache.size() == 0 || bannerDataInfos == null || bannerDataInfos.size() == 0) 
            return;
        for(BannerInfo info:bannerDataInfos) {
            // Types 26 and 29 are cast to SingleColumnsBanner. Banners of style 2 are left
            // unchanged even when a cached entry exists.
            if( info.getType() == 26 || info.getType() == 29 ) {
                SingleColumnsBanner sinfo = (SingleColumnsBanner) info;
                if( sinfo.getStyle() != 2 && mBannerDownRecommInfoCache.get(sinfo.getId()) != null ) {
                     sinfo.setType(34);
                     sinfo.getAppInfo().setDownRecInfo( mBannerDownRecommInfoCache.get(sinfo.getId()) );
                }
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mFeatureHeaderHolder == null || !mFeatureHeaderHolder.needShow()) {
            super.onItemClick(parent, view, position, id);
        } else {
            // A tap on the header row does nothing. Other positions reach the superclass
            // unshifted.
            if( position == 0 )
              return;
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected int getOnItemClickNode() {
        return 0x110001;
    }

    @Override
    protected int getOperatorClickNode(int id) {
        // Ids 0, 5 and 8 have their own node constants; any other id yields 0.
        int nodePoint = 0;
        switch (id) {
        case 0:
            nodePoint = 0x110002;
            break;
        case 5:
            nodePoint = 0x110003;
            break;
        case 8:
            nodePoint = 0x110004;
            break;
        default:
            break;
        }
        return nodePoint;
    }

}
