/*
 * Shows the local APK files as a sectioned list: each group header carries the group name, its
 * item count and the summed file size, and each row carries name, size, version, path and a
 * selected or unselected state. Paging is switched off, so all rows come from the groups already
 * in the data. Tapping a row expands a bottom menu. The adapter remembers the package, version and
 * path of the row whose menu was last shown, and forgets them only when that same row hides its
 * menu. Menu item 0 asks for confirmation and then deletes the file on a background task, and item
 * 1 installs it. Tapping the operation button toggles selection and tells LocalPackageActivity to
 * refresh its selection.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LocalPackageManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.LocalPackageHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAppAdapter extends MarketSectionListAdapter<LocalApkInfo, BaseGroupInfo<LocalApkInfo>,
        Void> implements IconItemHolder.OnBodyBottomStateListener, LocalPackageHolder.OnExpandItemClickListener {

    private MarketBaseActivity activity;
    /**
     * These three fields identify the row whose expanded menu was last shown; onShow sets all of
     * them and onHide clears them together.
     */
    private String mShowOptionMenuPkg;
    private String mShowOptionMenuVersion;
    private String mShowOptionMenuPath;
    public static final int FLAG_EXTERNAL_STORAGE = 0x00040000;
    /**
     * Set by stopObserveAppState, so the next startObserveAppState redraws the list once and then
     * resets the flag.
     */
    private boolean mObserveStopped = false;

    public LocalAppAdapter(MarketBaseActivity activity, List<BaseGroupInfo<LocalApkInfo>> data, ListView listView) {
        super(activity, data, listView);
        this.activity = activity;
        // Turns off the base adapter's load-more behaviour, in line with hasMore returning false
        // and isMoreLoaded returning true below.
        setMoreEnabled(false);
    }

    @Override
    public void startObserveAppState() {
        // Only a start that follows a stop triggers a refresh, so repeated starts do not redraw
        // the list again.
        if (mObserveStopped) {
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
    }

    @Override
    public void stopObserveAppState() {
        mObserveStopped = true;
    }

    @Override
    protected int getMoreSectionData(List<BaseGroupInfo<LocalApkInfo>> thridGroup, int secondFirstSecionSize,
                                     int thridSecionSize) {
        // Never supplies extra section data; zero more items are added.
        return 0;
    }

    @Override
    protected boolean isMoreLoaded(int childPersition) {
        return true;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    //获取分组抬头部数据持有者
    @Override
    public SectionHeaderHolder<BaseGroupInfo<LocalApkInfo>> getPinnedHeaderHolder() {
        ThemeSectionHeaderHolder<BaseGroupInfo<LocalApkInfo>> pinnedHeaderHolder = new ThemeSectionHeaderHolder<BaseGroupInfo<LocalApkInfo>>(getActivity
                (), new BaseGroupInfo<LocalApkInfo>());
        // The count is hidden on the holder because the section name built in getSectionName
        // already contains the item count.
        pinnedHeaderHolder.setSectionItemCountVisible(false);
        return pinnedHeaderHolder;
    }

    //获取分组item 数量
    @Override
    public int getSectionItemCount(int position) {
        // Guards the index, so with 3 groups a position of 3 or -1 gives 0.
        if (getData() != null && position > -1 && getData().size() > position) {
            return getData().get(position).size();
        }
        return 0;
    }

    //获取item 数据
    @Override
    public Object getItemInner(int section, int group, int child) {
        if (getData() != null) {
            return getData().get(group).getChildItem(child);
        }
        return null;
    }

    //获取分组头部数据持有者
    @Override
    protected ImageItem getSectionHeader(int sectionPosition, int firstIndex, ImageItem dequeueHolder) {
        ThemeSectionHeaderHolder<BaseGroupInfo<LocalApkInfo>> holder;
        // A recycled header holder is reused as it is; only a new holder is built around the group
        // data, and the name text below is set in both cases.
        if (dequeueHolder instanceof ThemeSectionHeaderHolder) {
            holder = (ThemeSectionHeaderHolder) dequeueHolder;
        } else {
            holder = new ThemeSectionHeaderHolder<BaseGroupInfo<LocalApkInfo>>(activity, (BaseGroupInfo<LocalApkInfo>)
                    getData().get(firstIndex));
        }
        CharSequence name = getData().get(firstIndex).getGroupName();
        // The theme string receives the number of items and the formatted total from
        // getSectionSize, and the result is appended to the group name.
        holder.setSectionName(name + getActivity().getThemeString(R.string.section_count_text, getItemCount
                (firstIndex), StringFormatUtils.formatFileSize(getSectionSize(firstIndex))));

        return holder;
    }

    private long getSectionSize(int sectionId) {
        long sectionSize = 0;
        List<BaseGroupInfo<LocalApkInfo>> data = getData();
        if (data != null && sectionId > -1 && getData().size() > sectionId) {
            // Iterates over a copied list of the group's items and adds each getAppSize value to
            // the total.
            List<LocalApkInfo> items = new ArrayList<LocalApkInfo>(getData().get(sectionId).getItems());
            for (LocalApkInfo localApkInfo : items) {
                sectionSize += localApkInfo.getAppSize();
            }
        }

        return sectionSize;
    }

    //返回item 数据持有者
    @Override
    protected ImageItem getHolder(int section, int group, int position, ImageItem dequeueHolder) {
        System.currentTimeMillis();
        Object item = getItem(section, group, position);
        // Positions that do not resolve to a LocalApkInfo get no holder.
        if (!(item instanceof LocalApkInfo)) {
            return null;
        }

        LocalApkInfo localApkInfo = (LocalApkInfo) item;
        LocalPackageHolder holder;
        // A recycled holder only receives the new data; a new holder is built with this adapter
        // and gets the operation listener.
        if (dequeueHolder instanceof LocalPackageHolder) {
            holder = (LocalPackageHolder) dequeueHolder;
            holder.setData(localApkInfo);
        } else {
            holder = new LocalPackageHolder(getActivity(), this, localApkInfo);
            holder.setOnOperationClickListener(this);
        }

        // The holder stores the section index, not the row index.
        holder.setPosition(section);
        setupItemHolder(section, holder, localApkInfo);
        return holder;
    }

    private void setupItemHolder(int section, LocalPackageHolder holder, LocalApkInfo localApkInfo) {
        // Holders are recycled, so the expanded or collapsed state is reapplied from the item each
        // time a row is bound.
        if (localApkInfo.getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            holder.hideBodyBottomView(false);
        } else {
            holder.showBodyBottomView(false);
        }
        String name = localApkInfo.getAppName();
        // 去除应用名称的空格
        if (name != null) {
            name = name.trim();
        }
        holder.setTxtTitle(name);

        // 12: 选中, 11: 未选中
        int state = localApkInfo.isSelected() ? 12 : 11;
        holder.setState(state);

        // When the version name is null or empty, the version label ends with the unknown text.
        String version = getActivity().getThemeString(R.string.version)
                + (TextUtils.isEmpty(localApkInfo.getAppVersionName()) ? getActivity().getString(R.string.unknown) :
                localApkInfo.getAppVersionName());
        long appSize = localApkInfo.getAppSize();
        // A size of -1 shows the calculating text in place of a formatted size.
        String size = appSize == -1 ? getActivity().getThemeString(R.string.calculating_size) : StringFormatUtils
                .formatFileSize(appSize);
        holder.setTxtLeftInfo(size);
        holder.setTxtCenterInfo(version);

        boolean isInstalled = AppManager.getInstance(activity).isInstalled(localApkInfo.getPackageName(),
                localApkInfo.getAppVersionCode(), true);
        boolean isDamage = localApkInfo.getIsDamage();
        // The right-hand text applies only inside LocalPackageActivity. On tab 3 it is hidden, and
        // on other tabs it shows the APK path highlighted from 0 to its full length.
        if (activity instanceof LocalPackageActivity) {
            if (((LocalPackageActivity) activity).getCurrentTab() == 3) {
                holder.setTxtRightVisiable(View.INVISIBLE);
            } else {
                holder.setTxtRightVisiable(View.VISIBLE);
                String rightInfo = localApkInfo.getApkPath();
                holder.setTxtRightInfo(StringUtils.getHighLightText(rightInfo, getActivity().getThemeColor(R.color
                        .item_delta_text), 0, rightInfo.length()));
            }
        }

        // Clears the identify image and binds the listeners again, because a recycled holder may
        // still carry state from another row.
        holder.clearIdentifieImage();
        holder.setOnExpandMenuStateListener(this);
        holder.setOnExpandItemClickListener(this);
        holder.setOnOperationClickListener(this);
        // Option item 1 is hidden when the package is already installed with this version code or
        // the file is damaged.
        boolean hideOp3 = isDamage || isInstalled;
        holder.setOptionItemVisibility(1, !hideOp3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
        if (view != null) {
            Object tag = view.getTag();
            // Only views tagged with a LocalPackageHolder react; the tap toggles that row's bottom
            // menu.
            if (!(tag instanceof LocalPackageHolder)) {
                return;
            }
            LocalPackageHolder holder = (LocalPackageHolder) tag;
            holder.triggerBodyBottom(true);
        }
    }

    @Override
    protected CharSequence getSectionName(int firstIndex) {
        CharSequence name = getData().get(firstIndex).getGroupName();
        // Builds the same name, count and size text that getSectionHeader puts on the header.
        return name + getActivity().getThemeString(R.string.section_count_text, getItemCount(firstIndex),
                StringFormatUtils.formatFileSize(getSectionSize(firstIndex)));
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof LocalPackageHolder)) {
            return;
        }
        LocalPackageHolder localPackageHolder = (LocalPackageHolder) holder;
        // Flips the item's flag, redraws the state with the matching code, and then lets the
        // activity recount the selection.
        boolean isSelected = !localPackageHolder.getData().isSelected();
        localPackageHolder.getData().setSelected(isSelected);
        localPackageHolder.refreshState(isSelected ? 12 : 11);
        if (activity instanceof LocalPackageActivity) {
            ((LocalPackageActivity) activity).refreshSelection();
        }
    }

    @Override
    public void onShow(IconItemHolder<?> holder) {
        if (!(holder instanceof LocalPackageHolder)) {
            return;
        }

        // Called before the fields are updated, so it receives the package of the previously shown
        // row, or null the first time.
        holder.autoScrollList(mShowOptionMenuPkg);
        LocalPackageHolder localPackageHolder = (LocalPackageHolder) holder;
        mShowOptionMenuPkg = localPackageHolder.getData().getPackageName();
        mShowOptionMenuVersion = localPackageHolder.getData().getAppVersionName();
        mShowOptionMenuPath = localPackageHolder.getData().getApkPath();
    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
        if (!(holder instanceof LocalPackageHolder)) {
            return;
        }

        // The record is cleared only when package, version and path all match. A hide event from a
        // different row leaves the current record in place.
        if (mShowOptionMenuPkg == null) {
            return;
        }

        LocalPackageHolder localPackageHolder = (LocalPackageHolder) holder;

        if (!localPackageHolder.getData().getPackageName().equals(mShowOptionMenuPkg)) {
            return;
        }

        if (mShowOptionMenuVersion == null) {
            return;
        }

        if (!localPackageHolder.getData().getAppVersionName().equals(mShowOptionMenuVersion)) {
            return;
        }

        if (mShowOptionMenuPath == null) {
            return;
        }

        if (!localPackageHolder.getData().getApkPath().equals(mShowOptionMenuPath)) {
            return;
        }

        mShowOptionMenuPkg = null;
        mShowOptionMenuVersion = null;
        mShowOptionMenuPath = null;
    }

    @Override
    public void onExpandItemClick(int index, LocalPackageHolder dataHolder) {
        Object data = dataHolder.getData();
        // Index 0 opens the delete confirmation and index 1 installs the file and records
        // LOCAL_APK with 1; any other index does nothing.
        switch (index) {
            case 0:

                if (data instanceof LocalApkInfo) {
                    LocalApkInfo localApkInfo = (LocalApkInfo) data;
                    // The DeleteClickListener built around this item is passed as the dialog's
                    // listener, after the confirm label.
                    activity.showCommonConfirmDialog(6, null, activity.getThemeString(R
                                    .string.local_uninstall, localApkInfo.getAppName()), activity.getThemeString(R
                                    .string.ok),
                            new DeleteClickListener(localApkInfo, activity), null, null);
                }
                break;
            case 1:

                if (data instanceof LocalApkInfo) {
                    LocalApkInfo localApkInfo = (LocalApkInfo) data;
                    LocalPackageManager localPackageManager = LocalPackageManager.getInstance(activity);
                    localPackageManager.installAPK(localApkInfo);
                    BehaviorAnalyze.getInstance(getActivity()).set("LOCAL_APK", 1);
                }
                break;
        }
    }

    /**
     * Runs when the delete confirmation is accepted, removing the file at the stored item's APK
     * path.
     */
    class DeleteClickListener implements DialogInterface.OnClickListener {

        private MarketBaseActivity activity;
        public LocalApkInfo info;

        public DeleteClickListener(LocalApkInfo info, MarketBaseActivity Activity) {
            this.info = info;
            this.activity = Activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A non-cancelable waiting dialog stays up until the background delete finishes.
            final MarketProgressDialog progressDialog = new MarketProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setText(R.string.waiting);
            progressDialog.show();
            // 在后台删除APK文件
            LocalControlTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    LocalPackageManager localPackageManager = LocalPackageManager.getInstance(activity);
                    // The delete is done by path. On failure a toast is shown, and on success
                    // LOCAL_APK is recorded with 2.
                    boolean result = localPackageManager.deleteLocalApk(info.getApkPath());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (!result) {
                        // This code runs inside the background task, so the message goes through
                        // showToastSafe.
                        activity.showToastSafe(activity.getThemeString(R.string.local_deleteapk_fail, 1), Toast
                                .LENGTH_SHORT);
                    } else {
                        BehaviorAnalyze.getInstance(activity).set("LOCAL_APK", 2);
                    }
                }
            });
        }
    }

}
