/*
 * Sorts app entries into state groups (damaged, not installed, installed at the same version,
 * newer than installed, older than installed) by comparing each entry's version code with the
 * installed one, and lets subclasses build keyed, name-ordered groups. classifyApp keeps each
 * state list sorted by package name, then by descending version, using binary search, so an entry
 * with the same package and version is caught at insert time and resolved by handleExisting.
 * handleExisting keeps an entry from the download directory in its group and moves the displaced
 * or non-local copy to sameGroup. The static markEnabled flag decides whether damaged and
 * duplicate entries come preselected. Subclasses implement getGroups with addByName, addByNameAt
 * and groupComparator.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.SortAppInfo;
import com.priravan.market.model.SortAppInfo.AppState;
import com.priravan.market.util.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用分类
 * 
 *
 * @param <Data>
 */
public abstract class AppListSorter<Data extends SortAppInfo> {

	/**
	 * 是否自动选中重复或损坏的应用
	 */
	public static boolean markEnabled = true;
	/**
	 * 存放未分组的应用
	 */
	protected List<Data> apps;
	/**
	 * 本地应用的信息
	 */
	protected AppManager appManager;
	/**
	 * 安装的应用
	 */
	protected GenericList<Data> installedGroup;
	/**
	 * 没有安装的应用
	 */
	protected GenericList<Data> uninstalledGroup;
	/**
	 * 没有签名的应用
	 */
	protected GenericList<Data> damagedGroup;
	/**
	 * 新版本可更新的
	 */
	protected GenericList<Data> newVersionGroup;
	/**
	 * 已安装的版本更高的
	 */
	protected GenericList<Data> oldVersionGroup;
	/**
	 * 相同版本
	 */
	protected GenericList<Data> sameGroup;
	/**
	 * 已经分组
	 */
	protected List<GenericList<Data>> groups;
	/**
	 * 分组的类型
	 */
	protected int mode;
	/**
	 * 当前的界面上下文
	 */
	protected Context context;

	/**
	 * A null context falls back to the application context. filePrefix is read from the download
	 * directory here and used by handleExisting to tell local files from other sources.
	 */
	public AppListSorter(int mode, List<Data> apps, Context c) {
		this.apps = apps;
		this.groups = new ArrayList<GenericList<Data>>();
		this.mode = mode;
		this.context = c != null ? c : MarketApplication.getInstance().getApplicationContext();
		this.appManager = AppManager.getInstance(context);
		this.installedGroup = new GenericList<Data>();
		this.uninstalledGroup = new GenericList<Data>();
		this.damagedGroup = new GenericList<Data>();
		this.newVersionGroup = new GenericList<Data>();
		this.oldVersionGroup = new GenericList<Data>();
		this.sameGroup = new GenericList<Data>();
		this.filePrefix = StorageUtils.getDownloadDirectory(this.context);
	}

	/**
	 * 应用分类
	 * 
	 * @param curApp
	 *            要分类的应用
	 */
	public void classifyApp(Data curApp) {
		// The do/while(false) lets each branch break out to the shared tail, which applies the
		// single finalState chosen by that branch.
		AppState finalState = null;
		do {
			// Damaged entries go straight to damagedGroup and are never compared with an installed
			// version.
			if (curApp.getIsDamage()) {
				// 没有签名
				damagedGroup.add(curApp);
				finalState = AppState.damaged;
				break;
			}
			// A null result means the package is not installed, which sends the entry to
			// uninstalledGroup.
			Integer installedVersion = appManager.getInstalledVersionCode(curApp.getPackageName());

			boolean installed = installedVersion != null;
			if (installed) {
				// Example: installed version 10 and entry version 12 go to newVersionGroup;
				// installed 15 and entry 12 go to oldVersionGroup; equal versions go to
				// installedGroup.
				if (installedVersion < curApp.getAppVersionCode()) {
					// A non-negative index means the group already holds an entry with the same
					// package name (ignoring case) and the same version code. A negative index
					// encodes the insertion point as -(point) - 1 and is passed to insert as it
					// is.
					int index = Collections.binarySearch(newVersionGroup.getList(), curApp, versionComparator());
					// 插入新版本中的某个位置
					if (index < 0) {
						newVersionGroup.insert(curApp, index);
						finalState = AppState.newVersion;
						break;
					} else if (handleExisting(newVersionGroup, index, curApp, MoveType.Type_newVersion)) {
						finalState = AppState.newVersion;
						break;
					} else {
						finalState = AppState.same;
						break;
					}
				} else if (installedVersion > curApp.getAppVersionCode()) {
					int index = Collections.binarySearch(oldVersionGroup.getList(), curApp, versionComparator());
					// 插入老版本中的某个位置
					if (index < 0) {
						oldVersionGroup.insert(curApp, index);
						finalState = AppState.oldVersion;
						break;
					} else if (handleExisting(oldVersionGroup, index, curApp, MoveType.Type_oldVersion)) {
						finalState = AppState.oldVersion;
						break;
					} else {
						finalState = AppState.same;
						break;
					}
				} else {
					int index = Collections.binarySearch(installedGroup.getList(), curApp, versionComparator());
					if (index < 0) {
						installedGroup.insert(curApp, index);
						finalState = AppState.installed;
						break;
					} else if (handleExisting(installedGroup, index, curApp, MoveType.Type_installed)) {
						finalState = AppState.installed;
						break;
					} else {
						finalState = AppState.same;
						break;
					}
				}
			} else {
				int index = Collections.binarySearch(uninstalledGroup.getList(), curApp, versionComparator());
				if (index < 0) {
					uninstalledGroup.insert(curApp, index);
					finalState = AppState.uninstalled;
					break;
				} else if (handleExisting(uninstalledGroup, index, curApp, MoveType.Type_uninstalled)) {
					finalState = AppState.uninstalled;
					break;
				} else {
					finalState = AppState.same;
					break;
				}
			}

		} while (false);
		// Every branch assigns finalState before it breaks, so the state set here and switched on
		// below is never null.
		curApp.setAppState(finalState);
		if (markEnabled) {
			// Only damaged and duplicate entries are preselected; entries in other states keep
			// their current selection.
			switch (finalState) {
			case damaged:
			case same:
				curApp.setSelected(true);
				break;
			}
		}
	}

	/**
	 * The download directory path. An apk path that starts with it counts as a local file in
	 * handleExisting.
	 */
	private String filePrefix;

	enum MoveType {
		Type_installed, Type_uninstalled, Type_damaged, Type_newVersion, Type_oldVersion
	}

	/**
	 * 处理列表中已经存在的应用
	 * 
	 * @param group
	 * @param index
	 * @param newData
	 */
	private boolean handleExisting(GenericList<Data> group, int index, Data newData, MoveType moveType) {
		// When the new entry is a local download, it replaces the stored entry at the same sorted
		// index. The old entry is marked same, preselected when markEnabled is set, and moved to
		// sameGroup.
		if (newData.getApkPath().startsWith(filePrefix)) {
			// 本地文件，替换列表中原有的应用
			Data oldData = group.set(index, newData);
			oldData.setAppState(AppState.same);
			switch (moveType) {
			case Type_installed:
			case Type_oldVersion:
			case Type_newVersion:
			case Type_uninstalled:
				if (markEnabled) {
					oldData.setSelected(true);
				}
				break;
			}

			// sameGroup is kept in the same package and version order as the state groups.
			int fIndex = Collections.binarySearch(sameGroup.getList(), oldData, versionComparator());
			sameGroup.insert((Data) oldData, fIndex);
			// Returning true tells classifyApp that newData now holds the slot in the state group.
			return true;
		} else {
			// 非本地文件，放入相同版本分组
			int fIndex = Collections.binarySearch(sameGroup.getList(), newData, versionComparator());
			sameGroup.insert(newData, fIndex);
		}
		return false;
	}

	/**
	 * 先比较标识，相同时版本号大的在前
	 * 
	 * @return
	 */
	private Comparator<? super Data> versionComparator() {
		return new Comparator<Data>() {
			public int compare(Data a, Data b) {
				// Example: "com.a" version 3 against "COM.A" version 5 compares as the same name
				// and returns -(3 - 5) = 2, so version 5 sorts first.
				if (a.getPackageName().compareToIgnoreCase(b.getPackageName()) == 0) {
					return -(a.getAppVersionCode() - b.getAppVersionCode());
				}
				return a.getPackageName().compareToIgnoreCase(b.getPackageName());
			}
		};
	}

	/**
	 * 以名称排序
	 * 
	 * @param appInfo
	 */
	protected void addByName(Data appInfo, String rdf) {
		addByNameAt(appInfo, rdf, 0);
	}

	/**
	 * 以名称排序
	 * 
	 * @param appInfo
	 */
	protected void addByNameAt(Data appInfo, String rdf, int pos) {
		// A group is found by an exact key match in a linear scan. A new group records pos as its
		// index, which groupComparator later sorts on.
		GenericList<Data> item = findGroup(rdf);
		if (item == null) {
			GenericList<Data> newGroup = new GenericList<Data>();
			newGroup.setKey(rdf);
			newGroup.setIndex(pos);
			// The new group is empty, so binarySearch returns -1, the insertion point 0.
			newGroup.insert(appInfo, Collections.binarySearch(newGroup.getList(), appInfo, nameComparator()));
			groups.add(newGroup);
		} else {
			item.insert(appInfo, Collections.binarySearch(item.getList(), appInfo, nameComparator()));
		}
	}

	/**
	 * 查找
	 * 
	 * @param rdf
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private GenericList<Data> findGroup(String rdf) {
		for (GenericList<Data> item : groups) {
			if (item.getKey().equals(rdf)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 以名字排序
	 * 
	 * @return
	 */
	protected Comparator<Data> nameComparator() {
		return new Comparator<Data>() {

			public int compare(Data object1, Data object2) {
				if (object1.getPackageName().compareToIgnoreCase(object2.getPackageName()) == 0) {
					// 同名的应用大版本号大的在前
					return -(object1.getAppVersionCode() - object2.getAppVersionCode());
				}
				// When either head letter is empty, the two entries compare equal, so their
				// relative order depends on where binarySearch lands.
				if (StringUtils2.isEmpty(object2.getHeadLetter()) || StringUtils2.isEmpty(object1.getHeadLetter())) {
					return 0;
				} else {
					return object1.getHeadLetter().compareToIgnoreCase(object2.getHeadLetter());
				}
			}
		};
	}

	/**
	 * 获取分组排序
	 * 
	 * @return
	 */
	protected Comparator<GenericList<Data>> groupComparator() {
		return new Comparator<GenericList<Data>>() {
			public int compare(GenericList<Data> group1, GenericList<Data> group2) {
				// Groups are ordered ascending by the index set in addByNameAt. Example: indexes 2
				// and 0 give 2 - 0 = 2, so the group with index 0 comes first.
				return group1.getIndex() - group2.getIndex();
			}
		};
	}

	/**
	 * 获取分组结果，具体的分类依赖于实现
	 * 
	 * @return
	 */
	public abstract List<GenericList<Data>> getGroups();
}
