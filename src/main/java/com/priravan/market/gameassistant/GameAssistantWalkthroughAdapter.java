/*
 * Adapts the walkthrough entries for one game into holder rows and opens a tapped entry's detail
 * page. Each row shows the title and a line built as "浏览：" + browse count + "｜" + time. Paging is
 * off: hasMore is false, and getMoreData adds nothing and returns 0. A click appends a node to the
 * analysis path, shows the page group's detail web view and loads the entry's getUrl2 address with
 * that path.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerInfo;

import java.util.List;

public class GameAssistantWalkthroughAdapter extends GameAssistantBaseListAdapter<AreaItemInfo>{
    
    private GameAssistantPageGroup mPageGroup;
    private String mGamePkg;

    public GameAssistantWalkthroughAdapter(GameAssistantPageGroup pageGroup,Context context, List<? extends AreaItemInfo> data,
            ListView listView, RecentGameService service,String gamePkg) {
        super(context, data, listView, service);
        mPageGroup = pageGroup;
        mGamePkg = gamePkg;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    protected ImageItem getHolder(int position,ImageItem convertView){
        GameAssistantWalkthroughHolder holder = null;
        AreaItemInfo areaItem = (AreaItemInfo) getItem(position);
        if(convertView != null && convertView instanceof GameAssistantWalkthroughHolder){
            holder = (GameAssistantWalkthroughHolder) convertView;
        }else{
            holder = new GameAssistantWalkthroughHolder(mContext);
        }
        holder.setTitle(areaItem.getAName());
        holder.setPosition(position);
        holder.setData(areaItem);
        holder.setTime("浏览："+areaItem.getBrowseCount()+"｜"+areaItem.getATime());
        return holder;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= getData().size()) {
            return;
        }
        PathAnalysis.append(51445761L);
        mPageGroup.setSecondContainerVisible(true);
        mPageGroup.loadSecondData(((AreaItemInfo) getData().get(position)).getUrl2(),PathAnalysis.getPath());
    }

    @Override
    protected int getMoreData(List<AreaItemInfo> out, List<BannerInfo> banner,
            int lowerId, int higherId) {
        return 0;
    }
    

}
