/*
 * Shows local APK files grouped into sections. Each header reads the section key plus a themed
 * summary of item count and summed file size, and each child row is a LocalApkItem bound from a
 * LocalApkInfo. Row taps toggle expansion, holder taps toggle the selected flag, and the adapter
 * remembers the package, version name and APK id of the card last expanded. Row actions either
 * open a confirmation dialog whose listener deletes the file on a background executor, or share
 * the file. Load-more is switched off in the constructor, and the paging hooks at the end return
 * fixed values.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalApkListAdapter extends SectionedListAdapter2<LocalApkInfo, GenericList<LocalApkInfo>, Void>
        implements BaseAppCardView.ExpandListener, LocalApkItem.ItemActionListener {

    private MarketBaseActivity activity;
    private String selectedPackage;
    private String selectedName;
    private String selectedId;
    private boolean observerRegistered = false;

    public LocalApkListAdapter(MarketBaseActivity activity2, List<GenericList<LocalApkInfo>> sections,
                               ListView listView) {
        super(activity2, sections, listView);
        this.activity = activity2;
        this.setLoadMoreEnabled(false);
    }

    @Override
    public void registerListeners() {
        // unregisterListeners sets observerRegistered, so the activity is told to refresh this
        // adapter only on the first register after an unregister. The flag is then cleared.
        if (observerRegistered) {
            getActivity3().notifyAdapterChanged(this);
            observerRegistered = false;
        }
    }

    @Override
    public void unregisterListeners() {
        observerRegistered = true;
    }


    @Override
    public CardHolder<GenericList<LocalApkInfo>> createHeaderHolder() {
        ItemLayoutHolder<GenericList<LocalApkInfo>> holder = new ItemLayoutHolder<GenericList<LocalApkInfo>>(getActivity3(),
                new GenericList<LocalApkInfo>());
        holder.setCollapsible(false);
        return holder; 
    }

    @Override
    public int getSectionSize(int section) {
        // Null sections, or an index outside 0 to size-1, give 0 instead of throwing.
        if (getSections2() != null && section > -1 && getSections2().size() > section) {
            return getSections2().get(section).getItemCount();
        }

        return 0;
    }


    @Override
    public Object getChild(int packedPosition, int groupPosition, int childPosition) {
        if (getSections2() != null) {
            return getSections2().get(groupPosition).getItemAt(childPosition);
        }

        return null;
    }


    @Override
    protected ItemView getSectionView(int position, int section, ItemView view) {
        ItemLayoutHolder<GenericList<LocalApkInfo>> itemTitle;
        // A recycled header is reused as it is, and only a new one is built bound to this
        // section's data. In both cases the title is rewritten.
        if (view instanceof ItemLayoutHolder) {
            itemTitle = (ItemLayoutHolder<GenericList<LocalApkInfo>>) view;
        } else {
            itemTitle = new ItemLayoutHolder<GenericList<LocalApkInfo>>(this.activity,
                    getSections2().get(section));
        }
        // getGroupTitle builds this exact text the same way, so a change to one belongs in the
        // other too.
        itemTitle.setTitle(getSections2().get(section).getKey() + getActivity3().getThemeString(
                R.string.package_title_desc, getSectionItemCount(section),
                FormatUtils.formatSize(isFirstInSection(section))));

        return itemTitle;
    }

    // total file size of all apks in the section
    private long isFirstInSection(int section) {
        List<GenericList<LocalApkInfo>> sections = getSections2();
        long sum = 0;
        if (sections != null && section > -1 && getSections2().size() > section) {
            // Sums over a copy of the section list, so the loop does not run on the live list.
            // Null sections or an invalid index give 0.
            List<LocalApkInfo> list = new ArrayList<LocalApkInfo>(this.getSections2().get(section).getList());
            for (LocalApkInfo i : list) {
                sum += i.getFileSize();
            }
        }
        return sum;
    }

    @Override
    protected ItemView getChildView(int position, int section, int index, ItemView view) {
        long start = System.currentTimeMillis();

        Object d = getChildData(position, section, index);
        // Rows whose data is not a LocalApkInfo produce no view.
        if (!(d instanceof LocalApkInfo)) return null;

        LocalApkInfo i = (LocalApkInfo) d;
        LocalApkItem item;
        // A recycled LocalApkItem just takes the new data, while a new one gets the data and this
        // adapter as click listener when created. Both then go through bindItem, which resets all
        // per-item state.
        if (view instanceof LocalApkItem) {
            item = (LocalApkItem) view;
            item.setData(i);
        } else {
            item = new LocalApkItem(getActivity3(), this, i);
            item.setClickListener(this);
        }

        item.updatePosition(position);
        bindItem(position, item, i);
        return item;
    }


    private void bindItem(int position, LocalApkItem item, LocalApkInfo i) {
        // The expand state is restored from the data on every bind, so a recycled row never keeps
        // the previous item's expansion.
        if (i.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            item.collapseWithoutNotify(false);
        } else {
            item.expandWithoutNotify(false);
        }

        String name = i.getAppName();
        item.setTitle8(name != null ? name.trim() : name);
        // The row state is picked from the data's selected flag, using the same two values
        // onHolderClick switches between.
        item.setState(i.isSelected() ? 12 : 11);

        String version = getActivity3().getResString(R.string.package_version) + (TextUtils.isEmpty(i.getVersionName()) ? getActivity3().getString(R.string.unknown) : i.getVersionName());
        long fileSize = i.getFileSize();
        // A file size of -1 means unknown and shows a fixed string instead of a formatted size.
        String size = fileSize == -1 ? getActivity3().getResString(R.string.other_file_size_unknown) : FormatUtils.formatSize(fileSize);
        item.setSubtitle(size);
        item.setBadgeText(version);

        boolean installed = AppManager.getInstance((Context) activity).isInstalled(i.getPackageName(),
                i.getVersionCode(), true);
        boolean needSign = i.isNeedSign();

        // The path summary is only handled inside LocalPackageActivity. On its tab 3 the summary
        // is hidden with INVISIBLE, which keeps its space in the layout; otherwise the whole path
        // is highlighted in the theme color.
        if (activity instanceof LocalPackageActivity) {
            if (((LocalPackageActivity) activity).getCurrentTab() == 3) {
                item.setSummaryVisibility(View.INVISIBLE);
            } else {
                item.setSummaryVisibility(View.VISIBLE);
                String path = i.getFilePath();
                item.setSummary(StringUtils.highlight(path, getActivity3().
                        getThemeColor(R.color.package_manager_description_text_color), 0, path.length()));
            }
        }
        item.refreshView();
        item.setExpandListener(this);
        item.setItemActionListener(this);
        item.setClickListener(this);
        // The second argument is true only when the APK neither needs signing nor matches an
        // installed package at the same version code.
        item.updateState(1, !(needSign || installed));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view != null) {
            Object tag = view.getTag();
            // Only views whose tag is a LocalApkItem react, by toggling that item's expansion.
            if (!(tag instanceof LocalApkItem)) {
                return;
            }
            ((LocalApkItem) tag).toggleExpand(true);
        }
    }

    @Override
    protected CharSequence getGroupTitle(int position) {
        return (getSections2().get(position).getKey() + getActivity3().getThemeString(
                R.string.package_title_desc, getSectionItemCount(position),
                FormatUtils.formatSize(isFirstInSection(position))));
    }

    @Override
    public void onHolderClick(AppItemHolder<?> h) {
        if (!(h instanceof LocalApkItem)) {
            return;
        }

        LocalApkItem holder = (LocalApkItem) h;
        // Flips the data's selected flag and updates the row without animation. It then asks
        // LocalPackageActivity to refresh its selection.
        boolean selected = !holder.getData3().isSelected();
        holder.getData3().setSelected(selected);
        holder.setStateNoAnim(
                selected ? 12
                        : 11);
        if (activity instanceof LocalPackageActivity) {
            ((LocalPackageActivity) activity).refreshSelection();
        }
    }

    @Override
    public void onExpanded(BaseAppCardView<?> card) {
        if (!(card instanceof LocalApkItem)) {
            return;
        }

        // Called before the fields are overwritten, so the card receives the package expanded
        // before this one, or null if there was none.
        card.scrollToFooter(selectedPackage);

        LocalApkItem item = (LocalApkItem) card;
        selectedPackage = item.getData3().getPackageName();
        selectedName = item.getData3().getVersionName();
        selectedId = item.getData3().getApkId();
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> card) {
        if (!(card instanceof LocalApkItem)) {
            return;
        }

        if (selectedPackage != null) {
            LocalApkItem item = (LocalApkItem) card;
            // The record is cleared only when package, version name and APK id all match the
            // collapsed card. Collapsing any other card leaves it in place.
            if (item.getData3().getPackageName().equals(selectedPackage)
                    && selectedName != null
                    && item.getData3().getVersionName().equals(selectedName)
                    && selectedId != null
                    && item.getData3().getApkId().equals(selectedId)) {
                selectedPackage = null;
                selectedName = null;
                selectedId = null;
            }
        }
    }

    @Override
    public void onItemAction(final int button, LocalApkItem item) {
        Object data = item.getData3();
        // Button 0 asks for confirmation and deletes through UninstallListener, and button 1
        // shares the APK and logs the event. Any other value does nothing.
        switch (button) {
            case 0: {
                if (data instanceof LocalApkInfo) {
                    LocalApkInfo apkInfo = (LocalApkInfo) data;
                        activity.showAlertDialogText(6, null, activity.getThemeString
                                        (R.string.package_uninstall_confirm, apkInfo.getAppName()),
                                activity.getResString(R.string.sure), new UninstallListener(apkInfo,activity), null, null);
                }
                break;
            }

            case 1: {
                //share
                if (data instanceof LocalApkInfo) {
                    LocalApkInfo apkInfo = (LocalApkInfo) data;
                    ImageLoader5.getInstance(activity).shareApk(apkInfo);
                    EventLogger.getInstance(getActivity3()).log("LOCAL_APK", 1);
                }
                break;
            }
            default:
                break;
        }
    }

    class UninstallListener implements DialogInterface.OnClickListener{
         public LocalApkInfo apkInfo;
        private MarketBaseActivity activity;

        public UninstallListener(LocalApkInfo apkInfo,MarketBaseActivity activity) {
            this.apkInfo = apkInfo;
            this.activity = activity;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The dialog cannot be cancelled, so it stays up until the background task dismisses
            // it after the delete.
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessageRes(R.string.please_wait_while_uninstall);
            loadingDialog.show();
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background executor. A false result shows a failure toast, and a
                    // true one logs the deletion event.
                    boolean success = ImageLoader5.getInstance(activity).deleteApk(apkInfo.getApkId());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (!success) {
                        activity.showToast(activity.getThemeString(R.string.cannot_uninstall, 1),
                                Toast.LENGTH_SHORT);
                    }else {
                        EventLogger.getInstance(activity).log("LOCAL_APK", 2);
                    }
                }
            });
        }
    }
    /**
     * Every position gets group id 0, no refresh is ever requested and every page load counts as
     * successful, alongside load-more being disabled in the constructor.
     */
    @Override
    protected int getCombinedGroupId(List<GenericList<LocalApkInfo>> sections, int position, int section) {
        return 0;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected boolean isPageLoadSuccessful(int start) {
        return true;
    }


}
