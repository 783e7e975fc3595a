/*
 * Shows one game's gifts, paging them through GiftMoreListProtocol by game package, start offset
 * and page size. Each row uses a GameAssistantGiftInfoHolder, reused when the recycled holder has
 * that type. setupHolder fills it and picks the option text, its enabled state, progress and
 * reserve details from GiftManager state and the gift's obtain code. Row clicks and the holder's
 * operation button both open GiftDetailActivity as a new task with request type 7 and then hide
 * the service's floating window; the button path also asks the detail screen to pop up login.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftMoreListProtocol;
import com.priravan.market.ui.GiftDetailActivity;

import java.util.List;

public class GameAssistantGiftAdapter extends GameAssistantBaseListAdapter<GiftInfo> implements GameAssistantGiftInfoHolder.OnOperationClickListener {

    private String mPath;
    private String mGamePkg;
    protected GiftManager mGiftManager;

    public GameAssistantGiftAdapter(Context context, List<? extends GiftInfo> data, ListView listView, RecentGameService service, String gamePkg) {
        super(context, data, listView, service);
        this.mGamePkg = gamePkg;
        this.mGiftManager = GiftManager.getInstance(context);

    }

    @Override
    protected int getMoreData(List<GiftInfo> data, List<BannerInfo> banners, int start, int size) {
        // The returned status code feeds the base class's isMoreLoaded check; gifts are written
        // into data, and banners are left empty.
        return new GiftMoreListProtocol(getContext()).setInput(mGamePkg, start, size).setOutput(data).request();
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        GiftInfo info = (GiftInfo) getItem(position);
        GameAssistantGiftInfoHolder giftInfoHolder = null;
        // A recycled holder of another type is discarded and a fresh one is built for this gift.
        if (holder instanceof GameAssistantGiftInfoHolder) {
            giftInfoHolder = (GameAssistantGiftInfoHolder) holder;
        } else {
            giftInfoHolder = new GameAssistantGiftInfoHolder(mContext, info);
        }

        giftInfoHolder.setData(info);
        giftInfoHolder.setPosition(position);
        // The adapter listens for the operation button, so onOperationClick receives the holder
        // and its gift.
        giftInfoHolder.setOnOperationClickListener(this);

        setupHolder(position, giftInfoHolder, info);
        return giftInfoHolder;
    }

    protected void setupHolder(int position, GameAssistantGiftInfoHolder holder, GiftInfo info) {

        if (holder == null || info == null) {
            return;
        }
        holder.setTitle(info.getGiftName());
        // The remaining/total text and the progress are set only when both values are present.
        if (!StringUtils.isEmpty(info.getSurplus()) && !StringUtils.isEmpty(info.getTotalGift())) {
            String useRangeStr = "\u5269\u4f59\uff1a" + info.getSurplus() + "/" + info.getTotalGift();
            String useRange = "/";
            // Highlights from index 3 up to the slash in the composed text.
            holder.setUseRange(StringUtils.getHighLightText(useRangeStr, 0xfffb3f3e, 3, useRangeStr.indexOf(useRange)), 0xff8a8a8a);
            try {
                // Progress is remaining divided by total times 100, truncated; 50 of 200 gives 25.
                // 1 of 200 gives 0, which is raised to 1 so a gift with stock left never shows an
                // empty bar. Values that fail to parse are logged and no progress is set.
                int process = (int) (Float.parseFloat(info.getSurplus()) / Float.parseFloat(info.getTotalGift()) * 100);
                if (Integer.parseInt(info.getSurplus()) > 0 && process == 0) {
                    process = 1;
                }
                holder.setProgress(process);
            } catch (NumberFormatException e) {
                LogUtils.e(e);
            }

        }
        holder.setProgressVisibile(true);
        holder.setEndTime(mContext.getString(R.string.gift_list_deadline, info.getEndTime()));
        // Branch order matters: the in-progress and sold-out states from GiftManager take priority
        // over the gift's own obtain code.
        if (mGiftManager != null && mGiftManager.isObtainingGift(info)) {
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(mContext.getString(R.string.game_gift_obtaining));
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && mGiftManager.isOverObtainingGift(info)) {
            // 已抢完
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(mContext.getString(R.string.game_gift_over_obtaining));
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && info.getIsObtain() == 1) {
            // 可领取
            if (StringUtils.isEmpty(info.getEndTime())) {
                holder.setEndTime(mContext.getString(R.string.gift_list_date, info.getStartTime()));
            }
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(info.getState());
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && info.getIsObtain() == 0) {
            // 不可领取 显示领取对应字样
            holder.setOptionTxtEnable(false);
            holder.setOptionTxt(info.getState());
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && info.getIsObtain() == 4) {
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(info.getState());
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && info.getIsObtain() == 5) {
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(info.getState());
            holder.setProgressVisibile(true);
        } else if (mGiftManager != null && info.getIsObtain() == 2) {
            // 可预约
            holder.setOptionTxtEnable(true);
            holder.setOptionTxt(mContext.getString(R.string.reserve_gift));
            holder.setProgressVisibile(false);
            holder.setUseRangeVisibile(true);
            holder.setUseRange(mGiftManager.formatReserveStr(info.getReserveCount(), mContext), 0xff8a8a8a);
            holder.setEndTime(mContext.getString(R.string.gift_list_release_time, info.getStartTime()));
        } else if (mGiftManager != null && info.getIsObtain() == 3) {
            // 已预约
            holder.setOptionTxt(info.getState());
            holder.setUseRange(mGiftManager.formatReserveStr(info.getReserveCount(), mContext), 0xff8a8a8a);
            holder.setEndTime(mContext.getString(R.string.gift_list_release_time, info.getStartTime()));
            holder.setOptionTxtEnable(true);
            holder.setProgressVisibile(false);
            holder.setUseRangeVisibile(true);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Checked against the data list; positions outside it, such as the footer, are ignored.
        if (position >= 0 && position < getData().size()) {
            PathAnalysis.append(51511297L);
            Intent intent = new Intent(mContext, GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.GIFT_INFO, (Parcelable) getData().get(position));
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 7);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            if (mService != null) {
                // The floating window is hidden after the activity starts.
                mService.hideFloatWindow(mService.getThirdPkgName());
            }
        }

    }

    @Override
    public void onOperationClick(GameAssistantGiftInfoHolder h) {
        PathAnalysis.append(51511298L);
        Intent intent = new Intent(mContext, GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.GIFT_INFO, h.getData());
        // Unlike a row click, this path asks the detail screen to pop up login.
        intent.putExtra(GiftDetailActivity.GIFT_IS_POP_LOGIN, true);
        intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        if (mService != null) {
            mService.hideFloatWindow(mService.getThirdPkgName());
        }

    }

}
