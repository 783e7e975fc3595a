/*
 * Base for the app-list sorters: it holds the input items, the output group list and six state
 * groups, and supplies the install-state classification and group-insertion helpers the subclasses
 * build on. checkAppState compares each item's version code with the installed version from
 * AppManager and puts it into the damaged, newer, older, installed or not-installed group.
 * Duplicates of the same package and version go to the same-version group, and the method sets the
 * item's state and, while isChangeSelect is true, its selection. divideGroups files an item into a
 * named group, creating the group on first use. Subclasses implement sortData and may override
 * compareInfos and compareGroup.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;
import com.priravan.market.util.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SortDataManager<Data extends SortAppInfo> {

	public static final int SORT_BY_NAME = 0;

	public static final int SORT_BY_DATE = 1;

	public static final int SORT_BY_SIZE = 2;

	public static final int SORT_BY_STATE = 3;
	
	public static final int SORT_BY_LOCATION = 4;
	
	public static final int SORT_BY_PACKAGENAME = 5;
	
    public static final int SORT_BY_APP_SPACE = 6;
	
	public static final int SORT_BY_APP_SOFTMOVE = 7;

	/**
	 * Passed to addToSameListAndCheckAnzhi to say which group a duplicate came from; Type_damaged
	 * is never passed there, since damaged items skip the duplicate check.
	 */
	enum EAppDataType {
		Type_installed, Type_uninstalled, Type_damaged, Type_newVersion, Type_oldVersion
	}

	protected Context mContext;
	protected List<Data> mItems;
	protected List<BaseGroupInfo<Data>> mGroupItems;
	protected int currentSortBy;
	//加载应用信息的工具
	protected AppManager appManage;
	protected BaseGroupInfo<Data> installedGroup;
	protected BaseGroupInfo<Data> uninstalledGroup;
	protected BaseGroupInfo<Data> damagedGroup;
	protected BaseGroupInfo<Data> newVersionGroup;
	protected BaseGroupInfo<Data> oldVersionGroup;
	protected BaseGroupInfo<Data> sameGroup;
	private String downLoadFilePath;
	/**
	 * Static, so the setting is shared by every sorter; when false, checkAppState and
	 * addToSameListAndCheckAnzhi leave every selected flag untouched.
	 */
	public static boolean isChangeSelect = true;

	public SortDataManager(int currentSortBy, List<Data> items, Context context) {
		super();
		this.mItems = items;
		this.mGroupItems = new ArrayList<BaseGroupInfo<Data>>();
		this.currentSortBy = currentSortBy;
		// A null context falls back to the application context, so getString and the AppManager
		// lookup still have one.
		if(context == null){
			context = MarketApplication.getApplication().getApplicationContext();
		}
		this.mContext = context;
		appManage = AppManager.getInstance(mContext);
		installedGroup = new BaseGroupInfo<Data>();
		uninstalledGroup = new BaseGroupInfo<Data>();
		damagedGroup = new BaseGroupInfo<Data>();
		newVersionGroup = new BaseGroupInfo<Data>();
		oldVersionGroup = new BaseGroupInfo<Data>();
		sameGroup = new BaseGroupInfo<Data>();
		// Prefix that addToSameListAndCheckAnzhi uses to tell whether an APK path lies under the
		// download directory.
		downLoadFilePath = StorageUtils
				.getDownloadDirectory(mContext);

	}

	public void checkAppState(Data apkinfo) {
		SortAppInfo.AppState state;
		// 已损坏
		if (apkinfo.getIsDamage()) {
			damagedGroup.addInfo(apkinfo);
			state = SortAppInfo.AppState.damaged;
		} else {
			Integer versionCode = appManage.getInstalledVersion(apkinfo
							.getPackageName());
			boolean isInstalled = versionCode != null;
			if (isInstalled) {
				EAppDataType type;
				int findIndex;
				// Compares the installed version with the APK's: installed 20 and APK 25 gives 20
				// < 25, so the APK is newer; installed 30 makes it older, and equal codes mean it
				// is the installed version. A null lookup result means the package is not
				// installed.
				if (versionCode < apkinfo.getAppVersionCode()) {
					// 新版
					findIndex = Collections.binarySearch(
							(List) newVersionGroup.getItems(), apkinfo,
							compareSamePackageInfos());
					type = EAppDataType.Type_newVersion;
					// Here and in the branches below, a negative search result means no entry with
					// this package and version exists yet, so the item is inserted; otherwise it
					// is a duplicate, and addToSameListAndCheckAnzhi decides which copy stays in
					// the group.
					if (findIndex < 0) {
						newVersionGroup.addInfo(apkinfo, findIndex);
						state = SortAppInfo.AppState.newVersion;
					} else if (addToSameListAndCheckAnzhi(newVersionGroup,
							findIndex, apkinfo, type)) {
						state = SortAppInfo.AppState.newVersion;
					} else {
						state = SortAppInfo.AppState.same;
					}
				} else if (versionCode > apkinfo.getAppVersionCode()) {
					findIndex = Collections.binarySearch(
							(List) oldVersionGroup.getItems(), apkinfo,
							compareSamePackageInfos());
					type = EAppDataType.Type_oldVersion;
					if (findIndex < 0) {
						oldVersionGroup.addInfo(apkinfo, findIndex);
						state = SortAppInfo.AppState.oldVersion;
					} else if (addToSameListAndCheckAnzhi(oldVersionGroup,
							findIndex, apkinfo, type)) {
						state = SortAppInfo.AppState.oldVersion;
					} else {
						state = SortAppInfo.AppState.same;
					}
				} else {
					findIndex = Collections.binarySearch(
							(List) installedGroup.getItems(), apkinfo,
							compareSamePackageInfos());
					type = EAppDataType.Type_installed;
					if (findIndex < 0) {
						installedGroup.addInfo(apkinfo, findIndex);
						state = SortAppInfo.AppState.installed;
					} else if (addToSameListAndCheckAnzhi(installedGroup,
							findIndex, apkinfo, type)) {
						state = SortAppInfo.AppState.installed;
					} else {
						state = SortAppInfo.AppState.same;
					}
				}
			} else {
				int findIndex = Collections.binarySearch(
						(List) uninstalledGroup.getItems(), apkinfo,
						compareSamePackageInfos());
				EAppDataType type = EAppDataType.Type_uninstalled;
				if (findIndex < 0) {
					uninstalledGroup.addInfo(apkinfo, findIndex);
					state = SortAppInfo.AppState.uninstalled;
				} else if (addToSameListAndCheckAnzhi(uninstalledGroup,
						findIndex, apkinfo, type)) {
					state = SortAppInfo.AppState.uninstalled;
				} else {
					state = SortAppInfo.AppState.same;
				}
			}
		}
		apkinfo.setAppState(state);
		// Only the final state matters here: items ending as same or damaged are selected by
		// default, and all other states keep their current selection.
		if(isChangeSelect){
			switch (state) {
	
			// 以下状态，需要默认选中
			case same:
			case damaged:
				apkinfo.setSelected(true);
				break;
			default:
				break;
			}
		}
	}

	private boolean addToSameListAndCheckAnzhi(BaseGroupInfo<Data> group,
			int index, Data apkinfo, EAppDataType type) {
		// An APK under the download directory takes the found slot through setItem. The entry
		// setItem returns is then marked same, selected while isChangeSelect is true, and added to
		// sameGroup. Returning true makes the caller give the new APK the group's own state.
		if (apkinfo.getApkPath().startsWith(downLoadFilePath)) {
			Data finded = group.setItem(index, apkinfo);
			finded.setAppState(SortAppInfo.AppState.same);
			if(isChangeSelect){
				switch (type) {
	
				// 以下状态，需要默认选中
				case Type_newVersion:
				case Type_uninstalled:
				case Type_installed:
				case Type_oldVersion:
					finded.setSelected(true);
					break;
				default:
					break;
				}
			}
			int sampleIndex = Collections.binarySearch(
					(List) sameGroup.getItems(), finded,
					compareSamePackageInfos());
			((BaseGroupInfo) sameGroup).addInfo(finded, sampleIndex);
			return true;
		} else {
			// Otherwise the existing entry stays in the group and the new APK itself goes to
			// sameGroup; returning false makes the caller mark it same.
			int sameIndex = Collections.binarySearch(
					(List) sameGroup.getItems(), apkinfo,
					compareSamePackageInfos());
			sameGroup.addInfo(apkinfo, sameIndex);
			return false;
		}
	}

	private Comparator<? super Data> compareSamePackageInfos() {
		return new Comparator<Data>() {
			@Override
			public int compare(Data apkinfo1, Data apkinfo2) {
				// Orders by package name, ignoring case, then by version code descending: for the
				// same package, versions 3 and 5 give -(3 - 5) = 2, so version 5 comes first.
				if (apkinfo1.getPackageName().compareToIgnoreCase(
						apkinfo2.getPackageName()) == 0) {
					return -(apkinfo1.getAppVersionCode() - apkinfo2
							.getAppVersionCode());
				}
				return apkinfo1.getPackageName().compareToIgnoreCase(
						apkinfo2.getPackageName());
			}

		};

	}

	/**
	 * @Description: 根据分类状态将图标分类（排序，放入对应分类）
	 * @param apkinfo
	 * @param groupName
	 */
	protected void divideGroups(Data apkinfo, String groupName) {
		divideGroups(apkinfo, groupName, 0);
	}

	/**
	 * The tag is set only when the group is created; later calls with the same name keep the first
	 * tag.
	 */
	protected void divideGroups(Data apkinfo, String groupName, int tag) {
		BaseGroupInfo<Data> group = getGroupInfo(groupName);
		if (group == null) {
			// 没有这个分类这新建一个
			group = new BaseGroupInfo<Data>();
			group.setGroupName(groupName);
			group.setTag(tag);
			// binarySearch returns -(insertion point) - 1 when no equal item exists, and that
			// value is handed to addInfo as the position.
			group.addInfo(apkinfo, Collections.binarySearch(
					(List) group.getItems(), apkinfo, compareInfos()));
			mGroupItems.add(group);
		} else {
			group.addInfo(apkinfo, Collections.binarySearch(
					(List) group.getItems(), apkinfo, compareInfos()));
		}
	}

	private BaseGroupInfo<Data> getGroupInfo(String groupName) {
		// Linear, case-sensitive scan by exact name that returns the first match, or null when
		// none exists.
		for (BaseGroupInfo<Data> item : mGroupItems) {
			if (item.getGroupName().equals(groupName)) {
				return item;
			}
		}
		return null;
	}

	protected Comparator<Data> compareInfos() {
		return new Comparator<Data>() {
			@Override
			public int compare(Data apkinfo1, Data apkinfo2) {
				if (apkinfo1.getPackageName().compareToIgnoreCase(
						apkinfo2.getPackageName()) == 0) {
					return -(apkinfo1.getAppVersionCode() - apkinfo2
							.getAppVersionCode());
				}
				// An empty head letter on either side makes the two items compare equal, so the
				// search can stop on such an item and return a non-negative index.
				if (StringUtils.isEmpty(apkinfo2.getHeadLetter())
						|| StringUtils.isEmpty(apkinfo1.getHeadLetter())) {
					return 0;
				}
				return apkinfo1.getHeadLetter().compareToIgnoreCase(
						apkinfo2.getHeadLetter());
			}
		};
	}

	// 根据tag对group排序
	protected Comparator<BaseGroupInfo<Data>> compareGroup() {
		return new Comparator<BaseGroupInfo<Data>>() {

			@Override
			public int compare(BaseGroupInfo<Data> group1,
					BaseGroupInfo<Data> group2) {
				// Ascending by tag: tags 4 and 2 give 2, so the tag-2 group sorts first;
				// SortBySize overrides this to descend.
				return group1.getTag() - group2.getTag();
			}
		};

	}

	public abstract List<BaseGroupInfo<Data>> sortData();
	
}
