/*
 * Sends the detail-page feed list request and the backup-app request as one batch, then moves the
 * backup apps into four-column banners. requestData gives each child protocol its inputs and
 * outputs, sends both through the inherited setInput/setOutput/request chain and, on a 200 reply,
 * walks the banner positions that the feed parser recorded in topicIndex. It returns false only
 * when JSONProtocol.isServerError accepts the batch status; any other non-200 status still returns
 * true.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 详情页猜你喜欢 + 用户下载批量接口
 */
public class AppDetailFeedBatchProtocol extends BatchProtocol {


    public AppDetailFeedBatchProtocol(Context context) {
        super(context);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    /**
     * listData, backupData, toptopicCount and taname are filled in place. The feed list is
     * requested from offset 0 with 20 items, and the backup size comes from DataPref's
     * getMaybeLikeBackupSize.
     */
    public boolean requestData(List<FeaturedAppInfo> listData, List<AppInfo> backupData,
                               AtomicInteger toptopicCount, long timestamp,String from, String extraId,
                               List<String> tagId, String path, StringBuilder taname){
        // Receives the positions in listData of subtype-2 four-column banners; the feed parser
        // records them here because no backup list is set on it.
        List<Integer> topicIndex = new ArrayList<>();
        AppDetailFeedListProtocol feedListRequest = new AppDetailFeedListProtocol(mContext);
        feedListRequest.setPath(path);
        feedListRequest.setInput(0,20,timestamp,from,extraId,tagId).setOutput(listData,topicIndex,toptopicCount,taname);

        AppDetailFeedBackupProtocol feedBackupRequest = new AppDetailFeedBackupProtocol(mContext,false);
        feedBackupRequest.setPath(path);
        // The backup apps land in backupData, which the merge loop below reads.
        feedBackupRequest.setInput(from,0,DataPref.getInstance(mContext).getMaybeLikeBackupSize(),0).setOutput(backupData);

        int res = setInput(feedListRequest,feedBackupRequest).setOutput(feedListRequest,feedBackupRequest).request();
        if( res == 200 ){
            if(topicIndex.size() >= 0){
                // Last index first, so a removal does not shift the items still to come.
                for(int k = topicIndex.size() - 1; k >= 0; k--){
                    int i = topicIndex.get(k);
                    // Every backup app is appended to each subtype-2 banner, and a banner that
                    // still holds fewer than 4 apps is removed. For example, 1 own app plus 2
                    // backup apps gives 3 and the banner is dropped, while 1 plus 3 gives 4 and it
                    // stays.
                    FeaturedAppInfo fai = listData.get(i);
                    // 9: four-column banner
                    if(fai.getBannerInfo().getType() == 9){
                        FourColumnsBanner fcb = (FourColumnsBanner) fai.getBannerInfo();
                        if(fcb.getSubType() == 2){
                            fcb.getAppInfoList().addAll(backupData);
                            if(fcb.getAppInfoList().size() < 4){
                                listData.remove(fai);
                            }
                        }
                    }
                }
            }
        }else if(JSONProtocol.isServerError(res)){
            return false;
        }
        return true;
    }

}
